/*
 * Checked JRFCoreException for invalid setup, such as the empty key BNLStandardEncryption rejects,
 * with an optional cause.
 */
package it.bnl.fwk.jrfcore.common.exception;

public class JRFCoreConfigurationException extends JRFCoreException {

	private static final long serialVersionUID = 5872282682389004417L;
	
	public JRFCoreConfigurationException(String msg) {
		super(msg);
	}
	
	public JRFCoreConfigurationException(String msg, Throwable t) {
		super(msg, t);
	}


}
