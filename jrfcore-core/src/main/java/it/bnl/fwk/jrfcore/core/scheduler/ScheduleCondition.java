/*
 * Limits conditional scheduler beans by a run count and a stop test.
 */
package it.bnl.fwk.jrfcore.core.scheduler;

public interface ScheduleCondition
{	
	public int getMaxNumOfExecutions();
	public boolean isExecutonToStop(int numOfExecutions);	
}
