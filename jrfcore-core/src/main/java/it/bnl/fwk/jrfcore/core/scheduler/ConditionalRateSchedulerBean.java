/*
 * Wraps a fixed-rate bean so the task can stop itself. Key, period and start time forward to the
 * wrapped bean, so SchedulerTaskService schedules this wrapper with that bean's settings. On each
 * tick it consults the ScheduleCondition with the number of completed runs, and either runs the
 * wrapped bean or unschedules its key.
 */
package it.bnl.fwk.jrfcore.core.scheduler;

import it.bnl.fwk.common.lognext.NxtLoggerFactory;
import it.bnl.fwk.common.lognext.logger.INxtLogger;
import it.bnl.fwk.jrfcore.logger.JRFCoreLogger;

import java.util.Date;
import java.util.Objects;

public class ConditionalRateSchedulerBean extends RateSchedulerBean
{
	private static final INxtLogger logger = NxtLoggerFactory.getLogger( ConditionalRateSchedulerBean.class );

	private SchedulerTaskService taskService;
	private ScheduleCondition condition;
	private RateSchedulerBean schedulerBean;
	/**
	 * Completed runs only; a wrapped run that throws leaves the count unchanged.
	 */
	private int numOfExecutedTask = 0;

	public ConditionalRateSchedulerBean( SchedulerTaskService taskService, RateSchedulerBean schedulerBean,ScheduleCondition condition )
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
		
		// A negative maximum means only the condition can stop the task. With a maximum of 1, the
		// first tick runs at count 0, and the second sees 1 and unschedules without running.
		if ( ( maxNumOfExecutions >= 0 && numOfExecutedTask >= maxNumOfExecutions ) || !continueExecution )
		{
			JRFCoreLogger.debug( logger, "stopping task {}" , new Object[] { schedulerBean.getKey() } );
			taskService.unscheduleTask( schedulerBean.getKey() );
		}
		else
		{
			JRFCoreLogger.debug( logger,"running task {}" , new Object[] { schedulerBean.getKey() } );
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

	public long getPeriod()
	{
		return schedulerBean.getPeriod();
	}

	public void setPeriod( long period )
	{
		schedulerBean.setPeriod( period );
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
