package it.bnl.fwk.jrfcore.core.scheduler;

import java.util.Date;

/**
 * A task run by cron expression, or once at its start time when it has no cron expression; run()
 * is the task.
 */
public abstract class CronSchedulerBean implements SchedulerBean
{
	private String key;
	private String cron;
	private Date startTime;

	public String getKey()
	{
		return key;
	}

	public void setKey( String key )
	{
		this.key = key;
	}

	public String getCron()
	{
		return cron;
	}

	public void setCron( String cron )
	{
		this.cron = cron;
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
