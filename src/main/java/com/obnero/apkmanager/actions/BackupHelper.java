package com.obnero.apkmanager.actions;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.b.a.b_2;
import com.obnero.apkmanager.AppShareApplication;
import com.obnero.apkmanager.R;
import com.obnero.apkmanager.StoragePaths;
import com.obnero.apkmanager.parse.StorageUtils;
import com.obnero.apkmanager.parse.ToastUtils;
import com.obnero.apkmanager.struct.AppInfo;
import com.obnero.apkmanager.task.BackupTask;
import com.obnero.apkmanager.ui.AppListAdapter;

import java.io.File;

/**
 * Static entry points that check storage, then start a backup of either one app or of every app
 * chosen in the adapter.
 */
public class BackupHelper {

	public static void backupApp(Context context, AppListAdapter adapter,
			AppInfo singleData) {
		// checkSpaceAndBackup logs the backup event.
		checkSpaceAndBackup(context, adapter, singleData, null);
	}

	/**
	 * A non-null singleData backs up only that app; null means every chosen entry in the adapter.
	 * Problems are reported as toasts, not exceptions. afterBackup, when not null, runs once the
	 * backup has finished with a copy of every app; a refused or failed backup never runs it.
	 */
	public static void checkSpaceAndBackup(Context context,
			AppListAdapter adapter, AppInfo singleData, Runnable afterBackup) {
		b_2.a(context, "UMENG_EVENT_BUCKUP");
		if (StorageUtils.isExternalStorageReady()) {
			long size = ApkSizeCalculator.calcSelectedSize(context,
					adapter.getApps(), singleData);
			// The comparison is strict, so a selection exactly equal to the free bytes is refused.
			if (size < StorageUtils.getExternalFreeSize()) {
				startBackup(context, adapter, size, singleData, afterBackup);
			} else {
				ToastUtils.showMessageRes(context, R.string.no_backup);
			}
		} else {
			ToastUtils.showMessageRes(context, R.string.no_sd);
		}
	}

	public static void startBackup(Context context, AppListAdapter adapter,
			long size, AppInfo singleData, Runnable afterBackup) {
		if (ensureBackupPath(context, AppShareApplication.backupPath)) {
			File backPathFile = new File(AppShareApplication.backupPath);
			if (!backPathFile.isDirectory()) {
				backPathFile.mkdirs();
			}

			BackupTask backupTask = new BackupTask(context, adapter, singleData);
			backupTask.afterBackup = afterBackup;

			// A size of zero means nothing was chosen, or every chosen file was empty or missing,
			// so the task is never started.
			if (size != 0) {
				backupTask.execute();
			} else {
				ToastUtils.showMessageRes(context, R.string.not_choose_app);
			}
		} else {
			ToastUtils.showMessageRes(context, R.string.s_backup_path_change_fail2);
		}
	}

	/**
	 * Returns false when the directory cannot be ensured; startBackup then shows the path-change
	 * failure toast.
	 */
	public static boolean ensureBackupPath(final Context context,
			String backupPath) {
		if (!StorageUtils.ensureDirectory(backupPath)) {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(context);
			if (StoragePaths.backupPath == null) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("backup_path", StoragePaths.backupPath);
				editor.commit();
			}
			return false;
		}
		return true;
	}

}
