/*
 * Builds fixed folder paths once, when the class loads, from the external storage root. Each path
 * ends in a slash so callers can append file names directly, and the backup, receive box and cache
 * folders sit under apkshare.
 */
package com.obnero.apkmanager;

import android.os.Environment;

public class StoragePaths {
	public final static String rootPath;
	public final static String backupPath;
	public final static String receiveBoxPath;
	public final static String cachePath;
	public final static String bluetoothPath;
	static {
		rootPath = Environment.getExternalStorageDirectory() + "/";
		backupPath = Environment.getExternalStorageDirectory() + "/apkshare/backup/";
		receiveBoxPath = Environment.getExternalStorageDirectory() + "/apkshare/receivebox/";
		cachePath = Environment.getExternalStorageDirectory() + "/apkshare/cache/";
		bluetoothPath = Environment.getExternalStorageDirectory() + "/bluetooth/";
	}
}
