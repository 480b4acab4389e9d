/*
 * slf4j 1.7 finds this class by name, calls getSingleton and asks the factory for loggers. The
 * factory ignores the requested name and always returns the one MyLogger, so configuring that
 * instance configures logging for every library.
 */
package org.slf4j.impl;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;
import org.slf4j.spi.LoggerFactoryBinder;

/**
 * The slf4j 1.7 binding: LoggerFactory.getLogger returns the driver's MyLogger.
 */
public class StaticLoggerBinder implements LoggerFactoryBinder {

	public static String REQUESTED_API_VERSION = "1.7";

	private static final StaticLoggerBinder SINGLETON = new StaticLoggerBinder();

	private final MyLogger logger = new MyLogger();

	private final ILoggerFactory factory = new ILoggerFactory() {
		@Override
		public Logger getLogger(String name) {
			return logger;
		}
	};

	public static StaticLoggerBinder getSingleton() {
		return SINGLETON;
	}

	@Override
	public ILoggerFactory getLoggerFactory() {
		return factory;
	}

	@Override
	public String getLoggerFactoryClassStr() {
		return MyLogger.class.getName();
	}
}
