/*
 * Exception type that adds nothing beyond handing a message, a cause, or both to
 * JRFCoreRuntimeException.
 */
package it.bnl.fwk.jrfcore.core.exception;

import it.bnl.fwk.jrfcore.common.exception.JRFCoreRuntimeException;

public class JRFCoreRestControllerBuildException extends JRFCoreRuntimeException
{

	private static final long serialVersionUID = 727982529243845933L;

	public JRFCoreRestControllerBuildException( String msg ) 
	{
		super( msg );
	}

	public JRFCoreRestControllerBuildException( Throwable t ) 
	{
		super( t );
	}

	public JRFCoreRestControllerBuildException( String msg, Throwable t ) 
	{
		super( msg, t );
	}

}
