/*
 * Keeps one AppInfo's chosen flag in step with its checkbox: each change stores the new state,
 * reports the adapter's checked count to the adapter's listener when one is set, then redraws the
 * list. The count is read after the flag is stored, so it already includes this change.
 */
package com.obnero.apkmanager.ui;

import android.widget.CompoundButton;

import com.obnero.apkmanager.struct.AppInfo;

class AppCheckChangeListener implements CompoundButton.OnCheckedChangeListener {

    final AppListAdapter adapter;
    private final AppInfo appInfo;

    AppCheckChangeListener(AppListAdapter adapter, AppInfo appInfo) {
        this.adapter = adapter;
        this.appInfo = appInfo;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        appInfo.chosen = isChecked;
        if (adapter.listener != null) {
            adapter.listener.onCheckedCountChanged(isChecked, adapter.getCheckedCount());
        }
        adapter.notifyDataSetChanged();
    }

}
