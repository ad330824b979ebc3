package com.fenvavio.log;

/**
 * The interface to output debug message.
 */
public interface LoggerInterface {

	/**
	 * the tag of this logger to identify output
	 */
	public void setTag(String tag);

	/**
	 * print a debug or info message
	 */
	public void log(int alertLevel, String message);

	/**
	 * write exception to log files. it's not necessarily to throw the
	 * exceptions generated within the method,
	 */
	public void log(int alertLevel, String message, Throwable e);
}
