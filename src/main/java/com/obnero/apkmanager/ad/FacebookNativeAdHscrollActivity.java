/*
 * Shows a screen whose layout holds a horizontal container for ads. onCreate sets the title and
 * layout, finds the container and calls loadAds, and onDestroy passes that container to the
 * AdController's release only when a controller has been assigned.
 */
package com.obnero.apkmanager.ad;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.obnero.apkmanager.R;

public class FacebookNativeAdHscrollActivity extends Activity {
	private Activity activity;
	private LinearLayout container;
	private AdController adController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.s_more_apps);
		setContentView(R.layout.newpower_fb_adscroll_activity);

		this.activity = this;
		container = (LinearLayout) findViewById(R.id.hscrollContainer);
		loadAds();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (adController != null) {
			adController.release(container);
		}
	}

	private void loadAds() {
	}

}
