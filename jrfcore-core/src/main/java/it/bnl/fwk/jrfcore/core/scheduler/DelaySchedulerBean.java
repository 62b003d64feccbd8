package it.bnl.fwk.jrfcore.core.scheduler;

import java.util.Date;

/**
 * A task run with a fixed delay in milliseconds between the end of one run and the start of the
 * next, from its start time when it has one; run() is the task.
 */
public abstract class DelaySchedulerBean implements SchedulerBean
{
	private String key;
	private long delay;
	private Date startTime;

	public String getKey()
	{
		return key;
	}

	public void setKey( String key )
	{
		this.key = key;
	}

	public long getDelay()
	{
		return delay;
	}

	public void setDelay( long delay )
	{
		this.delay = delay;
	}

	public Date getStartTime()
	{
		return startTime;
	}

	public void setStartTime( Date startTime )
	{
		this.startTime = startTime;
	}

}
