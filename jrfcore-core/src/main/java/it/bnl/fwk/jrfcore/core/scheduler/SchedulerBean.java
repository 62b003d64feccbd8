/*
 * Runnable task exposing the key SchedulerTaskService registers it under.
 */
package it.bnl.fwk.jrfcore.core.scheduler;

public interface SchedulerBean extends Runnable
{
	String getKey();
}
