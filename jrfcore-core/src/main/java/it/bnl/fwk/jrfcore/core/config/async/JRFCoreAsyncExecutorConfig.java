/*
 * Supplies the executor and the uncaught-exception handler that Spring uses for @Async methods.
 * getAsyncExecutor checks by class name whether the commonj WorkManager API can be loaded. If it
 * can, it returns a WorkManager-backed executor bound to the configured name; otherwise it returns
 * a thread pool sized from properties. On both paths tasks go through JRFCoreTaskDecorator, so the
 * caller's context reaches the worker thread. Pool properties default to -1, and
 * initJRFCoreThreadPoolTaskExecutor replaces each -1 with the executor's default before the pool
 * is built and logged.
 */
package it.bnl.fwk.jrfcore.core.config.async;

import it.bnl.fwk.common.lognext.NxtLoggerFactory;
import it.bnl.fwk.common.lognext.logger.INxtLogger;
import it.bnl.fwk.jrfcore.common.utils.ReflectionUtils;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.interceptor.AsyncUncaughtExceptionHandler;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.AsyncConfigurer;
import org.springframework.scheduling.annotation.EnableAsync;

@Configuration
@EnableAsync(proxyTargetClass = true)
public class JRFCoreAsyncExecutorConfig implements AsyncConfigurer {
	
	private static final INxtLogger logger = NxtLoggerFactory.getLogger(JRFCoreAsyncExecutorConfig.class);
	
	private static final String workmanagerClassName = "commonj.work.WorkManager";
	
	/**
	 * -1 only marks "not configured"; any other value, including 0, reaches the executor
	 * unchanged.
	 */
	@Value("${jrfcore.async.executor.corePoolSize:-1}")
	private int corePoolSize;
	
	@Value("${jrfcore.async.executor.maxPoolSize:-1}")
	private int maxPoolSize;
	
	@Value("${jrfcore.async.executor.queueCapacity:-1}")
	private int queueCapacity;
	
	@Value("${jrfcore.async.executor.threadNamePrefix:'JRFCore-Th-'}")
	private String threadNamePrefix;
	
	@Value("${jrfcore.async.executor.workmanager.name:wm/default}")
	private String workmanagerName;
	
	public Executor getAsyncExecutor() {
		// try find WorkManager class
		Class<?> workManagerClass = ReflectionUtils.findClass(workmanagerClassName);
		// A null result means the WorkManager API could not be loaded, so the pool-based executor
		// is used instead.
		if (workManagerClass == null) {
			// WorkManager not found. Using ThreadPoolTaskExecutor
			return buildJRFCoreThreadPoolTaskExecutor();
		} else {
			// WorkManager found. Using WorkManagerTaskExecutor
			return buildWorkManagerTaskExecutor();
		}
	}
	
	private Executor buildWorkManagerTaskExecutor() {
		logger.info("creating WorkManagerTaskExecutor using workmanagerName = {}", workmanagerName);
		JRFWorkManagerTaskExecutor executor = new JRFWorkManagerTaskExecutor();
		executor.setWorkManagerName(workmanagerName);
		// Gives WorkManager tasks the same context propagation that the thread pool gets from its
		// constructor.
		executor.setTaskDecorator(new JRFCoreTaskDecorator());
		return executor;
	}
	
	/**
	 * Overwrites the fields themselves, so a repeated call changes nothing; with no properties set
	 * the pool becomes core 2, max 2, queue 500.
	 */
	private void initJRFCoreThreadPoolTaskExecutor() {
		// values left unset (-1) fall back to the executor defaults
		if (corePoolSize == -1) {
			corePoolSize = JRFCoreThreadPoolTaskExecutor.DEFAULT_CORE_POOL_SIZE;
		}
		if (maxPoolSize == -1) {
			maxPoolSize = JRFCoreThreadPoolTaskExecutor.DEFAULT_MAX_POOL_SIZE;
		}

		if (queueCapacity == -1) {
			queueCapacity = JRFCoreThreadPoolTaskExecutor.DEFAULT_QUEUE_CAPACITY;
		}
	}
	
	private Executor buildJRFCoreThreadPoolTaskExecutor() {
		// Must run before the log call so the logged values are the effective ones, not -1.
		initJRFCoreThreadPoolTaskExecutor();
		logger.info("creating JRFCoreThreadPoolTaskExecutor using config values = {}", getJRFCoreThreadPoolTaskExecutorConfigValues());
		JRFCoreThreadPoolTaskExecutor executor = new JRFCoreThreadPoolTaskExecutor();
		executor.setCorePoolSize(corePoolSize);
	    executor.setMaxPoolSize(maxPoolSize);
	    executor.setQueueCapacity(queueCapacity);
	    executor.setThreadNamePrefix(threadNamePrefix);
	    // Creates the underlying pool; until this runs the executor cannot accept tasks.
	    executor.initialize();
	    return executor;
	}
	 
	/**
	 * Yields e.g. "[corePoolSize=2, maxPoolSize=2, queueCapacity=500, threadNamePrefix=...]" for
	 * the startup log.
	 */
	private String getJRFCoreThreadPoolTaskExecutorConfigValues() {
		StringBuilder configValues = new StringBuilder();
		configValues.append("[corePoolSize=").append(corePoolSize);
		configValues.append(", maxPoolSize=").append(maxPoolSize);
		configValues.append(", queueCapacity=").append(queueCapacity);
		configValues.append(", threadNamePrefix=").append(threadNamePrefix);
		configValues.append("]");
		return configValues.toString();
	}
	
	/**
	 * Logs the method name together with the throwable, then each argument on its own error line;
	 * a method with no arguments logs only the first line.
	 */
	public AsyncUncaughtExceptionHandler getAsyncUncaughtExceptionHandler() {
		return new AsyncUncaughtExceptionHandler() {
			private final Logger logger = LoggerFactory.getLogger(AsyncUncaughtExceptionHandler.class);
			public void handleUncaughtException(Throwable throwable, Method method, Object... params) {
				logger.error("Method name - " + method.getName(), throwable);
				for (Object param : params) {
					logger.error("Parameter value - " + param);
				}
			}
		};
	}

}
