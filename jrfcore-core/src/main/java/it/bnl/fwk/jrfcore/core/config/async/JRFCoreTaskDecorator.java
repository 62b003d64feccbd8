/*
 * Captures thread-bound context on the thread that submits a task and restores it on the worker
 * thread around that task. decorate runs on the caller and snapshots the MDC, the Nxt logger
 * context, the Spring request attributes and a clone of JRFCoreLocalContext. The Runnable it
 * returns installs whichever of these were present, runs the task, and then clears all four.
 */
package it.bnl.fwk.jrfcore.core.config.async;

import it.bnl.fwk.common.lognext.NxtLoggerContext;
import it.bnl.fwk.common.lognext.NxtLoggerFactory;
import it.bnl.fwk.common.lognext.logger.INxtLogger;
import it.bnl.fwk.jrfcore.common.context.JRFCoreLocalContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.MDC;
import org.springframework.core.task.TaskDecorator;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

public class JRFCoreTaskDecorator implements TaskDecorator {
	
	private static final INxtLogger logger = NxtLoggerFactory.getLogger(JRFCoreTaskDecorator.class);

	@Override
	public Runnable decorate(Runnable runnable) {
		Map<String, String> mdcContextMap = MDC.getCopyOfContextMap();
		Map<String, Object> nxtContextMap = NxtLoggerContext.getContextMap();
		RequestAttributes ctx = null;
		try {
			// Throws IllegalStateException when no request is bound to the calling thread; the
			// task then runs without request attributes.
			ctx = RequestContextHolder.currentRequestAttributes();
		} catch (IllegalStateException ise) {
			logger.trace("impossible to retrieve requestAttributes. {}", ise);
		}
		final RequestAttributes context = ctx;
		final Map<String, Object> jrfCoreLocalContextMap = JRFCoreLocalContext.getCloneOfContextMap();
		return new Runnable() {
			@Override
			public void run() {
				try {
					// A null capture leaves nothing to restore, and the worker keeps the cleared
					// state left by the finally block of its previous task.
					if (mdcContextMap != null) {
						MDC.setContextMap(mdcContextMap);
					}
					if (nxtContextMap != null) {
						NxtLoggerContext.setContextMap(nxtContextMap);
					}
					if (context != null) {
						RequestContextHolder.setRequestAttributes(context);
					}
					if (jrfCoreLocalContextMap != null) {
						JRFCoreLocalContext.setContextMap(jrfCoreLocalContextMap);
					}
					runnable.run();
				}
				finally {
					// Pooled threads are reused, so the logging, request and local contexts are
					// cleared even when the task throws.
					NxtLoggerContext.resetContext();
					MDC.clear();
					RequestContextHolder.resetRequestAttributes();
					// Installs a fresh empty map rather than nothing, so the next task on this
					// thread starts from an empty local context.
					JRFCoreLocalContext.setContextMap(new ConcurrentHashMap<String, Object>());
				}
			}
		};
	}

}
