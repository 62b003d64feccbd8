/*
 * Thread pool executor preset to two core and two maximum threads, a 500-slot queue, its own
 * thread-name prefix and JRFCoreTaskDecorator, so every instance propagates caller context.
 */
package it.bnl.fwk.jrfcore.core.config.async;

import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

public class JRFCoreThreadPoolTaskExecutor extends ThreadPoolTaskExecutor {

	private static final long serialVersionUID = -6409271064573356488L;
	
	public static final int DEFAULT_CORE_POOL_SIZE = 2;
	
	/**
	 * With max equal to core, the pool never grows past two threads; extra tasks wait in the
	 * queue, and once 500 are waiting, further submissions are rejected.
	 */
	public static final int DEFAULT_MAX_POOL_SIZE = 2;
	
	public static final int DEFAULT_QUEUE_CAPACITY = 500;
	
	public static final String DEFAULT_THREAD_NAME_PREFIX = "JRFCoreTh-";
	
	public JRFCoreThreadPoolTaskExecutor() {
		super();
		setCorePoolSize(DEFAULT_CORE_POOL_SIZE);
		setMaxPoolSize(DEFAULT_MAX_POOL_SIZE);
		setQueueCapacity(DEFAULT_QUEUE_CAPACITY);
		setThreadNamePrefix(DEFAULT_THREAD_NAME_PREFIX);
		setTaskDecorator(new JRFCoreTaskDecorator());
	}

}
