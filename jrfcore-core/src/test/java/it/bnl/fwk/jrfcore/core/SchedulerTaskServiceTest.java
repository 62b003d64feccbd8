/*
 * Drives SchedulerTaskService through cron, fixed-delay and fixed-rate tasks kept under keys.
 * Listing, unscheduling, context close, key refusal and the self-unscheduling conditional wrappers
 * are all checked. JUnit makes a fresh instance per test, so each test has its own service, latch
 * and counter. postConstruct runs before each test and unscheduleAllTask after it, so no task
 * outlives its test.
 */
package it.bnl.fwk.jrfcore.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.bnl.fwk.jrfcore.common.exception.JRFCoreRuntimeException;
import it.bnl.fwk.jrfcore.core.scheduler.ConditionalDelaySchedulerBean;
import it.bnl.fwk.jrfcore.core.scheduler.ConditionalRateSchedulerBean;
import it.bnl.fwk.jrfcore.core.scheduler.CronSchedulerBean;
import it.bnl.fwk.jrfcore.core.scheduler.DelaySchedulerBean;
import it.bnl.fwk.jrfcore.core.scheduler.RateSchedulerBean;
import it.bnl.fwk.jrfcore.core.scheduler.ScheduleCondition;
import it.bnl.fwk.jrfcore.core.scheduler.SchedulerTaskService;

import java.util.Collections;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class SchedulerTaskServiceTest {

	private final SchedulerTaskService service = new SchedulerTaskService();

	/**
	 * Every task body calls ran(), so the latch opens after three runs in total, whichever tasks
	 * made them.
	 */
	private final CountDownLatch runs = new CountDownLatch(3);

	private final AtomicInteger count = new AtomicInteger();

	@BeforeEach
	void start() {
		service.postConstruct();
	}

	@AfterEach
	void stop() {
		service.unscheduleAllTask();
	}

	private void ran() {
		count.incrementAndGet();
		runs.countDown();
	}

	private CronSchedulerBean cronTask(String key, String cron) {
		CronSchedulerBean task = new CronSchedulerBean() {
			public void run() {
				ran();
			}
		};
		task.setKey(key);
		task.setCron(cron);
		return task;
	}

	private DelaySchedulerBean delayTask(String key, long delay) {
		DelaySchedulerBean task = new DelaySchedulerBean() {
			public void run() {
				ran();
			}
		};
		task.setKey(key);
		task.setDelay(delay);
		return task;
	}

	private RateSchedulerBean rateTask(String key, long period) {
		RateSchedulerBean task = new RateSchedulerBean() {
			public void run() {
				ran();
			}
		};
		task.setKey(key);
		task.setPeriod(period);
		return task;
	}

	/**
	 * The maximum comes straight from max, and the stop check turns true once the run count
	 * reaches stopAt.
	 */
	private static ScheduleCondition condition(int max, int stopAt) {
		return new ScheduleCondition() {
			public int getMaxNumOfExecutions() {
				return max;
			}

			public boolean isExecutonToStop(int numOfExecutions) {
				return numOfExecutions >= stopAt;
			}
		};
	}

	/**
	 * Polls up to 100 times at 20 ms, about two seconds, while the key is still listed, then
	 * requires the whole list to be empty.
	 */
	private void awaitUnscheduled(String key) throws InterruptedException {
		for (int i = 0; i < 100 && service.scheduledTaskList().contains(key); i++) {
			Thread.sleep(20);
		}
		assertTrue(service.scheduledTaskList().isEmpty());
	}

	@Test
	void cronTaskRunsEverySecondUntilUnscheduled() throws Exception {
		// Six fields including seconds, so the expression fires every second; three runs fit
		// within the five-second wait.
		service.executeTask(cronTask("cron", "* * * * * *"));
		assertEquals(Collections.singleton("cron"), service.scheduledTaskList());
		assertTrue(runs.await(5, TimeUnit.SECONDS));
		service.unscheduleTask("cron");
		assertTrue(service.scheduledTaskList().isEmpty());
		int stoppedAt = count.get();
		// Sleeping past one period shows that no run followed the unscheduling.
		Thread.sleep(1100);
		assertEquals(stoppedAt, count.get());
	}

	@Test
	void closingTheContextStopsItsScheduledTasks() throws Exception {
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(SchedulerTaskService.class);
		context.getBean(SchedulerTaskService.class).executeAtFixedRateTask(rateTask("rate", 10));
		assertTrue(runs.await(2, TimeUnit.SECONDS));
		context.close();
		// The first pause lets a run already under way end; over the next 200 ms, twenty periods,
		// the count must not change.
		Thread.sleep(50);
		int stoppedAt = count.get();
		Thread.sleep(200);
		assertEquals(stoppedAt, count.get());
	}

	@Test
	void taskWithoutCronRunsOnceAtItsStartTime() throws Exception {
		// With no cron expression the task runs once at its start time, 200 ms ahead, so one
		// second later the count is still 1.
		CronSchedulerBean task = cronTask("once", null);
		task.setStartTime(new Date(System.currentTimeMillis() + 200));
		service.executeTask(task);
		Thread.sleep(1000);
		assertEquals(1, count.get());
	}

	@Test
	void delayAndRateTasksRunRepeatedly() throws Exception {
		service.executeWithFixedDelayTask(delayTask("delay", 10));
		service.executeAtFixedRateTask(rateTask("rate", 10));
		assertEquals(2, service.scheduledTaskList().size());
		assertTrue(runs.await(2, TimeUnit.SECONDS));
	}

	@Test
	void emptyOrDuplicateKeysAreRefused() {
		assertThrows(JRFCoreRuntimeException.class, () -> service.executeTask(cronTask("", "* * * * * *")));
		assertThrows(JRFCoreRuntimeException.class, () -> service.executeAtFixedRateTask(rateTask(null, 10)));
		// Keys clash across task kinds: a rate task cannot reuse a key held by a delay task, and
		// the message names the key.
		service.executeWithFixedDelayTask(delayTask("same", 1000));
		JRFCoreRuntimeException duplicate = assertThrows(JRFCoreRuntimeException.class,
				() -> service.executeAtFixedRateTask(rateTask("same", 1000)));
		assertEquals("TASK id same already running", duplicate.getMessage());
	}

	@Test
	void conditionalTasksUnscheduleThemselvesAtTheirMaximumOrCondition() throws Exception {
		// Maximum 3 with a stop point of 100 that is never reached, so the maximum unschedules the
		// task after three runs.
		service.executeAtFixedRateTask(new ConditionalRateSchedulerBean(service, rateTask("rate", 10), condition(3, 100)));
		awaitUnscheduled("rate");
		assertEquals(3, count.get());

		count.set(0);
		// Maximum -1 with a stop point of 2, so here the condition ends the task after two runs.
		service.executeWithFixedDelayTask(new ConditionalDelaySchedulerBean(service, delayTask("delay", 10), condition(-1, 2)));
		awaitUnscheduled("delay");
		assertEquals(2, count.get());
	}

}
