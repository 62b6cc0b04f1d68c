/*
 * Handles cancelling a BackupTask's progress dialog: it shows the back_backuping message and sets
 * the task's cancelled flag, which only stops further progress dialogs while copying goes on.
 */
package com.obnero.apkmanager.task;

import android.content.DialogInterface;

import com.obnero.apkmanager.R;
import com.obnero.apkmanager.parse.ToastUtils;

class BackupCancelListener implements DialogInterface.OnCancelListener{
	final BackupTask task;

	BackupCancelListener(BackupTask task){
		this.task=task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		ToastUtils.showMessageRes(task.context, R.string.back_backuping);
		task.cancelled = true;
	}
}
