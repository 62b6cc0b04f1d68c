package com.obnero.download;

import com.obnero.http.HttpDownloader;

import java.io.IOException;

/**
 * Forwards DownloadListener events to the task's callback, adding the target file path on
 * completion.
 */
class DownloadTaskListener implements HttpDownloader.DownloadListener {
	
	final DownloadTask task;
	
	DownloadTaskListener(DownloadTask task) {
		this.task = task;
	}

	@Override
	public void onStart() {
	    if (task.callback != null) task.callback.onStart();
	}

	@Override
	public void onProgress(int percent, long bytes, long speed) {
		if (task.callback != null) task.callback.onProgress(percent, bytes, speed);
	}

	@Override
	public void onComplete() {
		// Flushing and closing before the callback means the file is complete when its path is
		// reported; a file that can't be written out is an error instead. The stream is closed
		// only on completion, never on error.
		try {
			if (task.output != null) {
				task.output.flush();
				task.output.close();
			}
		} catch (IOException e) {
			onError(2);
			return;
		}
		if (task.callback != null) task.callback.onComplete(task.targetFile.getPath());
	}

	@Override
	public void onError(int errorCode) {
	    if (task.callback != null) task.callback.onError(errorCode);
	}
	
}
