/*
 * Wraps a fixed-delay bean so the task can stop itself. The scheduler registers this wrapper,
 * whose key, delay and start-time accessors forward to the wrapped bean, so scheduling uses that
 * bean's values. Before each run it asks the ScheduleCondition, passing the count of completed
 * runs; on stop it unschedules the shared key.
 */
package it.bnl.fwk.jrfcore.core.scheduler;

import it.bnl.fwk.common.lognext.NxtLoggerFactory;
import it.bnl.fwk.common.lognext.logger.INxtLogger;
import it.bnl.fwk.jrfcore.logger.JRFCoreLogger;

import java.util.Date;
import java.util.Objects;

public class ConditionalDelaySchedulerBean extends DelaySchedulerBean
{
	private static final INxtLogger logger = NxtLoggerFactory.getLogger( ConditionalDelaySchedulerBean.class );

	private SchedulerTaskService taskService;
	private ScheduleCondition condition;
	private DelaySchedulerBean schedulerBean;
	/**
	 * Incremented only after the wrapped run returns normally, so a run that throws does not count
	 * toward the limit.
	 */
	private int numOfExecutedTask = 0;
	

	public ConditionalDelaySchedulerBean( SchedulerTaskService taskService, DelaySchedulerBean schedulerBean, ScheduleCondition condition )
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
		
		// A negative maximum disables the count limit. The limit is noticed one trigger late: with
		// a maximum of 2, runs happen at counts 0 and 1, and the third trigger sees 2 and
		// unschedules. This variant logs the stop at debug level.
		if ( ( maxNumOfExecutions >= 0 && numOfExecutedTask >= maxNumOfExecutions ) || !continueExecution )
		{
			JRFCoreLogger.debug( logger ,"stopping task {}", new Object[] { schedulerBean.getKey() } );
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

	public long getDelay()
	{
		return schedulerBean.getDelay();
	}

	public void setDelay( long delay )
	{
		schedulerBean.setDelay( delay );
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
