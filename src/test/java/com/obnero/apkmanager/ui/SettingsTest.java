/*
 * Opens the settings screen from the main menu before each test. The tests check that preference
 * changes reach AppShareApplication's static fields, and they walk the folder chooser for the
 * backup and receiver box paths. They also cover the status notification, the market and share
 * intents, the thanks and exit flows, and the preference listeners called directly. click taps a
 * preference and settles. handler registers an app with an ACTION_SEND activity in the shadow
 * package manager, so the share screens find targets.
 */
package com.obnero.apkmanager.ui;

import static com.obnero.apkmanager.ui.InstalledAppsTest.startedScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.obnero.apkmanager.AppShareApplication;
import com.obnero.apkmanager.Host;
import com.obnero.apkmanager.MainActivity;
import com.obnero.apkmanager.R;
import com.obnero.apkmanager.actions.NotificationHelper;
import com.obnero.apkmanager.parse.Logger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private Application app;
	private MainActivity main;
	private SettingActivity settings;

	@Before
	public void openSettings() throws Exception {
		app = RuntimeEnvironment.getApplication();
		main = (MainActivity) Host.launch();
		main.findViewById(R.id.btn_show_menu).performClick();
		settings = (SettingActivity) startedScreen();
	}

	private void click(PreferenceActivity screen, String key) throws Exception {
		screen.findPreference(key).performClick(screen.getPreferenceScreen());
		Host.settle();
	}

	@Test
	public void settingsHoldEveryKeyAndAChangeReachesTheApp() throws Exception {
		String[] keys = { "pin_to_notify", "hide_unlaunch_apps", "show_icons", "icon_auto_manage", "ignore_case",
				"backup_path", "delete_source_file", "receiver_box_path", "bluetooth_share_patch", "root",
				"root_install", "root_uninstall", "root_systemapp_uninstall", "give_good_rate", "ad2", "ad3",
				"send_apkshare_to_friend" };
		// Every key must be present with a non-empty title.
		for (String key : keys) {
			Preference pref = settings.findPreference(key);
			assertNotNull(key, pref);
			assertFalse(key, pref.getTitle().toString().isEmpty());
		}
		// One click flips each field from its starting value, as the asserts show: show_icons and
		// hide_unlaunch_apps end false, the others true.
		click(settings, "show_icons");
		assertFalse(AppShareApplication.showIcons);
		click(settings, "ignore_case");
		assertTrue(AppShareApplication.ignoreCase);
		click(settings, "hide_unlaunch_apps");
		assertFalse(AppShareApplication.hideUnlaunchApps);
		click(settings, "delete_source_file");
		assertTrue(AppShareApplication.deleteSourceFile);
		click(settings, "icon_auto_manage");
		assertTrue(AppShareApplication.iconAutoManage);
		click(settings, "bluetooth_share_patch");
		assertTrue(AppShareApplication.bluetoothSharePatch);
	}

	@Test
	public void backupPathIsPickedInTheFolderChooserStoredShownAndRescanned() throws Exception {
		// keep/old gives the chooser a folder to enter and a child inside it.
		new File(Host.SDCARD, "keep/old").mkdirs();
		SdcardApkActivity sd = (SdcardApkActivity) Host.openTab(main, 1);
		click(settings, "backup_path");
		Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
		// The chooser request carries "ApkShareBackup" under the same name; the chooser is then
		// built from that very intent.
		assertEquals("ApkShareBackup", request.getStringExtra("ApkShareBackup"));
		DirectoryChooserActivity chooser = Robolectric.buildActivity(DirectoryChooserActivity.class, request)
				.setup().get();
		ListView folders = (ListView) chooser.findViewById(R.id.directoryList);
		assertTrue(folders.getCount() > 0);
		int keep = 0;
		while (!"keep".equals(folders.getItemAtPosition(keep))) {
			keep++;
		}
		// Tapping keep enters it; position 0 inside is old, its only child, so the selection reads
		// keep/old.
		folders.performItemClick(null, keep, keep);
		folders.performItemClick(null, 0, 0);
		assertEquals(new File(Host.SDCARD, "keep/old").getPath(),
				((TextView) chooser.findViewById(R.id.txtvSelectedFolder)).getText().toString());
		// Going up selects keep again; confirm returns result code 1 and the folder with a
		// trailing slash.
		chooser.findViewById(R.id.btnNavUp).performClick();
		chooser.findViewById(R.id.btnConfirm).performClick();
		assertEquals(1, shadowOf(chooser).getResultCode());
		Intent picked = shadowOf(chooser).getResultIntent();
		String folder = new File(Host.SDCARD, "keep").getPath() + "/";
		assertEquals(folder, picked.getStringExtra("selected_dir"));

		// Handing the result to settings stores the path, shows it as the summary and marks it
		// dirty; the card tab's onResume clears the mark.
		shadowOf(settings).receiveResult(request, 1, picked);
		Host.settle();
		assertEquals(app.getString(R.string.s_backup_path_change_success), ShadowToast.getTextOfLatestToast());
		assertEquals(folder, settings.findPreference("backup_path").getSummary().toString());
		assertEquals(folder, AppShareApplication.backupPath);
		assertTrue(AppShareApplication.backupPathDirty);
		sd.onResume();
		assertFalse(AppShareApplication.backupPathDirty);

		// A folder that can't be made is refused and not stored.
		String unusable = Host.put("beta", "plain.apk").getPath() + "/sub/";
		shadowOf(settings).receiveResult(request, 1, new Intent().putExtra("selected_dir", unusable));
		Host.settle();
		assertEquals(app.getString(R.string.s_backup_path_change_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(folder, settings.findPreference("backup_path").getSummary().toString());
		assertEquals(folder, AppShareApplication.backupPath);

		// Cancelling the receiver box chooser finishes it with RESULT_CANCELED and no intent.
		click(settings, "receiver_box_path");
		Intent second = shadowOf(settings).getNextStartedActivityForResult().intent;
		DirectoryChooserActivity cancelled = Robolectric.buildActivity(DirectoryChooserActivity.class, second)
				.setup().get();
		cancelled.findViewById(R.id.btnCancel).performClick();
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		assertNull(shadowOf(cancelled).getResultIntent());
		String receiverBox = AppShareApplication.receiverBoxPath;
		// A path under a plain file is refused for the receiver box too, and its path is left as
		// it was.
		shadowOf(settings).receiveResult(second, 1, new Intent().putExtra("selected_dir", unusable));
		assertEquals(app.getString(R.string.s_receiver_box_path_change_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(receiverBox, AppShareApplication.receiverBoxPath);
	}

	@Test
	public void pinToNotifyPostsAndCancelsTheStatistics() throws Exception {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Each tap toggles pin_to_notify, posting then cancelling the status notification.
		click(settings, "pin_to_notify");
		assertNotNull(shadowOf(notifications).getNotification(NotificationHelper.STATUS_NOTIFICATION_ID));
		click(settings, "pin_to_notify");
		assertNull(shadowOf(notifications).getNotification(NotificationHelper.STATUS_NOTIFICATION_ID));
	}

	@Test
	public void rateOpensTheMarketPageAndTheMoreAppsEntriesCallTheAdStandIns() throws Exception {
		InstalledAppsTest.market(app);
		// Rating toasts good_rate_info and opens a market search for this package; ad2 and ad3
		// start nothing.
		click(settings, "give_good_rate");
		assertEquals(app.getString(R.string.good_rate_info), ShadowToast.getTextOfLatestToast());
		assertEquals("market://search?q=pname:" + app.getPackageName(),
				shadowOf(app).getNextStartedActivity().getDataString());
		click(settings, "ad2");
		click(settings, "ad3");
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** An app whose share screen runs in the named process. */
	private void handler(String pkg, String process, String type) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.processName = process;
		// The app's process name and a source path under /system/app make it look like a built-in
		// app to the share screen.
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = "/system/app/" + pkg + ".apk";
		shadowOf(app.getPackageManager()).installPackage(info);
		ActivityInfo share = shadowOf(app.getPackageManager())
				.addActivityIfNotPresent(new ComponentName(pkg, pkg + ".Share"));
		share.applicationInfo = info.applicationInfo;
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		try {
			filter.addDataType(type);
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new IllegalArgumentException(e);
		}
		// The filter is added under the share activity's own component name with the given MIME
		// type.
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, share.name), filter);
	}

	@Test
	public void shareWithAFriendSendsThisAppsApkByBluetoothEmailOrMessage() throws Exception {
		// Bluetooth accepts any type and email only application types.
		handler("com.android.bluetooth", "com.android.bluetooth", "*/*");
		handler("com.android.email", "com.android.email", "application/*");
		click(settings, "send_apkshare_to_friend");
		ShareToFriendActivity friend = (ShareToFriendActivity) startedScreen();

		click(friend, "send_apkshare_by_bluetooth");
		AlertDialog steps = ShadowAlertDialog.getLatestAlertDialog();
		// The bluetooth entry first shows a steps dialog; its positive button starts bluetooth for
		// a result, streaming this app's own apk path.
		steps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
		Intent bluetooth = shadowOf(friend).getNextStartedActivityForResult().intent;
		assertEquals("com.android.bluetooth", bluetooth.getComponent().getPackageName());
		assertEquals("file:///data/app/" + app.getPackageName() + ".apk",
				bluetooth.getParcelableExtra(Intent.EXTRA_STREAM).toString());

		click(friend, "send_apkshare_by_email");
		// Email goes straight to the email app with text starting "Try this app: "; messages go
		// through a chooser to smsto:.
		Intent email = shadowOf(app).getNextStartedActivity();
		assertEquals("com.android.email", email.getComponent().getPackageName());
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("Try this app: "));

		click(friend, "send_apkshare_by_mms");
		Intent message = InstalledAppsTest.chosen(shadowOf(app).getNextStartedActivity());
		assertEquals("smsto:", message.getDataString());
	}

	@Test
	public void thanksScreenOpensFromTheOptionsMenuAndChecksForTheLogFile() throws Exception {
		// With NPLOG.tag on the card, opening the thanks screen switches file logging on.
		new File(Host.SDCARD, "NPLOG.tag").createNewFile();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.m_thanks));
		ThanksActivity thanks = (ThanksActivity) startedScreen();
		assertTrue(thanks.findViewById(R.id.helpme).isShown());
		assertTrue(Logger.fileLogEnabled);
	}

	@Test
	public void exitAsksFirstCancelStaysRateOpensTheMarketAndOkCloses() throws Exception {
		InstalledAppsTest.market(app);
		// Back asks before leaving; the negative button keeps the screen open.
		main.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.settle();
		assertFalse(main.isFinishing());

		main.onOptionsItemSelected(new RoboMenuItem(R.id.m_exit));
		// The exit menu shows the same dialog; its neutral button opens the market page and leaves
		// the screen open.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Host.settle();
		assertEquals("market://search?q=pname:" + app.getPackageName(),
				shadowOf(app).getNextStartedActivity().getDataString());
		assertFalse(main.isFinishing());

		main.onBackPressed();
		// The positive button finishes the screen and unregisters TitleBarUpdateReceiver.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertTrue(main.isFinishing());
		assertFalse(shadowOf(app).getRegisteredReceivers().stream()
				.anyMatch(w -> w.broadcastReceiver.getClass().getSimpleName().equals("TitleBarUpdateReceiver")));
	}

	@Test
	public void pathChecksRefuseAFolderThatCantBeMade() throws Exception {
		Preference backup = settings.findPreference("backup_path");
		Preference box = settings.findPreference("receiver_box_path");
		File blocker = new File(Host.SDCARD, "plain-file");
		blocker.createNewFile();
		// onPreferenceChange returns false for a folder that can't be created under a plain file,
		// with the matching fail toast for each key.
		assertFalse(settings.onPreferenceChange(backup, blocker.getPath() + "/inside/"));
		assertEquals(app.getString(R.string.s_backup_path_change_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(settings.onPreferenceChange(box, blocker.getPath() + "/"));
		assertEquals(app.getString(R.string.s_receiver_box_path_change_fail), ShadowToast.getTextOfLatestToast());
		// A path with no trailing slash is accepted, and the folder is created before true is
		// returned.
		assertTrue(settings.onPreferenceChange(backup, new File(Host.SDCARD, "made/here").getPath()));
		assertTrue(new File(Host.SDCARD, "made/here").isDirectory());
		assertEquals(app.getString(R.string.s_backup_path_change_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void preferenceChangeRules() throws Exception {
		android.content.SharedPreferences preferences =
				android.preference.PreferenceManager.getDefaultSharedPreferences(app);
		AppShareApplication application = (AppShareApplication) app;
		// changed is cleared first, so the true read below comes from this write to
		// receiver_box_path.
		AppShareApplication.receiverBoxPathChanged = false;
		preferences.edit().putString("receiver_box_path", "/x/box/").commit();
		assertEquals("/x/box/", AppShareApplication.receiverBoxPath);
		assertTrue(AppShareApplication.receiverBoxPathChanged && AppShareApplication.receiverBoxPathDirty);

		preferences.edit().putBoolean("SHOW_ICONS", false).commit();
		// The listener is called by hand with the uppercase key, and showIcons ends false.
		application.onSharedPreferenceChanged(preferences, "SHOW_ICONS");
		assertFalse(AppShareApplication.showIcons);
		// Writing an unknown key must pass through the listener without throwing.
		preferences.edit().putBoolean("unknown", true).commit();

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A count written to preferences reaches installedCount; with pinning off, no status
		// notification is posted.
		preferences.edit().putInt(AppShareApplication.installedCountKey, 4).commit();
		assertEquals(4, AppShareApplication.installedCount);
		assertNull(shadowOf(notifications).getNotification(NotificationHelper.STATUS_NOTIFICATION_ID));

		// The sort order written under sdcardSortKey is what SortUtils returns for
		// "key_sdcard_sort".
		preferences.edit().putInt(AppShareApplication.sdcardSortKey, 6).commit();
		assertEquals(6, com.obnero.apkmanager.actions.SortUtils.getSortIndex("key_sdcard_sort"));
	}
}
