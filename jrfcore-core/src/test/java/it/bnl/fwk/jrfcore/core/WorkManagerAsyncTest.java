/*
 * Checks the @Async calls enabled by JRFCoreAsyncExecutorConfig. While nothing is bound at
 * java:comp/env/wm/default, a call fails with JRFCoreRuntimeException; once a WorkManager is bound
 * there, calls run on it. The caller's MDC entry, JRFCoreLocalContext entry and request attributes
 * reach the worker thread. They are gone from that thread when a later call comes from a caller
 * without them.
 */
package it.bnl.fwk.jrfcore.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import commonj.work.Work;
import commonj.work.WorkItem;
import commonj.work.WorkListener;
import commonj.work.WorkManager;

import it.bnl.fwk.jrfcore.common.context.JRFCoreLocalContext;
import it.bnl.fwk.jrfcore.common.exception.JRFCoreRuntimeException;
import it.bnl.fwk.jrfcore.core.config.async.JRFCoreAsyncExecutorConfig;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.slf4j.MDC;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.scheduling.annotation.Async;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * With the CommonJ API on the classpath, as on an application server, @Async work goes to the
 * WorkManager that the server binds in JNDI.
 */
@SuppressWarnings("deprecation")
class WorkManagerAsyncTest {

	/**
	 * Each method reports, from inside the async call, what the running thread sees.
	 */
	public static class Probe {
		@Async
		public CompletableFuture<String> describe() {
			// Joins the thread name, the MDC value and the local context value with spaces, so one
			// string shows all three.
			return CompletableFuture.completedFuture(Thread.currentThread().getName() + " " + MDC.get("probe") + " "
					+ JRFCoreLocalContext.get("probe"));
		}

		@Async
		public CompletableFuture<Object> requestAttributes() {
			return CompletableFuture.completedFuture(RequestContextHolder.getRequestAttributes());
		}
	}

	/**
	 * Runs each work on its one pooled thread, as a server's work manager reuses the threads of its pool.
	 */
	static class ThreadWorkManager implements WorkManager {
		final AtomicInteger scheduled = new AtomicInteger();

		/**
		 * One thread named "server-work", so every work runs on the same reused thread and any
		 * state left on it would show.
		 */
		final ExecutorService pool = Executors.newSingleThreadExecutor(work -> new Thread(work, "server-work"));

		/**
		 * CommonJ Work extends Runnable, so the pool runs it directly; the counter records each
		 * work that went through this manager.
		 */
		public WorkItem schedule(Work work) {
			scheduled.incrementAndGet();
			pool.execute(work);
			return null;
		}

		public WorkItem schedule(Work work, WorkListener workListener) {
			return schedule(work);
		}

		public boolean waitForAll(Collection workItems, long timeout) {
			return true;
		}

		public Collection waitForAny(Collection workItems, long timeout) {
			return workItems;
		}
	}

	private static Probe probe() {
		return new AnnotationConfigApplicationContext(PropertySourcesPlaceholderConfigurer.class,
				JRFCoreAsyncExecutorConfig.class, Probe.class).getBean(Probe.class);
	}

	@Test
	void asyncWorkRunsOnTheJndiWorkManagerWithTheCallersContext() throws Exception {
		SimpleNamingContextBuilder jndi = SimpleNamingContextBuilder.emptyActivatedContextBuilder();
		// Made before anything is bound, so the WorkManager cannot be found.
		assertThrows(JRFCoreRuntimeException.class, () -> probe().describe());

		ThreadWorkManager workManager = new ThreadWorkManager();
		jndi.bind("java:comp/env/wm/default", workManager);
		MDC.put("probe", "mdc-value");
		JRFCoreLocalContext.put("probe", "local-value");
		Probe probe = probe();
		ServletRequestAttributes request = new ServletRequestAttributes(new MockHttpServletRequest());
		RequestContextHolder.setRequestAttributes(request);
		try {
			// The thread name proves the pool ran the method, and the two values prove the
			// caller's MDC and local context were carried over.
			assertEquals("server-work mdc-value local-value", probe.describe().get());
			// Only the describe call has gone through this manager; the failed call before binding
			// scheduled nothing here.
			assertEquals(1, workManager.scheduled.get());
			// The very same attributes object is seen on the worker thread.
			assertSame(request, probe.requestAttributes().get());
		} finally {
			MDC.remove("probe");
			JRFCoreLocalContext.remove("probe");
			RequestContextHolder.resetRequestAttributes();
		}
		// the pooled thread that ran work inside a request keeps none of it for work from outside one
		assertNull(probe.requestAttributes().get());
		workManager.pool.shutdown();
	}

}
