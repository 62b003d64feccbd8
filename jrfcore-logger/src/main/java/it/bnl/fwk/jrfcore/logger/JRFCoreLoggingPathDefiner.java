/*
 * Logback property definer that returns the Lognext logging path, resolved once by
 * JNDIResourceUtils as an absolute path when the definer is constructed.
 */
package it.bnl.fwk.jrfcore.logger;

import ch.qos.logback.core.PropertyDefinerBase;

import it.bnl.fwk.jrfcore.common.utils.JNDIResourceUtils;

public class JRFCoreLoggingPathDefiner extends PropertyDefinerBase {
	
	private String loggingPath = JNDIResourceUtils.getLognextLoggingPath().getAbsolutePath();

	@Override
	public String getPropertyValue() {
		return loggingPath;
	}
}
