/*
 * Forwards every LogService call to android.util.Log at the same level, passing the tag through
 * unchanged.
 */
package com.dorneria.videogetter.core;

import android.util.Log;

/**
 * LogService that writes through android.util.Log.
 */
public class AndroidLogService implements LogService {
	public void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	/**
	 * Takes the log text from t.getMessage(), so t must not be null; the i and e forms below do
	 * the same.
	 */
	public void d(String tag, Throwable t) {
		Log.d(tag, t.getMessage(), t);
	}

	public void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public void i(String tag, Throwable t) {
		Log.i(tag, t.getMessage(), t);
	}

	public void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	/**
	 * Unlike the other Throwable-only forms, this hands t to Log without any separate message
	 * text.
	 */
	public void w(String tag, Throwable t) {
		Log.w(tag, t);
	}

	public void w(String tag, String msg, Throwable t) {
		Log.w(tag, msg, t);
	}

	public void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public void e(String tag, Throwable t) {
		Log.e(tag, t.getMessage(), t);
	}

	public void e(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}
}
