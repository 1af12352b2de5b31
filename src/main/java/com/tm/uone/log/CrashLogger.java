package com.tm.uone.log;

import android.util.Log;

import com.tm.uone.BrowserApp;
import com.tm.uone.config.ServerConfig;
import com.tm.uone.image.BitmapUtils;
import com.tm.uone.util.AppUtils;
import com.tm.uone.util.UoneConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Static logging helpers. The logcat methods do nothing unless ServerConfig.debugMode is set, but
 * writeLog and writeStackTrace append to files whether or not that flag is set.
 */
public class CrashLogger {
	public static final String LOG_FILE_NAME = "crashlog.txt";
	/**
	 * This is resolved once, at class load, so BrowserApp must already hold its application
	 * context when CrashLogger is first used.
	 */
	public static final String LOG_FILE_PATH = BrowserApp.getAppContext().getFilesDir() + File.separator + LOG_FILE_NAME;
	public static final String LOG_DIR_PATH = "/data/data/" + BrowserApp.getAppPackage() + "/crashlog";
	public static final String SEPARATOR = "\r\n\r\n*****************************************\r\n\r\n";
	private static final String NEWLINE = "\r\n";

	private CrashLogger() {

	}

	/**
	 * Logs a debug message.
	 * 
	 * @param objects
	 *            an objects to log
	 * @param tag
	 *            log tag, prefixed with "Uone."
	 */
	public static void logDebug(String tag, Object objects, Object o1, Object o2, Object o3, Object o4, Object o5) {
		if (ServerConfig.debugMode) {
			// The leading "" makes this a string concatenation, so null arguments print as "null"
			// instead of failing.
			Log.d(buildTag(tag), "" + objects + o1 + o2 + o3 + o4 + o5);
		}
	}

	/**
	 * Logs a debug message.
	 * 
	 * @param objects
	 *            an objects to log
	 * @param tag
	 *            log tag, prefixed with "Uone."
	 */
	public static void logDebug(String tag, Object objects, Object o1, Object o2, Object o3) {
		if (ServerConfig.debugMode) {
			Log.d(buildTag(tag), "" + objects + o1 + o2 + o3);
		}
	}

	/**
	 * Logs a debug message.
	 * 
	 * @param objects
	 *            an objects to log
	 * @param tag
	 *            log tag, prefixed with "Uone."
	 */
	public static void logDebug(String tag, Object objects, Object o1, Object o2) {
		if (ServerConfig.debugMode) {
			Log.d(buildTag(tag), "" + objects + o1 + o2);
		}
	}

	/**
	 * Logs a debug message.
	 * 
	 * @param objects
	 *            an objects to log
	 * @param tag
	 *            log tag, prefixed with "Uone."
	 */
	public static void logDebug(String tag, Object objects, Object o1) {
		if (ServerConfig.debugMode) {
			Log.d(buildTag(tag), "" + objects + o1);
		}
	}

	/**
	 * Logs a debug message.
	 * 
	 * @param objects
	 *            an objects to log
	 * @param tag
	 *            log tag, prefixed with "Uone."
	 */
	public static void logDebug(String tag, Object objects) {
		if (ServerConfig.debugMode) {
			Log.d(buildTag(tag), "" + objects);
		}
	}

	/**
	 * Logs a error message.
	 * 
	 * @param error
	 *            the error message to log
	 * @param tag
	 *            log tag, prefixed with "Uone."
	 */
	public static void logError(String tag, Object error, Object o1, Object o2, Object o3) {
		if (ServerConfig.debugMode) {
			Log.e(buildTag(tag), "" + error + o1 + o2 + o3);
		}
	}

	/**
	 * Logs a error message.
	 * 
	 * @param error
	 *            the error message to log
	 * @param tag
	 *            log tag, prefixed with "Uone."
	 */
	public static void logError(String tag, Object error, Object o1) {
		if (ServerConfig.debugMode) {
			Log.e(buildTag(tag), "" + error + o1);
		}
	}

	/**
	 * Logs a error message.
	 * 
	 * @param tag
	 *            log tag, prefixed with "Uone."
	 * @param error
	 *            the error message to log
	 */
	public static void logError(String tag, Object error) {
		if (ServerConfig.debugMode) {
			Log.e(buildTag(tag), "" + error);
		}
	}

	/**
	 * Logs a error message.
	 * 
	 * @param error
	 *            the error message to log
	 * @param tag
	 *            log tag, prefixed with "Uone."
	 * @param throwable
	 *            error which is happened.
	 */
	public static void logError(String tag, String error, Throwable throwable) {
		if (ServerConfig.debugMode) {
			Log.e(buildTag(tag), error, throwable);
		}
	}

	/**
	 * Logs a information message.
	 * 
	 * @param message
	 *            the information to log
	 * @param tag
	 *            log tag, prefixed with "Uone."
	 */
	public static void logInfo(String tag, Object message, Object o2) {
		if (ServerConfig.debugMode) {
			Log.i(buildTag(tag), "" + message + o2);
		}
	}

	/**
	 * Logs a information message.
	 * 
	 * @param message
	 *            the information to log
	 * @param tag
	 *            log tag, prefixed with "Uone."
	 */
	public static void logInfo(String tag, String message) {
		if (ServerConfig.debugMode) {
			Log.i(buildTag(tag), message);
		}
	}

	/**
	 * Logs a warning message.
	 * 
	 * @param warning
	 *            the warning to log
	 * @param tag
	 *            log tag, prefixed with "Uone."
	 */
	public static void logWarn(String tag, String warning) {
		if (ServerConfig.debugMode) {
			Log.w(buildTag(tag), warning);
		}
	}

	/**
	 * Logs a warning message.
	 * 
	 * @param tag
	 *            log tag, prefixed with "Uone."
	 * @param warning
	 *            the warning to log
	 * @param throwable
	 *            exception
	 */
	public static void logWarn(String tag, String warning, Throwable throwable) {
		if (ServerConfig.debugMode) {
			Log.w(buildTag(tag), warning, throwable);
		}
	}

	/**
	 * Each stack frame goes out as its own logcat line under the built tag, and only in debug
	 * mode.
	 */
	public static void logException(Exception e, String tag) {
		if (ServerConfig.debugMode) {
			Log.e(null, e.toString());
			for (StackTraceElement o : e.getStackTrace()) {
				Log.e(buildTag(tag), o.toString());
			}
		}
	}

	/**
	 * Every tag gets the "Uone." prefix, so "seekbar" is logged as "Uone.seekbar".
	 */
	private static String buildTag(String tag) {
		return "Uone." + tag;
	}

	/**
	 * get the crash stack file.
	 */
	public static File getLogFile() {
		// Building a File creates nothing on disk. The file first appears when writeStackTrace
		// opens it for append.
		try {
			File log = new File(LOG_FILE_PATH);
			return log;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 获取错误代码文件地址
	 */
	public static File getErrorCodeFile() {

		// With external storage mounted, the parent directories and an empty file are created up
		// front, and null is returned if creation throws. Otherwise the internal files directory
		// is used and nothing is created here.
		if (BitmapUtils.isExternalStorageMounted()) {
			File logFile = new File(UoneConstants.ERROR_CODE_FILE_PATH);
			if (!logFile.exists()) {
				File dir = logFile.getParentFile();
				if (!dir.exists()) {
					dir.mkdirs();
				}
				try {
					logFile.createNewFile();
				} catch (IOException e) {
					logFile = null;
					e.printStackTrace();
				}
			}
			return logFile;
		} else {
			File logFile = new File(BrowserApp.getAppContext().getFilesDir() + "/errorcode.txt");
			return logFile;
		}

	}

	/**
	 * The device id, when it is non-null, goes into the "(Version ...)" part. The timestamp uses
	 * the pattern yyyy-MM-dd HH:mm:ss.
	 */
	public static String getLogHeader() {
		String versionName = BrowserApp.getVersionName();
		if (versionName != null) {
			return "------ Time: " + AppUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") + " (Version "
					+ versionName + ") ------\r\n";
		} else {
			return "------ Time: " + AppUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") + " ------\r\n";
		}

	}

	/**
	 * Each call appends one entry: the header, the content and then CRLF. Nothing is truncated.
	 * I/O errors are printed and never rethrown. getBytes uses the platform default charset.
	 */
	public static void writeLog(String content) {
		File logFile = CrashLogger.getErrorCodeFile();
		if (logFile == null) {
			return;
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(logFile, true);
			fos.write(CrashLogger.getLogHeader().getBytes());
			fos.write(content.getBytes());
			fos.write(NEWLINE.getBytes());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Appends the header, the full stack trace and CRLF to crashlog.txt in the app's internal
	 * files directory.
	 */
	public static void writeStackTrace(Throwable throwable) {
		File log = getLogFile();
		if (log != null) {
			try {
				PrintWriter pw = new PrintWriter(new FileOutputStream(log, true));
				pw.write(getLogHeader());
				throwable.printStackTrace(pw);
				pw.write(NEWLINE);
				pw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
