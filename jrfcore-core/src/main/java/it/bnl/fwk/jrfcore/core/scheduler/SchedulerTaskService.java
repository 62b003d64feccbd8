/*
 * Schedules SchedulerBean tasks by cron trigger, fixed delay or fixed rate on one scheduler
 * thread, tracking each by its key so it can be cancelled later. postConstruct must run before any
 * scheduling method, because it creates the executor and scheduler those methods use. Each
 * scheduling method rejects a null bean, an empty key or a key already registered, then stores the
 * returned ScheduledFuture under that key. The unschedule methods cancel futures and remove their
 * keys.
 */
package it.bnl.fwk.jrfcore.core.scheduler;

import it.bnl.fwk.jrfcore.common.exception.JRFCoreRuntimeException;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.Trigger;
import org.springframework.scheduling.TriggerContext;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.concurrent.ConcurrentTaskScheduler;
import org.springframework.scheduling.support.CronTrigger;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class SchedulerTaskService
{
	private static final Logger logger = LoggerFactory.getLogger( SchedulerTaskService.class );

	private TaskScheduler scheduler;

	private ScheduledExecutorService localExecutor;

	/**
	 * A ConcurrentHashMap because the unschedule methods are not synchronized and can be called
	 * from inside running tasks.
	 */
	private Map<String, ScheduledFuture<?>> scheduledMap = new ConcurrentHashMap<>();

	/**
	 * Create a new instance of the ConcurrentTaskScheduler with a single-threaded default scheduler.
	 *
	 * @see Executors#newSingleThreadScheduledExecutor()
	 */
	@PostConstruct
	public void postConstruct()
	{
		// With one thread, a long-running task delays every other scheduled task until it
		// finishes.
		localExecutor = Executors.newSingleThreadScheduledExecutor();
		scheduler = new ConcurrentTaskScheduler( localExecutor );
	}

	/**
	 * Stops the scheduler thread and cancels its tasks when the context is closed.
	 */
	@PreDestroy
	public void preDestroy()
	{
		localExecutor.shutdownNow();
	}

	/**
	 * synchronized makes the duplicate-key check and the put a single step across all three
	 * scheduling methods, so two beans with the same key cannot both register.
	 */
	@Async
	public synchronized void executeTask( final CronSchedulerBean bean )
	{

		checkSchedulerBean( bean );
		Trigger trigger = new Trigger()
		{
			@Override
			public Date nextExecutionTime( TriggerContext triggerContext )
			{
				Date nextExec;
				// Without a cron expression the task runs once, at its start time; once it has run,
				// null ends the schedule under Spring's Trigger contract.
				if ( bean.getCron() != null )
				{
					CronTrigger trigger = new CronTrigger( bean.getCron() );
					nextExec = trigger.nextExecutionTime( triggerContext );
				}
				else
				{
					nextExec = triggerContext.lastScheduledExecutionTime() == null ? bean.getStartTime() : null;
				}
				return nextExec;
			}
		};

		ScheduledFuture<?> future = scheduler.schedule( bean, trigger );
		scheduledMap.put( bean.getKey(), future );
	}

	@Async
	public synchronized void executeWithFixedDelayTask( final DelaySchedulerBean bean )
	{

		checkSchedulerBean( bean );
		ScheduledFuture<?> future;
		// Delay is in milliseconds; without a start time the first run is immediate.
		if ( bean.getStartTime() != null )
		{
			future = scheduler.scheduleWithFixedDelay( bean, bean.getStartTime(), bean.getDelay() );
		}
		else
		{
			future = scheduler.scheduleWithFixedDelay( bean, bean.getDelay() );
		}
		scheduledMap.put( bean.getKey(), future );
	}

	@Async
	public synchronized void executeAtFixedRateTask( final RateSchedulerBean bean )
	{

		checkSchedulerBean( bean );
		ScheduledFuture<?> future;
		if ( bean.getStartTime() != null )
		{
			future = scheduler.scheduleAtFixedRate( bean, bean.getStartTime(), bean.getPeriod() );
		}
		else
		{
			future = scheduler.scheduleAtFixedRate( bean, bean.getPeriod() );
		}
		scheduledMap.put( bean.getKey(), future );
	}

	public void unscheduleAllTask()
	{
		Iterator<ScheduledFuture<?>> iter = scheduledMap.values().iterator();
		while ( iter.hasNext() )
		{
			ScheduledFuture<?> future = iter.next();
			// cancel(true) also interrupts a run in progress.
			future.cancel( true );
		}
		scheduledMap.clear();
	}

	/**
	 * An unknown key, including one already unscheduled, is only logged at debug level.
	 */
	public void unscheduleTask( String key )
	{
		ScheduledFuture<?> future = scheduledMap.get( key );
		if ( future == null )
		{
			logger.debug( "TASK {} not found", key );
		}
		else
		{
			future.cancel( true );
			scheduledMap.remove( key );
			logger.debug( "TASK {} unscheduled", key );
		}
	}

	private void checkSchedulerBean( SchedulerBean bean )
	{
		if ( bean == null || StringUtils.isEmpty( bean.getKey() ) )
		{
			throw new JRFCoreRuntimeException( "Task is null ot empty TASK id provided" );
		}

		if ( scheduledMap.containsKey( bean.getKey() ) )
		{
			throw new JRFCoreRuntimeException( "TASK id " + bean.getKey() + " already running" );
		}
	}

	public Set<String> scheduledTaskList()
	{
		for ( String entry : scheduledMap.keySet() )
		{
			logger.debug( "TASK : {}", entry );
		}
		// Returns the map's live key view, so it reflects later scheduling and unscheduling rather
		// than being a snapshot.
		return scheduledMap.keySet();
	}

}
