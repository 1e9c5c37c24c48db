/*
 * Logging back end with debug, info, warn and error levels, each taking a tag plus a message, a
 * throwable, or, for warn and error, both.
 */
package com.dorneria.videogetter.core;

public interface LogService {
	public void d(String tag, String msg);
	public void d(String tag, Throwable t);
	public void i(String tag, String msg);
	public void i(String tag, Throwable t);
	public void w(String tag, String msg);
	public void w(String tag, Throwable t);
	public void w(String tag, String msg, Throwable t);
	public void e(String tag, String msg);
	public void e(String tag, Throwable t);
	public void e(String tag, String msg, Throwable t);
}
