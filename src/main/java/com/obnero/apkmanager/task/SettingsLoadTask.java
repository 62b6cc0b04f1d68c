/*
 * Fills the shared app maps from the database in the background and, when root is enabled, asks
 * for root access; onPostExecute shows a toast when that request fails. The maps are loaded and
 * the database closed before the root request is made.
 */
package com.obnero.apkmanager.task;

import android.content.Context;
import android.os.AsyncTask;

import com.obnero.apkmanager.AppShareApplication;
import com.obnero.apkmanager.R;
import com.obnero.apkmanager.parse.ToastUtils;
import com.obnero.apkmanager.provider.AppDbHelper;
import com.obnero.root.InstallManager;

public class SettingsLoadTask extends AsyncTask<Object, Integer, Void> {

    private Context context;
    private AppDbHelper database;

    public SettingsLoadTask(Context context) {
        this.context = context;
        database = AppDbHelper.getInstance(context);
    }

    @Override
    protected Void doInBackground(Object... params) {
        loadAppMaps();
        loadRoot();
        return null;
    }

    private void loadRoot() {
        if (AppShareApplication.root) {
            InstallManager manager = InstallManager.getInstance();
            // ready keeps the outcome of requestRoot; with root on and ready false, onPostExecute
            // shows get_root_fail.
            AppShareApplication.ready = manager.requestRoot();
        }
    }

    private void loadAppMaps() {
        // Types 1, 2 and 3 form the installed map ordered by time; type 6 feeds the receiver box,
        // type 5 the backups that BackupTask records, and type 4 the data apps ordered by
        // versionCode.
        AppShareApplication.installedApps = database.queryAppInfoMapByTypes("time", 0, "1", "2", "3");
        
        AppShareApplication.receiverBoxApps = database.queryAppInfoMapByTypes("time", 1, "6");
        AppShareApplication.backupApps = database.queryAppInfoMapByTypes("time", 1, "5");
        AppShareApplication.dataApps = database.queryAppInfoMapByTypes("versionCode", 0, "4");
        // Closed here, so loadRoot and onPostExecute run without the database open.
        database.closeDatabase();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (AppShareApplication.root && !AppShareApplication.ready) {
            ToastUtils.showMessageRes(context, R.string.get_root_fail);
        }
    }
}
