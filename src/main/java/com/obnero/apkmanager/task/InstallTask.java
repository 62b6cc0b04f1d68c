/*
 * Applies one package change to the app's shared state in the background, then announces it. For
 * operation 1 the package's info is loaded, cached in installedApps and its database row replaced;
 * for operation 2 the cached entry and rows are removed. onPostExecute then sends a matching
 * broadcast on the UI thread. Any other operation code changes no cache or row and sends nothing.
 */
package com.obnero.apkmanager.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.obnero.apkmanager.AppShareApplication;
import com.obnero.apkmanager.actions.AppInfoLoader;
import com.obnero.apkmanager.provider.AppDbHelper;
import com.obnero.apkmanager.struct.AppInfo;
import com.obnero.apkmanager.parse.InstallLocationHelper;

import java.io.Serializable;

/**
 * 应用程序安装/卸载任务
 * <p>
 * 安装后保存到本地数据库并刷新缓存，卸载后删除记录，最后发送广播
 */
public class InstallTask extends AsyncTask<Void, Void, Void> {
    private Context context;
    private AppDbHelper dbHelper;
    private String packageName = null;
    private int operation = -1;
    /**
     * Set in the background and read later by broadcastResult; stays null if loading threw.
     */
    private AppInfo appInfo = null;
    private InstallLocationHelper installLocationHelper;

    public InstallTask(Context context, String packageName, int operation) {
        this.context = context;
        this.packageName = packageName;
        this.operation = operation;
        installLocationHelper = new InstallLocationHelper();
        // Runs on the constructing thread, so the location data is ready before loadAppInfo uses
        // it in the background.
        installLocationHelper.updateInstallLocation();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return runInBackground(voids);
    }

    @Override
    protected void onPostExecute(Void v) {
        broadcastResult(v);
    }

    protected Void runInBackground(Void... voids) {
        try {
            dbHelper = AppDbHelper.getInstance(context);

            // Loaded for both operations; if this throws, the catch below skips both branches, so
            // even an uninstall leaves the cache and rows untouched.
            appInfo = AppInfoLoader.loadAppInfo(context, packageName, installLocationHelper);
            if (operation == 1) {
                AppShareApplication.installedApps.put(appInfo.packageName, appInfo);

                // Deleting by path first keeps one row per APK path when the same file is reported
                // again.
                dbHelper.deleteByPath(appInfo.appPath);
                dbHelper.insertAppInfo(appInfo);
            } else if (operation == 2) {
                AppShareApplication.installedApps.remove(packageName);

                dbHelper.deleteByPackage(packageName);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void broadcastResult(Void v) {
        if (!isCancelled()) {
            if (operation == 1) {
                Intent intent = new Intent("com.obnero.apkmanager.ACTION_INSTALL_APP");
                intent.putExtra("com.obnero.apkmanager.KEY_NP_INSTALL_APP", (Serializable) appInfo);
                context.sendBroadcast(intent);
            } else if (operation == 2) {
                Intent intent = new Intent("com.obnero.apkmanager.ACTION_UNINSTALL_APP");
                intent.putExtra("com.obnero.apkmanager.KEY_NP_UNINSTALL_APP", packageName);
                context.sendBroadcast(intent);
            }
        }
    }
}
