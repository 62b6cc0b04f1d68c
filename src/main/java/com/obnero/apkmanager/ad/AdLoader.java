/*
 * Keeps the activity it is given and offers start, load into a LinearLayout container, and stop
 * calls.
 */
package com.obnero.apkmanager.ad;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdLoader {
	private Activity activity;

	public AdLoader(Activity activity) {
		this.activity = activity;
	}

	public void start() {

	}

	public void load(LinearLayout container) {

	}

	public void stop() {

	}

}
