/*
 * Unchecked counterpart of JRFCoreException, thrown by RequestContext for invalid correlation
 * headers; it can also wrap a cause with no message.
 */
package it.bnl.fwk.jrfcore.common.exception;

public class JRFCoreRuntimeException extends RuntimeException {

    private static final long serialVersionUID = -5197195066184362511L;

    public JRFCoreRuntimeException(String msg) {
        super(msg);
    }

    public JRFCoreRuntimeException(String msg, Throwable t) {
        super(msg, t);
    }

    public JRFCoreRuntimeException(Throwable t) {
        super(t);
    }

}
