package it.bnl.fwk.jrfcore.core.scheduler;

import java.util.Date;

/**
 * A task run at a fixed period in milliseconds between run starts, from its start time when it has
 * one; run() is the task.
 */
public abstract class RateSchedulerBean implements SchedulerBean
{
	private String key;
	private long period;
	private Date startTime;

	public String getKey()
	{
		return key;
	}

	public void setKey( String key )
	{
		this.key = key;
	}

	public long getPeriod()
	{
		return period;
	}

	public void setPeriod( long period )
	{
		this.period = period;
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
