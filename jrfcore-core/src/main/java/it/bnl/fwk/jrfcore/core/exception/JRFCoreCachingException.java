/*
 * Exception type that adds no state or behavior of its own, passing a message, a cause, or both
 * straight to JRFCoreRuntimeException.
 */
package it.bnl.fwk.jrfcore.core.exception;

import it.bnl.fwk.jrfcore.common.exception.JRFCoreRuntimeException;

public class JRFCoreCachingException extends JRFCoreRuntimeException
{

	private static final long serialVersionUID = -5935290920998947061L;

	public JRFCoreCachingException(String msg) 
	{
		super(msg);
	}

	public JRFCoreCachingException(String msg, Throwable t) 
	{
		super(msg, t);
	}

	public JRFCoreCachingException(Throwable t) 
	{
		super(t);
	}

}
