package it.bnl.fwk.jrfcore.core.config.async;

import commonj.work.WorkManager;

import it.bnl.fwk.jrfcore.common.exception.JRFCoreRuntimeException;
import it.bnl.fwk.jrfcore.common.utils.JNDIResourceUtils;

import javax.naming.NamingException;

import org.springframework.scheduling.commonj.WorkManagerTaskExecutor;

/**
 * WorkManagerTaskExecutor that is used without Spring's bean initialisation: it looks its
 * WorkManager up by name, with JNDIResourceUtils, before its first task.
 */
@SuppressWarnings("deprecation")
public class JRFWorkManagerTaskExecutor extends WorkManagerTaskExecutor {

	private String workManagerName;

	private volatile boolean workManagerFound;

	@Override
	public void setWorkManagerName(String workManagerName) {
		super.setWorkManagerName(workManagerName);
		this.workManagerName = workManagerName;
	}

	/**
	 * Every submit and execute form of the executor runs through this method.
	 */
	@Override
	public void execute(Runnable task) {
		if (!workManagerFound) {
			try {
				setWorkManager(JNDIResourceUtils.lookup(workManagerName, WorkManager.class));
				workManagerFound = true;
			} catch (NamingException e) {
				throw new JRFCoreRuntimeException("WorkManager " + workManagerName + " not found", e);
			}
		}
		super.execute(task);
	}

}
