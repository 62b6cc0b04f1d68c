/*
 * Writes messages to logcat under the tag NPS. Once checkLogFile has found an NPLOG.tag file at
 * the root of mounted external storage, it also appends timestamped lines to that file. The file
 * is never created here, since its presence acts as the switch. checkLogFile must therefore run
 * before file output can begin, and a found file also turns debugEnabled on.
 */
package com.obnero.apkmanager.parse;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {
	/**
	 * Set only by checkLogFile. logMessage and logException read it to decide whether to write to
	 * the file.
	 */
	private static boolean logFileFound = false;

	public static boolean debugEnabled = true;
	public static boolean fileLogEnabled = false;

	private static final String TAG = "NPS";

	public static void logMessage(String message) {

		if (debugEnabled) {
			// Log.e is used for every message, so all output appears at error level.
			Log.e(TAG, message + " ");
		}

		if (logFileFound) {
			appendLog(TAG, message + " ");
		}
	}

	public static void logException(String message, Throwable exception) {
		if (debugEnabled) {
			Log.e(TAG, message + "\n", exception);
		}

		if (logFileFound) {
			// The exception's stack trace is added to the file entry after the message line.
			appendLogWithTrace(TAG, message + "\n", exception);
		}
	}

	private static void appendLog(String logTag, String logText) {
		appendLogWithTrace(logTag, logText, null);
	}

	private static void appendLogWithTrace(String logTag, String logText, Throwable e) {
		String logFilePath = getLogDirectory();

		if (!TextUtils.isEmpty(logFilePath)) {
			String timeNow = new SimpleDateFormat("yyyy-MM-dd-HH-mm:ss:SSS", Locale.CHINA).format(new Date());
			StringBuffer logMessage = new StringBuffer();
			// Each entry is timestamp, tag and text separated by four spaces and ending in a
			// newline.
			logMessage.append(timeNow).append("    ").append(logTag).append("    ").append(logText).append("\n");

			if (e != null) {
				StringWriter stringWriter = new StringWriter();
				e.printStackTrace(new PrintWriter(stringWriter));
				logMessage.append("StackTrace:").append(stringWriter.getBuffer()).append("\n");
			}

			FileWriter fileWriter = null;

			try {
				String logFileFullPath = logFilePath + File.separator + "NPLOG.tag";
				// Append mode (true) adds each entry to the end of the existing file instead of
				// truncating it.
				fileWriter = new FileWriter(logFileFullPath, true);
				fileWriter.write(logMessage.toString());
				fileWriter.close();
			} catch (Exception exception) {
				try {
					fileWriter.close();
				} catch (Exception exception2) {
				}
			} finally {
				try {
					fileWriter.close();
				} catch (Exception exception3) {
				}
			}
		}
	}

	public static void checkLogFile() {
		if (TextUtils.isEmpty(getLogDirectory())) {
			logFileFound = false;
		} else {
			File logFile = new File(getLogDirectory() + File.separator + "NPLOG.tag");

			if (logFile.exists()) {
				logFileFound = true;
			} else {
				logFileFound = false;
			}

			// The OR keeps the flags on once set: a found file turns both on, but a missing file
			// never turns them off.
			debugEnabled = debugEnabled || logFileFound;
			fileLogEnabled = fileLogEnabled || logFileFound;
		}
	}

	private static String getLogDirectory() {
		File rootDirectory = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			rootDirectory = Environment.getExternalStorageDirectory();
		}
		// Returns an empty string rather than null when storage is not mounted. Callers test it
		// with TextUtils.isEmpty.
		return (rootDirectory == null) ? "" : rootDirectory.toString();
	}
}
