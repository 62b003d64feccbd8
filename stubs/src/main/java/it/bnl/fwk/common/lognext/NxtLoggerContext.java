package it.bnl.fwk.common.lognext;

import it.bnl.fwk.common.lognext.model.NxtLogModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the lognext logging library, which no registry serves. Each thread has its own
 * context map, which holds the fields of its log model.
 */
public final class NxtLoggerContext {

	private static final ThreadLocal<Map<String, Object>> CONTEXT = ThreadLocal.withInitial(HashMap::new);

	private NxtLoggerContext() {
	}

	public static NxtLogModel getLogModel() {
		return new NxtLogModel(CONTEXT.get());
	}

	/**
	 * A copy, so that another thread given it does not share this thread's map.
	 */
	public static Map<String, Object> getContextMap() {
		return new HashMap<>(CONTEXT.get());
	}

	public static void setContextMap(Map<String, Object> contextMap) {
		CONTEXT.set(new HashMap<>(contextMap));
	}

	public static void resetContext() {
		CONTEXT.remove();
	}

}
