/*
 * Forwards HttpDownloader callbacks for one app to the activity's handler as messages: what 1 on
 * start, 0 for progress, 2 on completion and 3 on error. It also advances activity.currentIndex,
 * which tracks the position in the shared app list. After the last file's completion it posts
 * message 4 as well.
 */
package com.obnero.wifiap.client;

import android.os.Bundle;
import android.os.Message;

import com.obnero.apkmanager.struct.AppInfo;
import com.obnero.http.HttpDownloader;

class DownloadListener implements HttpDownloader.DownloadCallback {

	private final AppInfo appInfo;
	final WifiApClientActivity activity;

	DownloadListener(WifiApClientActivity activity, AppInfo info) {
		this.appInfo = info;
		this.activity = activity;
	}

	@Override
	public void onStart() {
		Message start = activity.handler.obtainMessage(1);
		start.obj = appInfo.appName;
		activity.handler.sendMessage(start);
	}

	@Override
	public void onProgress(int progress, long currentSize, long speed) {
		Message progressMessage = activity.handler.obtainMessage(0);
		Bundle data = new Bundle();
		data.putInt("progress", progress);
		// currentSize is packed into the bundle, but the handler reads only progress and speed.
		data.putLong("currentSize", currentSize);
		data.putLong("speed", speed);

		progressMessage.setData(data);
		activity.handler.sendMessage(progressMessage);
	}

	@Override
	public void onComplete(String path) {
		Message complete = activity.handler.obtainMessage(2);
		complete.obj = path;
		// The index is read before the increment below, so the handler receives the position of
		// the file that just finished.
		complete.arg1 = activity.currentIndex;

		activity.handler.sendMessage(complete);

		// Runs only for the last list entry: with 3 apps, index 2 queues message 4 after message
		// 2.
		if (activity.currentIndex == (WifiApClientActivity.appList.size() - 1)) {
			try {
				// Pauses this callback's thread for 100 ms before queuing the finish message.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Message finishMessage = activity.handler.obtainMessage(4);
			activity.handler.sendMessage(finishMessage);
		}

		// Moves the index on so that the next download's completion reports the next position.
		activity.currentIndex++;

	}

	@Override
	public void onError(int errorCode) {
		// The error code is dropped; message 3 only shows a generic error.
		Message error = activity.handler.obtainMessage(3);

		activity.handler.sendMessage(error);
	}
}
