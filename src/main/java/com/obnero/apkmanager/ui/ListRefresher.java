/*
 * Only keeps a reference to one SdcardApkActivity.
 */
package com.obnero.apkmanager.ui;

/**
 * Holds the SD card screen whose list ListRefreshRunnable refreshes.
 */
class ListRefresher {
	final SdcardApkActivity activity;

	ListRefresher(SdcardApkActivity activity) {
		this.activity = activity;
	}
}
