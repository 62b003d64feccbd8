/*
 * Checked base exception; both subclasses pass their message and optional cause straight to it.
 */
package it.bnl.fwk.jrfcore.common.exception;

public class JRFCoreException extends Exception {

	private static final long serialVersionUID = -5197195066184362511L;
	
	public JRFCoreException(String msg) {
		super(msg);
	}
	
	public JRFCoreException(String msg, Throwable t) {
		super(msg, t);
	}


}
