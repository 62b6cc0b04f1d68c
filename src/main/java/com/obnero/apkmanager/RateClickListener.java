/*
 * Neutral button of the exit dialog: shows the rate message as a toast and opens this app's own
 * package in the market through AppLauncher, leaving the activity open.
 */
package com.obnero.apkmanager;

import android.content.DialogInterface;

import com.obnero.apkmanager.parse.AppLauncher;
import com.obnero.apkmanager.parse.ToastUtils;

class RateClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	RateClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ToastUtils.showMessageRes(activity, R.string.good_rate_info);
		AppLauncher.openInMarket(activity, activity.getPackageName());
	}
}
