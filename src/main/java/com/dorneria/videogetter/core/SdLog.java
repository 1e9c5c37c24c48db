/*
 * Static logging facade that forwards each level call to the LogService passed to init, plus mkdir
 * -p helpers for creating directories. init must run before any log call, because logService
 * starts null and each forwarding method dereferences it. init also replaces the default log
 * directory and rebuilds the log file path from it.
 */
package com.dorneria.videogetter.core;

import java.io.File;
import java.io.IOException;

public class SdLog {
	private static LogService logService;

	private static final String DEFAULT_LOGDIR = "D:\\temp\\";
	private static String LOGDIR = DEFAULT_LOGDIR;
	private static String SDFILE = LOGDIR + "log.txt";
	private static boolean enable = true;

	public static void init(LogService ls, String logDir) {
		logService = ls;
		LOGDIR = logDir;
		// log.txt is appended directly to logDir, so the directory string needs its trailing
		// separator, as the default has.
		SDFILE = LOGDIR + "log.txt";
	}

	public static void i(String tag, String msg) {
		logService.i(tag, msg);
	}

	public static void i(String tag, Throwable t) {
		logService.i(tag, t);
	}

	public static void d(String tag, String msg) {
		logService.d(tag, msg);
	}

	public static void d(String tag, Throwable t) {
		logService.d(tag, t);
	}

	public static void w(String tag, String msg) {
		logService.w(tag, msg);
	}

	public static void w(String tag, Throwable t) {
		logService.w(tag, t);
	}

	public static void w(String tag, String msg, Throwable t) {
		logService.w(tag, msg, t);
	}

	public static void e(String tag, String msg) {
		logService.e(tag, msg);
	}

	public static void e(String tag, Throwable t) {
		logService.e(tag, t);
	}

	public static void e(String tag, String msg, Throwable t) {
		logService.e(tag, msg, t);
	}

	public static void put(String text) {
		// Logs at info level with an empty tag.
		logService.i("", text);
	}

    /**
     * Implements the command `mkdir -p`, which is to make a path if it doesn't
     * exist.
     *
     * @param dir
     *            the path to create
     * @throws IOException
     *             There was an error creating the path.
     */
    public static boolean mkdir_p(File dir) throws IOException {
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                throw new IOException("File.mkdirs() failed.");
            }
            return true;
        } else if (!dir.isDirectory()) {
            throw new IOException("Cannot create path. " + dir.toString() + " already exists and is not a directory.");
        }
        return false;
    }

    /**
     * Returns true only when the directory was created by this call; false means it already
     * existed as a directory.
     */
    public static boolean mkdir_p(String dir) throws IOException {
        File file = new File(dir);
        return mkdir_p(file);
    }
}
