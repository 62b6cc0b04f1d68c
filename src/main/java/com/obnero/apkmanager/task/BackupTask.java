/*
 * Copies the APKs of chosen apps into the backup folder on a background thread, keeping a progress
 * dialog, toasts and the list adapter in step through string messages passed to publishProgress.
 * doInBackground backs up either every chosen app in a snapshot of the adapter's list or the
 * single app the task was built with. Each successful copy may delete the original, depending on
 * settings and location, raises a stored counter and records the copy as a type 5 entry in the
 * database and the shared backup map, announced by broadcast. onProgressUpdate decodes the
 * messages on the UI thread, and onPostExecute reports success, runs afterBackup and clears the
 * selection.
 */
package com.obnero.apkmanager.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.format.Formatter;

import com.obnero.apkmanager.AppShareApplication;
import com.obnero.apkmanager.R;
import com.obnero.apkmanager.StoragePaths;
import com.obnero.apkmanager.actions.BroadcastHelper;
import com.obnero.apkmanager.parse.StorageUtils;
import com.obnero.apkmanager.parse.ToastUtils;
import com.obnero.apkmanager.provider.AppDbHelper;
import com.obnero.apkmanager.struct.AppInfo;
import com.obnero.apkmanager.ui.AppListAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class BackupTask extends AsyncTask<Void, String, Void> {

    /**
     * Filled from the adapter in doInBackground; looping over this copy keeps the loop's list
     * unchanged while "del_refush" removes deleted apps from the adapter's own list.
     */
    private ArrayList<AppInfo> allApps = new ArrayList<AppInfo>();
    /**
     * Number of copies made; onPostExecute shows the success toast only when it is above zero.
     */
    private int successCount = 0;

    Context context = null;
    private AppInfo singleApp = null;
    /**
     * Set by BackupCancelListener; backupApp checks it only before publishing the name-and-size
     * message, so copying continues after the dialog is cancelled.
     */
    boolean cancelled = false;
    private ProgressDialog progressDialog;
    /**
     * Apps whose original file was deleted; "del_refush" removes them from the adapter and
     * backupSingleApp checks it before broadcasting.
     */
    private ArrayList<AppInfo> deletedApps = new ArrayList<AppInfo>();
    private SharedPreferences prefs;
    private AppListAdapter adapter;
    private AppDbHelper database;
    private DialogInterface.OnCancelListener cancelListener = new BackupCancelListener(this);
    /**
     * Set by BackupHelper. It runs in onPostExecute, before the selection is cleared, and only when
     * every app this task was given has its backup copy.
     */
    public Runnable afterBackup = null;
    /**
     * Starts true and is cleared by backupApp for any chosen app that has no copy afterwards;
     * onPostExecute runs afterBackup only while it stays true.
     */
    private boolean allBackedUp = true;

    /**
     * A null single means every chosen app in the adapter is backed up; otherwise only that app,
     * whatever the selection.
     */
    public BackupTask(Context context, AppListAdapter adapter, AppInfo single) {
        this.adapter = adapter;
        this.context = context;
        this.singleApp = single;
        progressDialog = new ProgressDialog(context);
        progressDialog.setOnCancelListener(cancelListener);
        
        // Makes sure the backup folder exists up front; backupApp still ensures each destination's
        // parent before copying.
        StorageUtils.ensureDirectory(AppShareApplication.backupPath);
		
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        database = AppDbHelper.getInstance(this.context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        allApps.addAll(adapter.getApps());
        if (singleApp == null) {
            backupAllApps();
        } else {
            backupSingleApp();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Closed once, after the loop, because backupApp, deleteOriginal and recordBackup all
        // write through the same helper.
        database.closeDatabase();
        return null;
    }

    private void backupAllApps() {
        for (int i = 0; i < allApps.size(); i++) {
            AppInfo appInfo = allApps.get(i);
            backupApp(appInfo);
        }
    }

    private void backupSingleApp() {
        // backupApp skips apps that are not chosen, so the flag is raised for the call and lowered
        // afterwards so the single app does not stay selected.
        singleApp.chosen = true;
        backupApp(singleApp);
        singleApp.chosen = false;
        // The delete-path broadcast is sent only when deleteOriginal has deleted the original, which
        // it does only for files outside the backup folder.
        if (deletedApps.contains(singleApp)) {
			if(!singleApp.appPath.startsWith(AppShareApplication.backupPath)){
	            BroadcastHelper.sendRefreshBroadcastWithString(context, "singleApkDeletePath", singleApp.appPath);
			}
        }
    }

    /**
     * Copies only when no backup exists yet and the source file exists; otherwise "exist" is
     * published, so a missing source also shows the already-exists toast. For app "Foo" at version
     * "1.2", the target is backupPath + "Foo_1.2.apk". Any exception publishes "no".
     */
    private void backupApp(AppInfo appInfo) {
        try {
            if (appInfo.chosen) {
                String backupPath = getBackupPath(appInfo);
                if (!StorageUtils.fileExists(backupPath) && StorageUtils.fileExists(appInfo.appPath)) {
                    File source = new File(appInfo.appPath);
                    File dest = new File(backupPath);
                    if (!cancelled) {
                        // The size travels as a decimal string that onProgressUpdate turns back
                        // with Long.parseLong; "Foo" with "5242880" shows Foo and about 5 MB in
                        // the dialog.
                        publishProgress(appInfo.appName, source.length() + "");
                    }
                    // A parent folder that cannot be created is also reported as "exist".
                    if (StorageUtils.ensureDirectory(dest.getParent())) {
                        if (!StorageUtils.copyFile(source, dest)) {
                            // Thrown so the catch below publishes "no" for a failed copy.
                            throw new IOException("Copy failed: " + backupPath);
                        }
                        // deleteOriginal always ends by recording the copy, so the backup entry is
                        // added even when the original is kept.
                        successCount++;
                        deleteOriginal(appInfo);
                        updateBackupCount();
                    }else{
                        publishProgress( "exist");
                    }
                } else {
                    publishProgress("exist");
                }
            }
        } catch (Exception e) {
            publishProgress("no");
            e.printStackTrace();
        }
        // A chosen app is backed up only when its copy is there afterwards.
        if (appInfo.chosen && !StorageUtils.fileExists(getBackupPath(appInfo))) {
            allBackedUp = false;
        }
    }

    /**
     * Read-modify-write of the stored backup count, one per successful copy, written with a
     * synchronous commit.
     */
    private void updateBackupCount() {
        prefs.edit().putInt(AppShareApplication.backupedCountKey, prefs.getInt(AppShareApplication.backupedCountKey, 0) + 1).commit();
    }

    /**
     * Name plus version: "Foo" with version "1.2" gives "Foo_1.2.apk" and a null version gives
     * "Foo.apk", both under backupPath; the same app and version always map to the same file,
     * which is how existing backups are detected.
     */
    private String getBackupPath(AppInfo appInfo) {
        String backupPath = null;
        if (appInfo.versionName == null) {
            backupPath = AppShareApplication.backupPath + appInfo.appName + ".apk";
        } else {
            backupPath = AppShareApplication.backupPath + appInfo.appName + "_" + appInfo.versionName + ".apk";
        }
        return backupPath;
    }

    /**
     * When deleteSourceFile is off, the app is unselected instead of deleted; "del_refush" is
     * published for every qualifying path, whether or not the delete worked, and recordBackup runs
     * in all cases.
     */
    private void deleteOriginal(AppInfo appInfo) {
        // With a second SD card, paths under it qualify too. Otherwise only paths under the
        // storage root qualify, and files already in the backup folder are never deleted.
        if (AppShareApplication.hasSecondSdcard) {
            if (appInfo.appPath.startsWith(StoragePaths.rootPath) || appInfo.appPath.startsWith(AppShareApplication.secondSdcardPath)) {
				if(!appInfo.appPath.startsWith(AppShareApplication.backupPath)){
	                if (AppShareApplication.deleteSourceFile) {
	                    File sourceFile = new File(appInfo.appPath);
	                    // Only a file that is really gone loses its row, and "del_refush" then drops
	                    // it from the adapter's list.
	                    if (sourceFile.delete()) {
	                        deletedApps.add(appInfo);
	                        database.deleteByPath(appInfo.appPath);
	                    }
	                } else {
	                    // With the flag cleared, the check at the end of backupApp no longer looks
	                    // at this app.
	                    appInfo.chosen = false;
	                }
	                publishProgress("del_refush");
				}
            }
        } else {
            if (appInfo.appPath.startsWith(StoragePaths.rootPath)) {
				if(!appInfo.appPath.startsWith(AppShareApplication.backupPath)){
	                if (AppShareApplication.deleteSourceFile) {
	                    File sourceFile = new File(appInfo.appPath);
	                    if (sourceFile.delete()) {
	                        deletedApps.add(appInfo);
	                        database.deleteByPath(appInfo.appPath);
	                    }
	                } else {
	                    appInfo.chosen = false;
	                }
	                publishProgress("del_refush");
				}
            }
        }
        recordBackup(appInfo);
    }

    /**
     * Builds a fresh entry pointing at the copy, with type 5, unselected and marked launchable,
     * its time and size taken from the file; it is stored, mapped and broadcast only if the copy
     * exists on disk.
     */
    private void recordBackup(AppInfo appInfo) {
        String backupPath = getBackupPath(appInfo);
        File backup = new File(backupPath);
        AppInfo info = new AppInfo();
        info.appName = appInfo.appName;
        info.appPath = backupPath;
        info.packageName = appInfo.packageName;
        info.versionCode = appInfo.versionCode;
        info.versionName = appInfo.versionName;
        info.chosen = false;
        info.canLaunch = 1;
        info.createTime = backup.lastModified();
        info.memory = backup.length();
        // Type 5 is the group SettingsLoadTask loads into backupApps.
        info.type = 5;
        if (StorageUtils.fileExists(info.appPath)) {
            database.insertAppInfo(info);
            AppShareApplication.backupApps.put(info.getKey(), info);
            BroadcastHelper.sendRefreshBroadcastWithInfo(this.context, "backupApp", info);
        }
    }

    /**
     * "no", "exist", "del_refush" and "refush" are fixed codes; any other first value is taken as
     * an app name followed by its byte size. isCancelled reflects AsyncTask cancellation, not the
     * dialog's cancelled flag. A Throwable from any branch is printed rather than raised on the UI
     * thread.
     */
    @Override
    protected void onProgressUpdate(String... value) {
        super.onProgressUpdate(value);
        if (isCancelled()) {
            return;
        }
        try {
            if ("no".equals(value[0])) {
                ToastUtils.showMessageRes(context, R.string.foundnotfile);
            } else if ("exist".equals(value[0])) {
                ToastUtils.showMessageRes(context, R.string.backup_esixt);
            } else if ("del_refush".equals(value[0])) {
				// Removes every app deleted so far; apps already removed by an earlier message are
				// simply not found again.
				adapter.getApps().removeAll(deletedApps);
				adapter.notifyDataSetChanged();
            } else if ("refush".equals(value[0])) {
				adapter.notifyDataSetChanged();
            } else {
                showProgress(value[0], Long.parseLong(value[1]));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a three-line message of the backuping text, the app name and the formatted size, and
     * shows the dialog again for each app.
     */
    private void showProgress(String appName, long length) {
        progressDialog.setMessage(context.getResources().getString(R.string.backuping) + "\n" + appName + "\n"
                + context.getString(R.string.backup_size) + Formatter.formatFileSize(context, length));
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // With three chosen apps of which one was copied, successCount is 1 and the toast is
        // shown.
        if (!isCancelled() && successCount > 0) {
            ToastUtils.showMessageRes(context, R.string.backup_succeful);
        }
        if (!isCancelled() && allBackedUp && afterBackup != null) {
            afterBackup.run();
        }
        // Selection is cleared and the list refreshed in every case, after the optional
        // afterBackup.
        adapter.clearSelection();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
