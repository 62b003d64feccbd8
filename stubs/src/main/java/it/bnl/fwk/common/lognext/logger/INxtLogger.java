package it.bnl.fwk.common.lognext.logger;

import it.bnl.fwk.common.lognext.model.EventCode;

/**
 * Stand-in for the lognext logging library, which no registry serves: a logger that writes event
 * codes and the thread's log model fields with each message.
 */
public interface INxtLogger {

	boolean isTraceEnabled();

	boolean isDebugEnabled();

	boolean isInfoEnabled();

	boolean isWarnEnabled();

	void trace(EventCode eventCode, Object message);

	void trace(EventCode eventCode, String message, Object... args);

	void trace(EventCode eventCode, Object message, Throwable t);

	void trace(String message, Object... args);

	void debug(EventCode eventCode, Object message);

	void debug(EventCode eventCode, String message, Object... args);

	void debug(EventCode eventCode, Object message, Throwable t);

	void debug(String message, Object... args);

	void info(EventCode eventCode, Object message);

	void info(EventCode eventCode, String message, Object... args);

	void info(EventCode eventCode, Object message, Throwable t);

	void info(String message, Object... args);

	void warn(EventCode eventCode, Object message);

	void warn(EventCode eventCode, String message, Object... args);

	void warn(EventCode eventCode, Object message, Throwable t);

	void error(EventCode eventCode, Object message);

	void error(EventCode eventCode, String message, Object... args);

	void error(EventCode eventCode, Object message, Throwable t);

}
