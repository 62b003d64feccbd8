/*
 * Checked JRFCoreException wrapping failures of encrypt and decrypt, with the underlying error
 * kept as the cause.
 */
package it.bnl.fwk.jrfcore.common.exception;

public class JRFCoreEncryptionException extends JRFCoreException {

	private static final long serialVersionUID = -6390640845827611499L;
	
	public JRFCoreEncryptionException(String msg) {
		super(msg);
	}
	
	public JRFCoreEncryptionException(String msg, Throwable t) {
		super(msg, t);
	}


}
