/*
 * Empties the AppInfo table in the app database when the system locale changes and ignores every
 * other broadcast; any failure is only printed.
 */
package com.obnero.apkmanager.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.obnero.apkmanager.provider.AppDbHelper;
import com.obnero.apkmanager.struct.AppInfo;

public class LocaleChangeBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			final String action = intent.getAction();
			if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
				AppDbHelper dbh = AppDbHelper.getInstance(context);
				SQLiteDatabase db = dbh.getReadableDatabase();
				// The table is cleared through a readable database handle, and the helper is
				// closed right after.
				AppInfo.clearTable(db);
				dbh.closeDatabase();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
