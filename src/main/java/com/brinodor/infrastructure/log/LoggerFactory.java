package com.brinodor.infrastructure.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loggers over java.util.logging.
 */
public final class LoggerFactory {

	private LoggerFactory() {}

	public static ILogger CreateLogger(Class<?> type) {
		return CreateLogger(null, null, type.getName());
	}

	/**
	 * @param context and configFile name the logging setup of the original environment; java.util.logging takes its own
	 * @param name the logger's name
	 */
	public static ILogger CreateLogger(String context, String configFile, String name) {
		Logger logger = Logger.getLogger(name);
		return (message, error) -> logger.log(Level.SEVERE, message, error);
	}
}
