/*
 * Keeps the app's settings, counters and loaded app lists in static fields that other classes read
 * and write directly, and keeps those settings in step with SharedPreferences. onCreate starts, in
 * order, the second-sdcard check, image loader setup, preference load, an optional bluetooth
 * folder watch and the background settings scan. onSharedPreferenceChanged maps each changed key
 * to its field. It raises the changed and dirty flags for the two path keys, starts or stops the
 * bluetooth watcher, and refreshes the stats notification for counter keys while pinned.
 * onTerminate unregisters the listener, stops the watcher and clears the image memory cache.
 */
package com.obnero.apkmanager;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.obnero.apkmanager.actions.NotificationHelper;
import com.obnero.apkmanager.struct.AppInfo;
import com.obnero.apkmanager.task.RenameTask;
import com.obnero.apkmanager.task.SettingsLoadTask;
import com.obnero.apkmanager.ui.PathWatcher;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class AppShareApplication extends Application
		implements SharedPreferences.OnSharedPreferenceChangeListener {

	public static boolean firstRun = true;
	public static boolean hasSecondSdcard = false;
	public static String secondSdcardPath = "/**SAMPLEWORKSHOP**/";

	/**
	 * Both flags go to true together whenever backup_path changes; nothing in this class sets them
	 * back to false.
	 */
	public static boolean backupPathChanged = false;
	public static boolean backupPathDirty = false;

	public static boolean receiverBoxPathChanged = false;
	public static boolean receiverBoxPathDirty = false;

	/**
	 * These start from the StoragePaths defaults and are replaced whenever the matching path
	 * preference changes.
	 */
	public static String backupPath = StoragePaths.backupPath;
	public static String receiverBoxPath = StoragePaths.receiveBoxPath;

	public static boolean pinToNotify = false;
	public static boolean hideUnlaunchApps = true;
	public static boolean showIcons = true;
	public static boolean iconAutoManage = false;
    public static boolean deleteSourceFile = false;
    public static boolean ignoreCase = false;
    public static boolean bluetoothSharePatch = false;
    public static boolean root = false;
    public static boolean rootInstall = false;
    public static boolean rootUninstall = false;
    public static boolean rootSystemAppUninstall = false;

	/**
	 * Preference keys for each list's sort order; onSharedPreferenceChanged matches them ignoring
	 * case and reads each with a fallback of 2, the same as the starting values below.
	 */
	public static String backupSortKey = "KEY_BACKUP_SORT";
	public static String sdcardSortKey = "KEY_SDCARD_SORT";
	public static String systemSortKey = "KEY_SYSTEM_SORT";
	public static String dataSortKey = "KEY_DATA_SORT";
	public static String receiverBoxSortKey = "KEY_RECEIVER_BOX_SORT";

	public static int backupSortOrder = 2;
	public static int sdcardSortOrder = 2;
	public static int systemSortOrder = 2;
	public static int dataSortOrder = 2;
	public static int receiverBoxSortOrder = 2;

	public static String currentTabKey = "KEY_CURRENT_TAB";
	public static int currentTab = 0;

	/**
	 * Keys of the action counters; when any of these changes and pinToNotify is true, the stats
	 * notification is shown again.
	 */
	public static String installedCountKey = "KEY_HONOUR_INSTALLED_COUNT";
	public static String uninstalledCountKey = "KEY_HONOUR_UNINSTALLED_COUNT";
	public static String deletedCountKey = "KEY_HONOUR_DELETEED_COUNT";
	public static String backupedCountKey = "KEY_HONOUR_BACKUPED_COUNT";

	public static int installedCount = 0;
	public static int uninstalledCount = 0;
	public static int deletedCount = 0;
    public static int backupedCount = 0;

	public static boolean ready = false;

	public static HashMap<String, AppInfo> installedApps = 
			new HashMap<String, AppInfo>();
	public static HashMap<String, AppInfo> backupApps =
			new HashMap<String, AppInfo>();
	public static HashMap<String, AppInfo> receiverBoxApps =
			new HashMap<String, AppInfo>();
    public static HashMap<String, AppInfo> dataApps = 
            new HashMap<String, AppInfo>();

	SharedPreferences preferences;

	private Context appContext;

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();

		checkSecondSdcard(appContext);
		initImageLoader(appContext);
		loadPreferences(appContext);
		// Acts only if the saved bluetooth_share_patch setting is on. Enabling it later is handled
		// in onSharedPreferenceChanged.
		startBluetoothWatch();
		// The background scan is started last, after every other startup task has been started.
		startBackgroundScan(appContext);
	}

    private void startBackgroundScan(Context context) {
        new SettingsLoadTask(context).execute();
    }

	/**
	 * Reads the stored setting directly rather than the static bluetoothSharePatch field, so the
	 * result does not rest on whether the preference load started just before has filled that
	 * field.
	 */
	private void startBluetoothWatch() {
        if (PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("bluetooth_share_patch", false)) {
            // RenameTask runs once before the watcher starts on the bluetooth folder.
            new RenameTask().execute();
            receiverWatcher = new PathWatcher(StoragePaths.bluetoothPath);
            receiverWatcher.startWatching();
        }
	}

	private void checkSecondSdcard(Context context) {
		new SdCardCheckTask(this, context).execute();
	}

    private void loadPreferences(Context context) {
        new PreferenceLoadTask(this, context).execute();
    }

	@Override
	public void onTerminate() {
		super.onTerminate();
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		// The watcher exists only if the bluetooth patch was turned on, hence the null check.
		if (receiverWatcher != null) {
			receiverWatcher.stopWatching();
		}
		ImageLoader.getInstance().clearMemoryCache();
	}
	
	/**
	 * Null until the bluetooth patch is on at startup or turned on later; the off branch and
	 * onTerminate stop it only when it is set.
	 */
	private PathWatcher receiverWatcher;

	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		// Keys are matched ignoring case, so BACKUP_PATH also matches. Each branch reads with its
		// own fallback: for example hide_unlaunch_apps, show_icons and icon_auto_manage fall back
		// to true, and the other booleans fall back to false.
		if (key.equalsIgnoreCase("backup_path")) {
            // A missing value falls back to the StoragePaths default.
            backupPath = sharedPreferences.getString(key,
                    StoragePaths.backupPath);
			backupPathChanged = true;
			backupPathDirty = true;
		} else if (key.equalsIgnoreCase("receiver_box_path")) {
            receiverBoxPath = sharedPreferences.getString(key,
                    StoragePaths.receiveBoxPath);
            receiverBoxPathChanged = true;
            receiverBoxPathDirty = true;
		} else if (key.equalsIgnoreCase("delete_source_file")) {
		    deleteSourceFile = sharedPreferences.getBoolean(key, false);
		} else if (key.equalsIgnoreCase("pin_to_notify")) {
            pinToNotify = sharedPreferences.getBoolean(key, false);
		} else if (key.equalsIgnoreCase("hide_unlaunch_apps")) {
		    hideUnlaunchApps = sharedPreferences.getBoolean(key, true);
		} else if (key.equalsIgnoreCase("show_icons")) {
		    showIcons = sharedPreferences.getBoolean(key, true);
		} else if (key.equalsIgnoreCase("icon_auto_manage")) {
		    iconAutoManage = sharedPreferences.getBoolean(key, true);
		} else if (key.equalsIgnoreCase(AppShareApplication.backupSortKey)) {
		    backupSortOrder = sharedPreferences.getInt(backupSortKey, 2);
		} else if (key.equalsIgnoreCase(AppShareApplication.sdcardSortKey)) {
		    sdcardSortOrder = sharedPreferences.getInt(sdcardSortKey, 2);
		} else if (key.equalsIgnoreCase(AppShareApplication.systemSortKey)) {
		    systemSortOrder = sharedPreferences.getInt(systemSortKey, 2);
		} else if (key.equalsIgnoreCase(AppShareApplication.dataSortKey)) {
	        dataSortOrder = sharedPreferences.getInt(dataSortKey, 2);
		} else if (key.equalsIgnoreCase(AppShareApplication.currentTabKey)) {
		    currentTab = sharedPreferences.getInt(currentTabKey, 0);
		} else if (key.equalsIgnoreCase(AppShareApplication.receiverBoxSortKey)) {
		    receiverBoxSortOrder = sharedPreferences.
		            getInt(receiverBoxSortKey, 2);
		} else if (key.equalsIgnoreCase("ignore_case")) {
		    ignoreCase = sharedPreferences.getBoolean(key, false);
		} else if (key.equalsIgnoreCase("bluetooth_share_patch")) {
		    bluetoothSharePatch = sharedPreferences.getBoolean(key, false);
		    // Turning it on starts a new watcher on the bluetooth folder; turning it off stops the
		    // current watcher if there is one.
		    if (bluetoothSharePatch) {
		        receiverWatcher = new PathWatcher(StoragePaths.bluetoothPath);
		        receiverWatcher.startWatching();
		    } else {
		        if (receiverWatcher != null) {
		            receiverWatcher.stopWatching();
		        }
		    }
		} else if (key.equalsIgnoreCase("root")) {
		    root = sharedPreferences.getBoolean(key, false);
		} else if (key.equalsIgnoreCase("root_install")) {
		    rootInstall = sharedPreferences.getBoolean(key, false);
		} else if (key.equalsIgnoreCase("root_uninstall")) {
		    rootUninstall = sharedPreferences.getBoolean(key, false);
		} else if (key.equalsIgnoreCase("root_systemapp_uninstall")) {
		    rootSystemAppUninstall = sharedPreferences.getBoolean(key, false);
		} else if (key.equalsIgnoreCase(installedCountKey)) {
		    installedCount = sharedPreferences.getInt(key, 0);
		    if (pinToNotify) {
		        NotificationHelper.showStatsNotification(this);
		    }
	    } else if (key.equalsIgnoreCase(uninstalledCountKey)) {
		    uninstalledCount = sharedPreferences.getInt(key, 0);
		    if (pinToNotify) {
	            NotificationHelper.showStatsNotification(this);
	        }
		} else if (key.equalsIgnoreCase(deletedCountKey)) {
		    deletedCount = sharedPreferences.getInt(key, 0);
		    if (pinToNotify) {
	            NotificationHelper.showStatsNotification(this);
	        }
		} else if (key.equalsIgnoreCase(backupedCountKey)) {
		    backupedCount = sharedPreferences.getInt(key, 0);
		    if (pinToNotify) {
	            NotificationHelper.showStatsNotification(this);
	        }
		}
	}

	/**
	 * Static so it can be called without an application instance; the setup itself is done by
	 * ImageLoaderInitTask.
	 */
	public static void initImageLoader(Context context) {
        new ImageLoaderInitTask(context).execute();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Dropping the image loader's in-memory cache frees memory when the system runs low.
		ImageLoader.getInstance().clearMemoryCache();
	}

}
