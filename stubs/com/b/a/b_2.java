/*
 * Stand-in for the outside analytics service the app reports to (events and session start/end).
 * It sends nothing anywhere: it records each event locally, in this process, so that what the app
 * reports can be read back.
 */
package com.b.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class b_2 {

	/** Every event reported so far, as "name" or "name {key=value}". */
	public static final List<String> events = new ArrayList<String>();

	/** Whether a session (an activity between onResume and onPause) is open. */
	public static boolean sessionOpen = false;

	public static synchronized void a(Context context, String event) {
		events.add(event);
	}

	public static synchronized void a(Context context, String event, HashMap<String, String> values) {
		events.add(event + " " + values);
	}

	/** Session end, called from onPause. */
	public static synchronized void a(Context context) {
		sessionOpen = false;
	}

	/** Session start, called from onResume. */
	public static synchronized void b(Context context) {
		sessionOpen = true;
	}
}
