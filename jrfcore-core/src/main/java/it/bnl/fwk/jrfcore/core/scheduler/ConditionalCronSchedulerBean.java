/*
 * Wraps a cron-scheduled bean so the task can stop itself. It is registered with
 * SchedulerTaskService in place of the wrapped bean. Its key, cron and start-time accessors
 * forward to that bean, so the scheduler's trigger and registry use the wrapped bean's values.
 * Each trigger consults the ScheduleCondition first, and when it stops, it unschedules the wrapped
 * key instead of running.
 */
package it.bnl.fwk.jrfcore.core.scheduler;

import it.bnl.fwk.common.lognext.NxtLoggerFactory;
import it.bnl.fwk.common.lognext.logger.INxtLogger;
import it.bnl.fwk.jrfcore.logger.JRFCoreLogger;

import java.util.Date;
import java.util.Objects;

public class ConditionalCronSchedulerBean extends CronSchedulerBean
{
	private static final INxtLogger logger = NxtLoggerFactory.getLogger( ConditionalCronSchedulerBean.class );

	private SchedulerTaskService taskService;
	private ScheduleCondition condition;
	private CronSchedulerBean schedulerBean;
	/**
	 * Counts completed runs of the wrapped bean; a run that throws is not counted.
	 */
	private int numOfExecutedTask = 0;
	

	public ConditionalCronSchedulerBean( SchedulerTaskService taskService, CronSchedulerBean schedulerBean, ScheduleCondition condition )
	{
		Objects.requireNonNull( taskService );
		Objects.requireNonNull( schedulerBean );
		Objects.requireNonNull( condition );
		
		this.taskService = taskService;
		this.schedulerBean = schedulerBean;
		this.condition = condition;
	}

	@Override
	public void run()
	{
		int maxNumOfExecutions = condition.getMaxNumOfExecutions();
		boolean continueExecution = !condition.isExecutonToStop( numOfExecutedTask );

		JRFCoreLogger.debug( logger, "maxNumOfExecutions = {}, numOfExecutedTask = {}, continueExecution = {}", new Object[] { maxNumOfExecutions, numOfExecutedTask , continueExecution } );
		
		// A negative maximum means no limit. The stop is detected on the trigger after the last
		// allowed run: with a maximum of 3, counts 0, 1 and 2 run the task, and the fourth
		// trigger, seeing 3, unschedules without running.
		if ( ( maxNumOfExecutions >= 0 && numOfExecutedTask >= maxNumOfExecutions ) || !continueExecution )
		{
			JRFCoreLogger.info( logger, "stopping task {} after {} executions", new Object[] { schedulerBean.getKey(), numOfExecutedTask } );
			taskService.unscheduleTask( schedulerBean.getKey() );
		}
		else
		{
			JRFCoreLogger.debug( logger,"running task {}", new Object[] { schedulerBean.getKey() } );
			schedulerBean.run();
			numOfExecutedTask++;
		}

	}


	public String getKey()
	{
		return schedulerBean.getKey();
	}

	public void setKey( String key )
	{
		schedulerBean.setKey( key );
	}

	public String getCron()
	{
		return schedulerBean.getCron();
	}

	public void setCron( String cron )
	{
		schedulerBean.setCron( cron );
	}

	public Date getStartTime()
	{
		return schedulerBean.getStartTime();
	}

	public void setStartTime( Date startTime )
	{
		schedulerBean.setStartTime( startTime );
	}


}
