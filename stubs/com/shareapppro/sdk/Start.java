/*
 * Stand-in for the outside SDK that MainActivity starts with its app key. The SDK itself is not
 * available here; this stand-in only notes that it was started, and with which key.
 */
package com.shareapppro.sdk;

import android.app.Activity;

public class Start {

	/** The key of the last start, or null before the first. */
	public static String appKey;

	public static void run(Activity activity, String key) {
		appKey = key;
	}
}
