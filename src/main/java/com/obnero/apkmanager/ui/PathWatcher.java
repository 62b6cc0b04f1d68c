/*
 * Reacts to files created in, or moved into, one folder by starting a rename pass.
 */
package com.obnero.apkmanager.ui;

import android.os.FileObserver;

import com.obnero.apkmanager.task.RenameTask;

/**
 * Watches the bluetooth folder; each file that lands there starts a RenameTask, which gives the
 * files marked _PleaseRenameMeExtensionToApk their .apk name back.
 */
public class PathWatcher extends FileObserver {

	public PathWatcher(String path) {
		// Only creation and move-in events are delivered. Edits and deletions are not.
		super(path, FileObserver.CREATE | FileObserver.MOVED_TO);
	}

	@Override
	public void onEvent(int event, String path) {
		// Every event starts a fresh task, even when several files arrive together. The event path
		// is not passed on.
		new RenameTask().execute();
	}
}
