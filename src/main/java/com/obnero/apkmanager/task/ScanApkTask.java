/*
 * Scans storage roots for APK files, records each new one in the local database, then reads the
 * matching rows back for display. For every root in turn, scanDirectory walks the tree and
 * parseAndSaveApk stores each APK not yet stored, then queryAppsByFilter selects that root's rows,
 * skipping paths already taken for an earlier root. Rows gather in appInfos and scannedPaths,
 * shared across roots, and onPostExecute appends them to the list adapter on the UI thread, sorts
 * by the order tied to sourcePath and calls the optional callback. Parsing also fills the backup
 * and receiver-box maps in AppShareApplication.
 */
package com.obnero.apkmanager.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.obnero.apkmanager.AppShareApplication;
import com.obnero.apkmanager.StoragePaths;
import com.obnero.apkmanager.actions.SortUtils;
import com.obnero.apkmanager.parse.PackageUtils;
import com.obnero.apkmanager.provider.AppDbHelper;
import com.obnero.apkmanager.struct.AppInfo;
import com.obnero.apkmanager.ui.AppListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ScanApkTask extends AsyncTask<Void, String, Void> {

    /**
     * Directory names skipped during the walk, compared exactly against the entry name.
     */
    private final String recycleBinName = "$RECYCLE.BIN"; //windows回收站
    private final String recyclerName = "RECYCLER"; //windows回收站 目录
    private final String volumeInfoName = "System Volume Information"; //系统数据
    private final String androidDirName = "Android"; //安卓系统数据存储目录

    private PackageManager packageManager;
    private String[] scanRoots = null;
    private Context context;
    private AppListAdapter adapter;
    private List<PackageInfo> packages = null;
    /**
     * Paths already queried for an earlier root; later roots read only paths not listed here.
     */
    private ArrayList<String> scannedPaths = new ArrayList<String>();
    /**
     * Rows read for all roots, kept until deliverResult hands them to the adapter.
     */
    private ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();
    private AppDbHelper dbHelper;
    private TaskCallback callback;

    /**
     * Picks the sort order used in deliverResult.
     */
    private String sourcePath;

    public ScanApkTask(Context context, AppListAdapter adapter, String[] scanRoots, String sourcePath) {
        this.context = context;
        this.adapter = adapter;
        this.scanRoots = scanRoots;
        dbHelper = AppDbHelper.getInstance(this.context);
        this.sourcePath = sourcePath;
        packageManager = context.getPackageManager();
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

   @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            for (int i = 0; i < scanRoots.length; i++) {
                // Scanning first means rows for APKs found under this root exist before the query
                // reads them back.
                scanDirectory(scanRoots[i], scanRoots[i]);
                queryAppsByFilter(scanRoots[i]);
                publishProgress(new String[]{ "refush" });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Closed once, after all roots, since every root's scan and query use the same helper.
            dbHelper.closeDatabase();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        deliverResult(v);
    }

    protected void deliverResult(Void v) {
        try {
            if (!isCancelled()) {

                if (appInfos != null && appInfos.size() != 0) {
                    adapter.getApps().addAll(appInfos);
                    adapter.notifyDataSetChanged();
                }
                // Sorting runs even when nothing was added, so existing adapter rows are reordered
                // too.
                SortUtils.sortApps(adapter, SortUtils.getSortIndex(sourcePath));

                if (callback != null) {
                    callback.onComplete(v);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * Builds the WHERE text from the root. rootPath excludes the backup, receiver box, /data/,
     * /system/ and /mnt/asec/ prefixes. backupPath or receiverBoxPath keeps only that prefix. Any
     * other root leaves the filter empty. With a second SD card, its path is handled like rootPath.
     */
    private void queryAppsByFilter(String sqlFilter) {
        StringBuffer filter = new StringBuffer();
        if (!isCancelled()) {
            if (AppShareApplication.hasSecondSdcard) {
                if (StoragePaths.rootPath.equals(sqlFilter) || AppShareApplication.secondSdcardPath.equals(sqlFilter)) {
                    filter.append("appPath not like '" + AppShareApplication.backupPath + "%'");
                    filter.append(" and ");
                    filter.append("appPath not like '" + AppShareApplication.receiverBoxPath + "%'");
                    filter.append(" and ");
                    filter.append("appPath not like '" + "/data/" + "%'");
                    filter.append(" and ");
                    filter.append("appPath not like '" + "/system/" + "%'");
                    filter.append(" and ");
                    filter.append("appPath not like '" + "/mnt/asec/" + "%'");
                } else if (AppShareApplication.backupPath.equals(sqlFilter)) {
                    filter.append("appPath like '" + AppShareApplication.backupPath + "%'");
                } else if (AppShareApplication.receiverBoxPath.equals(sqlFilter)) {
                    filter.append("appPath like '" + AppShareApplication.receiverBoxPath + "%'");
                }
            } else {
                if (StoragePaths.rootPath.equals(sqlFilter)) {
                    filter.append("appPath not like '" + AppShareApplication.backupPath + "%'");
                    filter.append(" and ");
                    filter.append("appPath not like '" + AppShareApplication.receiverBoxPath + "%'");
                    filter.append(" and ");
                    filter.append("appPath not like '" + "/data/" + "%'");
                    filter.append(" and ");
                    filter.append("appPath not like '" + "/system/" + "%'");
                    filter.append(" and ");
                    filter.append("appPath not like '" + "/mnt/asec/" + "%'");
                } else if (AppShareApplication.backupPath.equals(sqlFilter)) {
                    filter.append("appPath like '" + AppShareApplication.backupPath + "%'");
                } else if (AppShareApplication.receiverBoxPath.equals(sqlFilter)) {
                    filter.append("appPath like '" + AppShareApplication.receiverBoxPath + "%'");
                }
            }
            ArrayList<String> newAppPaths = dbHelper.getAllAppPaths();
            // Each root's rows are added to appInfos, so deliverResult sees those of every root.
            if (scannedPaths.size() != 0) {
                // E.g. the first root marks stored paths A and B; the second root's walk stores C,
                // so newAppPaths becomes [C] and only C is read, still limited by that root's
                // filter.
                newAppPaths.removeAll(scannedPaths);
                if (newAppPaths != null && newAppPaths.size() != 0) {
                    scannedPaths.addAll(newAppPaths);
                    // The clause is built from the count of new paths alone; their values are
                    // passed separately as pathArray, in the same order.
                    String pathStr = AppDbHelper.buildPathInClause(newAppPaths.size());
                    filter.trimToSize();
                    if (!TextUtils.isEmpty(pathStr)) {
                        // For a root matching none of the known paths the filter is empty, so the
                        // path clause stands alone with no leading and.
                        if (filter.length() != 0) {
                            filter.append(" and ");
                        }
                        filter.append(pathStr);
                    }
                    String[] pathArray = newAppPaths.toArray(new String[0]);
                    // Newest files first, and for equal times the higher version code first.
                    appInfos.addAll(dbHelper.queryAppInfos(filter.toString(), pathArray, "time desc , versionCode desc"));
                }
            } else {
                if (newAppPaths != null && newAppPaths.size() != 0) {
                    scannedPaths.addAll(newAppPaths);
                }
                appInfos.addAll(dbHelper.queryAppInfos(filter.toString(), null, "time desc , versionCode desc"));
            }
        }
    }

    /**
     * Recursive walk. scanRoot stays fixed so depth is always measured from the scan root.
     * listFiles returns null for non-directories or unreadable ones.
     */
    public void scanDirectory(String scanRoot, String path) {
        File file = new File(path);
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            String fileName = f.getName();
            String absolutePath = f.getAbsolutePath();

            // Depth is the number of path segments below scanRoot: for root /sdcard,
            // /sdcard/a/b/c/d/e/x.apk gives a/b/c/d/e/x.apk, six segments, which stops the walk
            // here.
            String substring = absolutePath.substring(scanRoot.length() + 1);
            String[] split = substring.split("/");
            int level = split == null ? 0 : split.length;
            if (level >= 6) { //扫描层次超过
                // Every entry in one directory has the same depth, so returning on the first skips
                // the whole directory.
                return;
            }

            // Hidden or dot-named directories and the four names above are not entered; other
            // entries are kept only if the name ends in .apk, compared case-insensitively.
            if (files[i].isDirectory() && !f.isHidden()) {
                if (!f.getName().startsWith(".")) {
                    if (!recycleBinName.equals(fileName) && !recyclerName.equals(fileName) &&
                            !volumeInfoName.equals(fileName) && !androidDirName.equals(fileName)) {
                        scanDirectory(scanRoot, absolutePath);
                    }
                }
            } else if (files[i].getName().toLowerCase(Locale.getDefault()).endsWith(".apk")) {
                // Only paths not already stored are parsed.
                if (!dbHelper.hasAppPath(files[i].getPath())) {
                    parseAndSaveApk(context, files[i].getPath());
                }
            }
        }
    }

    public void parseAndSaveApk(Context context, String path) {
        try {
            // On a null result nothing is stored for this file.
            PackageInfo packageInfo = PackageUtils.queryArchiveInfo(packageManager, path);
            if (packageInfo == null) {
                return;
            }
            File apkFile = new File(path);
            AppInfo appInfo = new AppInfo();
            // Stored as they are: AppDbHelper binds the values, so quotes need no doubling.
            appInfo.appName = PackageUtils.getAppLabel(context, packageInfo, apkFile);
            appInfo.appPath = path;
            appInfo.packageName = packageInfo.packageName;
            appInfo.versionCode = packageInfo.versionCode;
            appInfo.versionName = packageInfo.versionName;
            appInfo.memory = apkFile.length();
            appInfo.canLaunch = 1;
            appInfo.createTime = apkFile.lastModified();
            // 判断是否在指定的备份目录下
            if (appInfo.appPath.startsWith(AppShareApplication.backupPath)) {
                appInfo.type = 5;
                // Backup entries are keyed by getKey, receiver-box entries below by packageName.
                AppShareApplication.backupApps.put(appInfo.getKey(), appInfo);
            } else {
                appInfo.type = 4;
            }
            // 判断是否在指定的接收箱路径下
            if (appInfo.appPath.startsWith(AppShareApplication.receiverBoxPath)) {
                appInfo.type = 6;
                AppShareApplication.receiverBoxApps.put(appInfo.packageName, appInfo);
            }
            // Deleting by path first leaves one row per file; the walk only reaches here for paths
            // not stored yet.
            dbHelper.deleteByPath(appInfo.appPath);
            dbHelper.insertAppInfo(appInfo);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
