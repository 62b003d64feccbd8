/*
 * Gets logback's LoggerContext through SLF4J and reads trimmed context properties from it, with
 * component name and version as two fixed keys. getLoggerContext fails fast on any other backend,
 * so its result can go straight to the readers.
 */
package it.bnl.fwk.jrfcore.common.utils;

import ch.qos.logback.classic.LoggerContext;

import it.bnl.fwk.jrfcore.common.exception.JRFCoreRuntimeException;

import java.util.Objects;

import org.slf4j.LoggerFactory;

public class LogbackUtils {

	private static final String lognextComponentName = "lognext.componentName";
	private static final String lognextComponentVersion = "lognext.componentVersion";
	
	private LogbackUtils(){
		
	}

	public static LoggerContext getLoggerContext(){
		Object ctx = LoggerFactory.getILoggerFactory();
		if (ctx == null){
			throw new JRFCoreRuntimeException("No logger context! LoggerFactory.getILoggerFactory() return null value");
		}
		// A non-logback SLF4J binding ends here, with the message naming the factory class
		// actually found.
		if ((ctx instanceof LoggerContext) == false){
			throw new JRFCoreRuntimeException("Unknown logger context! LoggerFactory.getILoggerFactory() return instance of " + ctx.getClass().getName() + " instead of " + LoggerContext.class.getName());
		}
		return (LoggerContext) ctx;
	}
	
	public static String getContextProperty(LoggerContext lc, String propertyName){
		Objects.requireNonNull(lc);
		Objects.requireNonNull(propertyName);
		String propertyValue = lc.getProperty(propertyName);
		// A missing or blank value becomes the empty string, so callers never get null; for
		// example "  v1 " is returned as "v1".
		if (propertyValue == null || propertyValue.trim().equals("")){
			propertyValue = "";
		}
		return propertyValue.trim();
	}
	
	public static String getComponentName(LoggerContext lc){
		return getContextProperty(lc, lognextComponentName);
	}
	
	public static String getComponentVersion(LoggerContext lc){
		return getContextProperty(lc, lognextComponentVersion);
	}
	
}
