/*
 * Receives every slf4j call made through this binding and forwards it to the ProviderLogger set on
 * it. Each method maps to a numeric level, and a call is dropped while no logger is set or while
 * its level is above the configured one. Otherwise MessageFormatter builds the text, and write
 * sends it with a log source that carries the connection id when one is set. The settings are
 * volatile, so values set on one thread are seen by library threads that log.
 */
package org.slf4j.impl;

import MelriRo.LogSource;
import MelriRo.ProviderLogger;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

/**
 * The driver's slf4j logger: what the libraries (Thrift, ZooKeeper) log goes to the connection's
 * ProviderLogger, if one was set, up to the set level (1 error and warn, 2 info, 3 debug and trace).
 * One instance serves every logger name, so the settings apply to all of them.
 */
public class MyLogger extends MarkerIgnoringBase {

	private volatile ProviderLogger logger;
	/**
	 * Starts at 0, below every message level, so nothing is written until setLoggerLevel gives 1
	 * or more.
	 */
	private volatile int level;
	private volatile String userConnectionId;

	MyLogger() {
		this.name = "MelriRo";
	}

	public void setLogger(ProviderLogger logger) {
		this.logger = logger;
	}

	public void setLoggerLevel(int level) {
		this.level = level;
	}

	public void setUserConnectionId(String userConnectionId) {
		this.userConnectionId = userConnectionId;
	}

	private boolean enabled(int messageLevel) {
		// With level 2, warn and error (1) and info (2) pass, but debug and trace (3) are dropped.
		return logger != null && messageLevel <= level;
	}

	private void write(int messageLevel, FormattingTuple tuple) {
		String message = tuple.getMessage();
		if (tuple.getThrowable() != null)
			message += " " + tuple.getThrowable();
		logger.log(messageLevel, userConnectionId == null ? LogSource.CONNECTION : LogSource.CONNECTION.forConnection(userConnectionId), message);
	}

	private void log(int messageLevel, String format, Object... args) {
		if (enabled(messageLevel))
			write(messageLevel, MessageFormatter.arrayFormat(format, args));
	}

	public boolean isTraceEnabled() { return enabled(3); }
	public void trace(String msg) { log(3, msg); }
	public void trace(String format, Object arg) { log(3, format, arg); }
	public void trace(String format, Object arg1, Object arg2) { log(3, format, arg1, arg2); }
	public void trace(String format, Object... args) { log(3, format, args); }
	public void trace(String msg, Throwable t) { log(3, msg, t); }

	/**
	 * Debug uses level 3 like trace, so one setting turns both on or off.
	 */
	public boolean isDebugEnabled() { return enabled(3); }
	public void debug(String msg) { log(3, msg); }
	public void debug(String format, Object arg) { log(3, format, arg); }
	public void debug(String format, Object arg1, Object arg2) { log(3, format, arg1, arg2); }
	public void debug(String format, Object... args) { log(3, format, args); }
	public void debug(String msg, Throwable t) { log(3, msg, t); }

	public boolean isInfoEnabled() { return enabled(2); }
	public void info(String msg) { log(2, msg); }
	public void info(String format, Object arg) { log(2, format, arg); }
	public void info(String format, Object arg1, Object arg2) { log(2, format, arg1, arg2); }
	public void info(String format, Object... args) { log(2, format, args); }
	public void info(String msg, Throwable t) { log(2, msg, t); }

	public boolean isWarnEnabled() { return enabled(1); }
	public void warn(String msg) { log(1, msg); }
	public void warn(String format, Object arg) { log(1, format, arg); }
	public void warn(String format, Object arg1, Object arg2) { log(1, format, arg1, arg2); }
	public void warn(String format, Object... args) { log(1, format, args); }
	public void warn(String msg, Throwable t) { log(1, msg, t); }

	/**
	 * Error uses level 1 like warn, so neither can be enabled without the other.
	 */
	public boolean isErrorEnabled() { return enabled(1); }
	public void error(String msg) { log(1, msg); }
	public void error(String format, Object arg) { log(1, format, arg); }
	public void error(String format, Object arg1, Object arg2) { log(1, format, arg1, arg2); }
	public void error(String format, Object... args) { log(1, format, args); }
	public void error(String msg, Throwable t) { log(1, msg, t); }
}
