/*
 * Wraps every INxtLogger call in a fixed sequence. It fetches the current log model from
 * NxtLoggerContext and marks it with FLog.YES and the "JRF" event-code prefix. It then delegates
 * to the given logger and resets the model to FLog.NO with the prefix and event code cleared. Each
 * level (info, debug, trace, error, warn) has six overloads: with or without an explicit
 * EventCode, each taking a plain message, a pattern with arguments, or a message with a Throwable.
 * Overloads without a code use the matching level constant from JRFCoreLogEvents.
 */
package it.bnl.fwk.jrfcore.logger;

import it.bnl.fwk.common.lognext.NxtLoggerContext;
import it.bnl.fwk.common.lognext.logger.INxtLogger;
import it.bnl.fwk.common.lognext.model.EventCode;
import it.bnl.fwk.common.lognext.model.FLog;
import it.bnl.fwk.common.lognext.model.INxtLogModel;
import it.bnl.fwk.common.lognext.model.NxtLogModel;

public final class JRFCoreLogger {
	
	/**
	 * Set on the log model only for the duration of each delegated call.
	 */
	private static final String EVENT_PREFIX = "JRF";
	
	private JRFCoreLogger() {}
	
	/**
	 * The model must be an NxtLogModel instance, because the cast throws ClassCastException for
	 * any other INxtLogModel implementation.
	 */
	private static void prepareLogContext(INxtLogModel logModel) {
		logModel.setFLog(FLog.YES);
		NxtLogModel nxtLogModel = (NxtLogModel)logModel;
		nxtLogModel.setEventCodePrefix(EVENT_PREFIX);
	}
	
	/**
	 * Resets to fixed values rather than restoring what was there before, so any prefix or event
	 * code set on the model before the call is cleared afterwards.
	 */
	private static void restoreLogContext(INxtLogModel logModel) {
		logModel.setFLog(FLog.NO);
		NxtLogModel nxtLogModel = (NxtLogModel)logModel;
		nxtLogModel.setEventCodePrefix(null);
		logModel.setEventCode(null);
	}

	/**
	 * The EventCode given here is passed straight to the logger. The JRF prefix is applied through
	 * the model, not by changing the code.
	 */
	public static void info(INxtLogger logger, EventCode eventCode, Object message) {
		INxtLogModel logModel = NxtLoggerContext.getLogModel();
		prepareLogContext(logModel);
		logger.info(eventCode, message);
		restoreLogContext(logModel);
	}

	/**
	 * Falls back to JRFCoreLogEvents.INFO as the event code.
	 */
	public static void info(INxtLogger logger, Object message) {
		INxtLogModel logModel = NxtLoggerContext.getLogModel();
		prepareLogContext(logModel);
		logger.info(JRFCoreLogEvents.INFO, message);
		restoreLogContext(logModel);
	}

	/**
	 * A pattern with arguments, as in JRFCoreLogUtils' "Failed to log response for {} request to
	 * {}".
	 */
	public static void info(INxtLogger logger, EventCode eventCode, String message, Object... args) {
		INxtLogModel logModel = NxtLoggerContext.getLogModel();
		prepareLogContext(logModel);
		logger.info(eventCode, message, args);
		restoreLogContext(logModel);
	}

	public static void info(INxtLogger logger, String message, Object... args) {
		INxtLogModel logModel = NxtLoggerContext.getLogModel();
		prepareLogContext(logModel);
		logger.info(JRFCoreLogEvents.INFO, message, args);
		restoreLogContext(logModel);
	}

	/**
	 * A call with a String message and one Throwable resolves here or to the non-code overload
	 * below, not to the varargs ones, because Java tries non-varargs overloads first.
	 */
	public static void info(INxtLogger logger, EventCode eventCode, Object message, Throwable t) {
		INxtLogModel logModel = NxtLoggerContext.getLogModel();
		prepareLogContext(logModel);
		logger.info(eventCode, message, t);
		restoreLogContext(logModel);
	}

	public static void info(INxtLogger logger, Object message, Throwable t) {
		INxtLogModel logModel = NxtLoggerContext.getLogModel();
		prepareLogContext(logModel);
		logger.info(JRFCoreLogEvents.INFO, message, t);
		restoreLogContext(logModel);
	}

	/**
	 * Same prepare, delegate and restore sequence as info, at debug level.
	 */
	public static void debug(INxtLogger logger, EventCode eventCode, Object message) {
		INxtLogModel logModel = NxtLoggerContext.getLogModel();
		prepareLogContext(logModel);
		logger.debug(eventCode, message);
		restoreLogContext(logModel);
	}

	/**
	 * Falls back to JRFCoreLogEvents.DEBUG.
	 */
	public static void debug(INxtLogger logger, Object message) {
		INxtLogModel logModel = NxtLoggerContext.getLogModel();
		prepareLogContext(logModel);
		logger.debug(JRFCoreLogEvents.DEBUG, message);
		restoreLogContext(logModel);
	}

	public static void debug(INxtLogger logger, EventCode eventCode, String message, Object... args) {
		INxtLogModel logModel = NxtLoggerContext.getLogModel();
		prepareLogContext(logModel);
		logger.debug(eventCode, message, args);
		restoreLogContext(logModel);
	}

	public static void debug(INxtLogger logger, String message, Object... args) {
		INxtLogModel logModel = NxtLoggerContext.getLogModel();
		prepareLogContext(logModel);
		logger.debug(JRFCoreLogEvents.DEBUG, message, args);
		restoreLogContext(logModel);
	}

	public static void debug(INxtLogger logger, EventCode eventCode, Object message, Throwable t) {
		INxtLogModel logModel = NxtLoggerContext.getLogModel();
		prepareLogContext(logModel);
		logger.debug(eventCode, message, t);
		restoreLogContext(logModel);
	}

	public static void debug(INxtLogger logger, Object message, Throwable t) {
		INxtLogModel logModel = NxtLoggerContext.getLogModel();
		prepareLogContext(logModel);
		logger.debug(JRFCoreLogEvents.DEBUG, message, t);
		restoreLogContext(logModel);
	}

	/**
	 * Same sequence at trace level.
	 */
	public static void trace(INxtLogger logger, EventCode eventCode, Object message) {
		INxtLogModel logModel = NxtLoggerContext.getLogModel();
		prepareLogContext(logModel);
		logger.trace(eventCode, message);
		restoreLogContext(logModel);
	}

	/**
	 * Falls back to JRFCoreLogEvents.TRACE.
	 */
	public static void trace(INxtLogger logger, Object message) {
		INxtLogModel logModel = NxtLoggerContext.getLogModel();
		prepareLogContext(logModel);
		logger.trace(JRFCoreLogEvents.TRACE, message);
		restoreLogContext(logModel);
	}

	public static void trace(INxtLogger logger, EventCode eventCode, String message, Object... args) {
		INxtLogModel logModel = NxtLoggerContext.getLogModel();
		prepareLogContext(logModel);
		logger.trace(eventCode, message, args);
		restoreLogContext(logModel);
	}

	public static void trace(INxtLogger logger, String message, Object... args) {
		INxtLogModel logModel = NxtLoggerContext.getLogModel();
		prepareLogContext(logModel);
		logger.trace(JRFCoreLogEvents.TRACE, message, args);
		restoreLogContext(logModel);
	}

	public static void trace(INxtLogger logger, EventCode eventCode, Object message, Throwable t) {
		INxtLogModel logModel = NxtLoggerContext.getLogModel();
		prepareLogContext(logModel);
		logger.trace(eventCode, message, t);
		restoreLogContext(logModel);
	}

	public static void trace(INxtLogger logger, Object message, Throwable t) {
		INxtLogModel logModel = NxtLoggerContext.getLogModel();
		prepareLogContext(logModel);
		logger.trace(JRFCoreLogEvents.TRACE, message, t);
		restoreLogContext(logModel);
	}

	/**
	 * Same sequence at error level.
	 */
	public static void error(INxtLogger logger, EventCode eventCode, Object message) {
		INxtLogModel logModel = NxtLoggerContext.getLogModel();
		prepareLogContext(logModel);
		logger.error(eventCode, message);
		restoreLogContext(logModel);
	}

	/**
	 * Falls back to JRFCoreLogEvents.ERROR.
	 */
	public static void error(INxtLogger logger, Object message) {
		INxtLogModel logModel = NxtLoggerContext.getLogModel();
		prepareLogContext(logModel);
		logger.error(JRFCoreLogEvents.ERROR, message);
		restoreLogContext(logModel);
	}

	public static void error(INxtLogger logger, EventCode eventCode, String message, Object... args) {
		INxtLogModel logModel = NxtLoggerContext.getLogModel();
		prepareLogContext(logModel);
		logger.error(eventCode, message, args);
		restoreLogContext(logModel);
	}

	public static void error(INxtLogger logger, String message, Object... args) {
		INxtLogModel logModel = NxtLoggerContext.getLogModel();
		prepareLogContext(logModel);
		logger.error(JRFCoreLogEvents.ERROR, message, args);
		restoreLogContext(logModel);
	}

	public static void error(INxtLogger logger, EventCode eventCode, Object message, Throwable t) {
		INxtLogModel logModel = NxtLoggerContext.getLogModel();
		prepareLogContext(logModel);
		logger.error(eventCode, message, t);
		restoreLogContext(logModel);
	}

	public static void error(INxtLogger logger, Object message, Throwable t) {
		INxtLogModel logModel = NxtLoggerContext.getLogModel();
		prepareLogContext(logModel);
		logger.error(JRFCoreLogEvents.ERROR, message, t);
		restoreLogContext(logModel);
	}

	/**
	 * Same sequence at warn level.
	 */
	public static void warn(INxtLogger logger, EventCode eventCode, Object message) {
		INxtLogModel logModel = NxtLoggerContext.getLogModel();
		prepareLogContext(logModel);
		logger.warn(eventCode, message);
		restoreLogContext(logModel);
	}

	public static void warn(INxtLogger logger, Object message) {
		INxtLogModel logModel = NxtLoggerContext.getLogModel();
		prepareLogContext(logModel);
		logger.warn(JRFCoreLogEvents.WARN, message);
		restoreLogContext(logModel);
	}

	public static void warn(INxtLogger logger, EventCode eventCode, String message, Object... args) {
		INxtLogModel logModel = NxtLoggerContext.getLogModel();
		prepareLogContext(logModel);
		logger.warn(eventCode, message, args);
		restoreLogContext(logModel);
	}

	/**
	 * JRFCoreLogUtils reaches this overload, with the caught exception passed as the last vararg
	 * after the method and URI.
	 */
	public static void warn(INxtLogger logger, String message, Object... args) {
		INxtLogModel logModel = NxtLoggerContext.getLogModel();
		prepareLogContext(logModel);
		logger.warn(JRFCoreLogEvents.WARN, message, args);
		restoreLogContext(logModel);
	}

	public static void warn(INxtLogger logger, EventCode eventCode, Object message, Throwable t) {
		INxtLogModel logModel = NxtLoggerContext.getLogModel();
		prepareLogContext(logModel);
		logger.warn(eventCode, message, t);
		restoreLogContext(logModel);
	}

	public static void warn(INxtLogger logger, Object message, Throwable t) {
		INxtLogModel logModel = NxtLoggerContext.getLogModel();
		prepareLogContext(logModel);
		logger.warn(JRFCoreLogEvents.WARN, message, t);
		restoreLogContext(logModel);
	}
}
