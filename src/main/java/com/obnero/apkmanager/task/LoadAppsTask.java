/*
 * Loads the launchable apps stored in the local database on a background thread, appends them to
 * the grid adapter on the UI thread, then calls the optional callback. The database is closed in
 * doInBackground whether the query worked or not.
 */
package com.obnero.apkmanager.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import com.obnero.apkmanager.provider.AppDbHelper;
import com.obnero.apkmanager.struct.AppInfo;
import com.obnero.apkmanager.ui.AppGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class LoadAppsTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private TaskCallback callback;
    AppGridAdapter adapter;
    List<PackageInfo> packages = null;
    ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
    private AppDbHelper dbHelper;

    public LoadAppsTask(Context context, AppGridAdapter adapter, String sourcePath) {
        this.context = context;
        this.adapter = adapter;
        dbHelper = AppDbHelper.getInstance(this.context);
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
            // If the query throws, apps keeps its initial empty list, so deliverResult adds
            // nothing but still calls the callback.
            apps = dbHelper.queryLaunchableApps();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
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
                if (apps != null) {
                    // Appends rather than replaces, so rows already in the adapter are kept.
                    adapter.getApps().addAll(apps);
                    adapter.notifyDataSetChanged();
                }
                if (callback != null) {
                    callback.onComplete(v);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
