package it.bnl.fwk.common.lognext;

import static org.slf4j.spi.LocationAwareLogger.DEBUG_INT;
import static org.slf4j.spi.LocationAwareLogger.ERROR_INT;
import static org.slf4j.spi.LocationAwareLogger.INFO_INT;
import static org.slf4j.spi.LocationAwareLogger.TRACE_INT;
import static org.slf4j.spi.LocationAwareLogger.WARN_INT;

import it.bnl.fwk.common.lognext.logger.INxtLogger;
import it.bnl.fwk.common.lognext.model.EventCode;

import org.slf4j.LoggerFactory;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;
import org.slf4j.spi.LocationAwareLogger;

/**
 * Stand-in for the lognext logging library, which no registry serves. Its loggers write through
 * SLF4J, one line per call, at the call's level.
 */
public final class NxtLoggerFactory {

	private NxtLoggerFactory() {
	}

	public static INxtLogger getLogger(Class<?> clazz) {
		return new NxtLogger((LocationAwareLogger) LoggerFactory.getLogger(clazz));
	}

	private static final class NxtLogger implements INxtLogger {

		private static final String FQCN = NxtLogger.class.getName();

		private final LocationAwareLogger logger;

		private NxtLogger(LocationAwareLogger logger) {
			this.logger = logger;
		}

		/**
		 * Fills the {} of the message as SLF4J does; a trailing Throwable among the arguments is
		 * logged as the line's throwable.
		 */
		private void log(int level, EventCode eventCode, String message, Object[] args, Throwable t) {
			FormattingTuple tuple = MessageFormatter.arrayFormat(message, args);
			String line = NxtLoggerContext.getLogModel().format(eventCode, tuple.getMessage());
			logger.log(null, FQCN, level, line, null, t != null ? t : tuple.getThrowable());
		}

		public boolean isTraceEnabled() { return logger.isTraceEnabled(); }
		public boolean isDebugEnabled() { return logger.isDebugEnabled(); }
		public boolean isInfoEnabled() { return logger.isInfoEnabled(); }
		public boolean isWarnEnabled() { return logger.isWarnEnabled(); }

		public void trace(EventCode c, Object m) { log(TRACE_INT, c, String.valueOf(m), null, null); }
		public void trace(EventCode c, String m, Object... a) { log(TRACE_INT, c, m, a, null); }
		public void trace(EventCode c, Object m, Throwable t) { log(TRACE_INT, c, String.valueOf(m), null, t); }
		public void trace(String m, Object... a) { log(TRACE_INT, null, m, a, null); }

		public void debug(EventCode c, Object m) { log(DEBUG_INT, c, String.valueOf(m), null, null); }
		public void debug(EventCode c, String m, Object... a) { log(DEBUG_INT, c, m, a, null); }
		public void debug(EventCode c, Object m, Throwable t) { log(DEBUG_INT, c, String.valueOf(m), null, t); }
		public void debug(String m, Object... a) { log(DEBUG_INT, null, m, a, null); }

		public void info(EventCode c, Object m) { log(INFO_INT, c, String.valueOf(m), null, null); }
		public void info(EventCode c, String m, Object... a) { log(INFO_INT, c, m, a, null); }
		public void info(EventCode c, Object m, Throwable t) { log(INFO_INT, c, String.valueOf(m), null, t); }
		public void info(String m, Object... a) { log(INFO_INT, null, m, a, null); }

		public void warn(EventCode c, Object m) { log(WARN_INT, c, String.valueOf(m), null, null); }
		public void warn(EventCode c, String m, Object... a) { log(WARN_INT, c, m, a, null); }
		public void warn(EventCode c, Object m, Throwable t) { log(WARN_INT, c, String.valueOf(m), null, t); }

		public void error(EventCode c, Object m) { log(ERROR_INT, c, String.valueOf(m), null, null); }
		public void error(EventCode c, String m, Object... a) { log(ERROR_INT, c, m, a, null); }
		public void error(EventCode c, Object m, Throwable t) { log(ERROR_INT, c, String.valueOf(m), null, t); }
	}

}
