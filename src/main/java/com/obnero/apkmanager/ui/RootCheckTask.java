/*
 * Requests root on a worker thread and stores the outcome in the shared static
 * AppShareApplication.ready flag. Back on the main thread, a failure shows a toast and unchecks
 * the settings screen's root preference, so the switch does not stay on after the request fails.
 */
package com.obnero.apkmanager.ui;

import android.os.AsyncTask;

import com.obnero.apkmanager.AppShareApplication;
import com.obnero.apkmanager.R;
import com.obnero.apkmanager.parse.ToastUtils;
import com.obnero.root.InstallManager;

class RootCheckTask extends AsyncTask<Void, Void, Void> {

    final SettingActivity activity;

    RootCheckTask(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        AppShareApplication.ready = InstallManager.getInstance().requestRoot();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (!AppShareApplication.ready) {
            ToastUtils.showMessageRes(activity, R.string.get_root_fail);
            activity.rootPref.setChecked(false);
        }
        super.onPostExecute(result);
    }

}
