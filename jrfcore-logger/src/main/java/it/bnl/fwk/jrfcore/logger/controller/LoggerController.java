package it.bnl.fwk.jrfcore.logger.controller;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;

import it.bnl.fwk.common.lognext.NxtLoggerFactory;
import it.bnl.fwk.common.lognext.logger.INxtLogger;
import it.bnl.fwk.jrfcore.common.exception.JRFCoreConfigurationException;
import it.bnl.fwk.jrfcore.logger.JRFCoreLogger;
import it.bnl.fwk.jrfcore.logger.model.LogConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.validation.Valid;

import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller for log management, provides information on logging levels
 * and allows updating them
 */
@RestController
@RequestMapping(path = "/logger")
public class LoggerController {

	/** Controller logger */
	private static final INxtLogger logger = NxtLoggerFactory.getLogger(LoggerController.class);

	/**
	 * List current log configuration
	 * @return the list of active logger
	 */
	@GetMapping(path = "/list", produces = "application/json;charset=UTF-8")
	public List<LogConfiguration> list() {
		return findConfigurationOfConfiguredAppenders();
	}

	/**
	 * Update log level for logger with given name
	 * @param logConfiguration the configuration
	 * @return the configuration object with updated logging level for the requested logger
	 * @throws JRFCoreConfigurationException if the logger is not found
	 */
	@PostMapping(path = "/update", produces = "application/json;charset=UTF-8", consumes = "application/json;charset=UTF-8")
	public LogConfiguration update(@RequestBody @Valid LogConfiguration logConfiguration)
			throws JRFCoreConfigurationException {
		Logger lg = updateLogger(logConfiguration.getName(), logConfiguration.getLevel());
		if (lg == null) {
			throw new JRFCoreConfigurationException(
					"impossible to find logger identified by name = " + logConfiguration.getName());
		}
		return getLogConfiguration(lg.getName(), lg.getLevel().toString());
	}

	/**
	 * Update log level for logger with given name
	 * @param name the name of the logger
	 * @param level the level (ERROR, WARN, DEBUG, INFO, TRACE, ...)
	 * @return the updated logger, or null if not found
	 */
	private Logger updateLogger(String name, String level) {
		// inizialing logger context
		LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
		Logger lg = lc.getLogger(name);
		if (lg == null) {
			JRFCoreLogger.debug(logger, "logger identified by {} not found", name);
		} else {
			JRFCoreLogger.debug(logger, "updating log level to {} for logger identified by name {}", level, name);
			lg.setLevel(Level.valueOf(level));
		}
		return lg;
	}

	/**
	 * Find level and name of the loggers having an explicit level or appenders
	 * @return the configuration of all configured loggers
	 */
	private List<LogConfiguration> findConfigurationOfConfiguredAppenders() {
		// inizialing logger context
		LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
		List<LogConfiguration> configList = new ArrayList<>();
		for (Logger log : lc.getLoggerList()) {
			// skip loggers with neither an explicit level nor appenders
			if (log.getLevel() != null || hasAppenders(log)) {
				Level level = log.getLevel() != null ? log.getLevel() : log.getEffectiveLevel();
				configList.add(getLogConfiguration(log.getName(), level.toString()));
			}
		}
		return configList;
	}

	/**
	 * @param name the name of the logger
	 * @param level the level (ERROR, WARN, DEBUG, INFO, TRACE, ...)
	 * @return an instance of {@link LogConfiguration}
	 */
	private LogConfiguration getLogConfiguration(String name, String level) {
		return new LogConfiguration(name, level);
	}

	/**
	 * Checks the presence of configured appenders
	 * @param logger the logger to be checked
	 * @return true if the given logger has configured appenders, false otherwise
	 */
	boolean hasAppenders(Logger logger) {
		Iterator<Appender<ILoggingEvent>> iterator = logger.iteratorForAppenders();
		return iterator.hasNext();
	}
}
