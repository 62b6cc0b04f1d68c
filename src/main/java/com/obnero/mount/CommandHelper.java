/*
 * Static helpers for running commands: a guard that fails on the main thread, logging stubs with
 * empty bodies, a sequential command id source, and a support check that returns true.
 */
package com.obnero.mount;

import android.os.Looper;

public class CommandHelper {

	public static void ensureNotMainThread() {
		// The current thread is the UI thread exactly when its looper is the main looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException("Please do not call this " +
					"function on UI thread");
		}
	}

	/**
	 * A single counter shared by all callers of nextCommandId.
	 */
	private static int sCommandCounter = 0;

	// 日志输出已关闭
	public static void log(String message) {
	}

	// 日志输出已关闭
	public static void logWithTag(String tag, String message) {
	}

	public static int nextCommandId() {
		// The counter is incremented before it is returned, so the first id is 1.
		sCommandCounter++;
		log("Return a command id " + sCommandCounter);
		return sCommandCounter;
	}

	public static boolean isSupported(){
		return true;
	}
}
