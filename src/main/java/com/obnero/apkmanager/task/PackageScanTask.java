/*
 * Loads the apps whose path starts with one prefix from the app database into a list adapter,
 * first syncing the database with the package manager. doInBackground gets the installed packages,
 * and when the number of external-app rows differs from their count, adds a row and an
 * installedApps entry for each package whose source path is not stored yet. It then queries rows
 * under the prefix, newest first, and may drop apps that cannot be launched from the system
 * prefix. onPostExecute appends the results to the adapter, sorts by the index for filterName and
 * calls the listener.
 */
package com.obnero.apkmanager.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.obnero.apkmanager.AppShareApplication;
import com.obnero.apkmanager.actions.AppInfoLoader;
import com.obnero.apkmanager.actions.SortUtils;
import com.obnero.apkmanager.parse.InstallLocationHelper;
import com.obnero.apkmanager.provider.AppDbHelper;
import com.obnero.apkmanager.struct.AppInfo;
import com.obnero.apkmanager.ui.AppListAdapter;

import java.util.ArrayList;
import java.util.List;

public class PackageScanTask extends AsyncTask<Void, Void, Void> {

    private Context context = null;
    private AppDbHelper database;
    private InstallLocationHelper helper;
    private AppListAdapter adapter;
    private TaskCallback listener;
    private String path = null;
    private List<PackageInfo> packages = null;
    private PackageManager packageManager;
    /**
     * Paths already seen by this task; when non-empty, those paths are excluded and the rest are
     * matched through an IN clause.
     */
    private ArrayList<String> knownPaths = new ArrayList<String>();
    private ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();
    private String filterName;

    /**
     * path is used as a LIKE prefix in the query, and filter picks the sort order applied in
     * onPostExecute.
     */
    public PackageScanTask(Context context, AppListAdapter adapter, String path, String filter) {
        this.context = context;
        this.adapter = adapter;
        this.path = path;
        this.filterName = filter;
        database = AppDbHelper.getInstance(context);
        helper = new InstallLocationHelper();
        helper.updateInstallLocation();
    }

    public void setListener(TaskCallback listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            packages = new ArrayList<PackageInfo>();
            packageManager = context.getPackageManager();
            packages = packageManager.getInstalledPackages(PackageManager.GET_META_DATA);
            // The rescan runs only when the counts differ, so 120 installed packages against 118
            // stored rows triggers it and equal counts skip it.
            if (database.countExternalApps() != packages.size()) {
                scanNewPackages();
            }
            queryInstalledApps();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the database is released even when the scan or query throws.
            database.closeDatabase();
        }
        return null;
    }

    private void scanNewPackages() {
        for (int i = 0; i < packages.size(); i++) {
            ApplicationInfo applicationInfo = packages.get(i).applicationInfo;
            // Packages whose source path is already stored are skipped, so only new paths are
            // loaded and inserted.
            if (!database.hasAppPath(applicationInfo.publicSourceDir)) {
                AppInfo info = AppInfoLoader.loadAppInfo(packageManager, applicationInfo.packageName, helper);
                AppShareApplication.installedApps.put(info.packageName, info);
                database.insertAppInfo(info);
            }
        }
    }

    private void queryInstalledApps() {
        ArrayList<String> paths = database.getAllAppPaths();
        StringBuffer selection = new StringBuffer();
        // For path "/data/app/" this gives "appPath like '/data/app/%'", and the branch below adds
        // "or appPath like '/mnt/asec/%'".
        selection.append("appPath like '" + path + "%'");
        if (path.startsWith("/data/")) {
            selection.append(" or appPath like '/mnt/asec/%'");
        }
        // Returning here leaves appInfos as the empty list it started with, so nothing is added to
        // the adapter.
        if (isCancelled()) {
            return;
        }
        if (knownPaths.size() != 0) {
            // The new paths become bind arguments, and buildPathInClause is given their count so
            // each one gets a placeholder.
            paths.removeAll(knownPaths);
            knownPaths.addAll(paths);
            String inClause = AppDbHelper.buildPathInClause(paths.size());
            selection.trimToSize();
            if (!TextUtils.isEmpty(inClause)) {
                if (selection.length() != 0) {
                    selection.append(" and ");
                }
                selection.append(inClause);
            }
            String[] selectionArgs = paths.toArray(new String[0]);
            appInfos = database.queryAppInfosWithSelection(selection.toString(), selectionArgs,
                    "time desc , versionCode desc");
        } else {
            // The first pass just records every stored path and queries by prefix alone, with no
            // arguments.
            if (paths != null && paths.size() != 0) {
                knownPaths.addAll(paths);
            }
            appInfos = database.queryAppInfosWithSelection(selection.toString(), null,
                    "time desc , versionCode desc");
        }
        // Only for a "/system/" prefix, and only when the setting is on, rows with canLaunch 0 are
        // dropped.
        if (AppShareApplication.hideUnlaunchApps && path.startsWith("/system/")) {
            ArrayList<AppInfo> launchables = new ArrayList<AppInfo>();
            for (int i = 0; i < appInfos.size(); i++) {
                AppInfo info = appInfos.get(i);
                if (info.canLaunch != 0) {
                    launchables.add(info);
                }
            }
            appInfos = launchables;
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        try {
            if (appInfos != null && appInfos.size() != 0) {
                // Results are appended to whatever the adapter already holds rather than replacing
                // it.
                adapter.getApps().addAll(appInfos);
                adapter.notifyDataSetChanged();
            }
            if (isCancelled()) {
                return;
            }
            SortUtils.sortApps(adapter, SortUtils.getSortIndex(this.filterName));
            // The listener receives the null result of doInBackground.
            if (listener != null) {
                listener.onComplete(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
