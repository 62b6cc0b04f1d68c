/*
 * Exercises the installed-app screens end to end. These are the Apps tab of user apps and the
 * system-app screen behind its header, plus the per-row action menu and choosing and sorting
 * through the drawer. They also cover the receiver that follows package broadcasts, the content
 * provider and the pinned statistics notification. Every test starts from four installed packages
 * and a launched MainActivity. The static helpers read rows from list adapters, tap drawer and
 * dialog items, and start the screen requested last; EmailTest reuses them. Rows are matched
 * through the AppInfo each row keeps as the tag of its name view.
 */
package com.obnero.apkmanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obnero.apkmanager.AppShareApplication;
import com.obnero.apkmanager.Host;
import com.obnero.apkmanager.MainActivity;
import com.obnero.apkmanager.R;
import com.obnero.apkmanager.provider.AppDbHelper;
import com.obnero.apkmanager.struct.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstalledAppsTest {
	private Application app;
	private MainActivity main;

	@Before
	public void installAndStart() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Host.install("alpha", Host.DATA_APPS, true);
		Host.install("beta", Host.DATA_APPS, true);
		Host.install("sys", Host.SYSTEM_APPS, true);
		// The false flag makes this a system app that the system screen leaves out while
		// hideUnlaunchApps is on, as the system-app test shows.
		Host.install("hidden", Host.SYSTEM_APPS, false);
		main = (MainActivity) Host.launch();
	}

	static List<AppInfo> rows(ListView list) {
		Object adapter = list.getAdapter();
		// The Apps list has a header view, so ListView wraps the adapter; unwrapping reaches the
		// AppListAdapter and the very AppInfo objects the rows show, so changing chosen on them
		// changes the screen's state.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return ((AppListAdapter) adapter).getApps();
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (AppInfo info : rows(list)) {
			names.add(info.appName);
		}
		return names;
	}

	/** Starts the screen the app asked for last. */
	static Activity startedScreen() throws Exception {
		// getNextStartedActivity consumes the intent, so each call sees the next request. The
		// class is loaded by the component's name and built with that same intent, so the new
		// screen reads the extras it was sent.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		Host.settle();
		return screen;
	}

	@Test
	public void appsTabStoresAndListsTheUserAppsUnderAHeaderThatOpensTheSystemApps() throws Exception {
		DataApkActivity apps = (DataApkActivity) Host.openTab(main, 0);

		List<AppInfo> stored = AppDbHelper.getInstance(app).queryAppInfos("appPackage = ?",
				new String[] { "com.example.alpha" }, null);
		assertEquals(1, stored.size());
		// Type 1 is what the tab stores for an installed user app; the version fields come from
		// the alpha fixture.
		assertEquals(1, stored.get(0).type);
		assertEquals("1.2", stored.get(0).versionName);
		assertEquals(3, stored.get(0).versionCode);
		assertTrue(names(apps.listView).containsAll(List.of("Alpha", "Beta")));
		// Sys and Hidden are system apps, so the tab's adapter holds the two user apps only.
		assertEquals(2, rows(apps.listView).size());

		// Child 0 is the header. Its count is 1 because, of the two system apps, only Sys is shown
		// on the system screen by default.
		TextView header = (TextView) apps.listView.getChildAt(0).findViewById(R.id.version);
		assertEquals("System apps: 1", header.getText().toString());
		android.view.View row = apps.listView.getChildAt(1);
		AppInfo shown = (AppInfo) row.findViewById(R.id.name).getTag();
		assertEquals("V" + shown.versionName, ((TextView) row.findViewById(R.id.version)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.size)).getText().toString().endsWith("B"));
		// The install time is shown as a four-digit year, month and day joined by hyphens.
		assertTrue(((TextView) row.findViewById(R.id.time)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d"));

		apps.listView.getChildAt(0).performClick();
		assertTrue(startedScreen() instanceof SystemApkActivity);
	}

	@Test
	public void systemAppsListsThePackagesUnderSystemAndHidesTheUnlaunchableOnes() throws Exception {
		DataApkActivity apps = (DataApkActivity) Host.openTab(main, 0);
		apps.listView.getChildAt(0).performClick();
		SystemApkActivity system = (SystemApkActivity) startedScreen();
		ListView list = (ListView) system.findViewById(R.id.local_app_list);
		assertEquals(List.of("Sys"), names(list));

		// The flag is static and read when a screen builds its list, so only a newly built screen
		// shows the unlaunchable app too.
		AppShareApplication.hideUnlaunchApps = false;
		SystemApkActivity all = Robolectric.buildActivity(SystemApkActivity.class).setup().get();
		Host.settle();
		assertTrue(names((ListView) all.findViewById(R.id.local_app_list)).containsAll(List.of("Sys", "Hidden")));
	}

	/** Opens the row menu of the app named name and taps item which. */
	private AppInfo tapMenuItem(DataApkActivity apps, String name, int which) throws Exception {
		// Starts at 1 to skip the header; only children currently laid out are searched, and a
		// missing name fails the test.
		for (int i = 1; i < apps.listView.getChildCount(); i++) {
			android.view.View row = apps.listView.getChildAt(i);
			AppInfo info = (AppInfo) row.findViewById(R.id.name).getTag();
			if (info != null && info.appName.equals(name)) {
				// A row click opens the action dialog, whose item which is then clicked and its
				// work settled.
				apps.listView.performItemClick(row, i, i);
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
				Host.settle();
				return info;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	static Intent chosen(Intent chooser) {
		// Share actions wrap their intent in a chooser; this checks the wrapper and returns the
		// intent inside it.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void rowMenuRunsEachOfItsActionsOnTheApp() throws Exception {
		// Without a package at the market app's name, the market actions would find nothing to
		// open.
		market(app);
		DataApkActivity apps = (DataApkActivity) Host.openTab(main, 0);

		tapMenuItem(apps, "Alpha", 0);
		// Item 0 launches the app's own main activity.
		assertEquals("com.example.alpha.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// Item 1 asks whether to back up first. Its positive button uninstalls at once through
		// UnInstallActivity, which then starts ACTION_DELETE for the package and counts one
		// uninstall.
		tapMenuItem(apps, "Alpha", 1);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
		Activity uninstall = startedScreen();
		assertTrue(uninstall instanceof UnInstallActivity);
		Intent delete = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.example.alpha", delete.getDataString());
		assertEquals(1, AppShareApplication.uninstalledCount);

		// Backup, then uninstall: the uninstall waits until the copy is made.
		File backup = new File(AppShareApplication.backupPath, "Alpha_1.2.apk");
		tapMenuItem(apps, "Alpha", 1);
		// Null shows the negative button starts nothing until the queued background copy has run.
		// Once it has, the copy exists and the uninstall screen follows.
		assertNull(startedBeforeBackgroundWork(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE)));
		assertTrue(backup.isFile());
		assertTrue(startedScreen() instanceof UnInstallActivity);
		// Consumes the delete intent that UnInstallActivity starts, so later checks see only new
		// intents.
		shadowOf(app).getNextStartedActivity();

		// Counts the logged event before the backup, so the check below sees exactly one new entry
		// whatever earlier actions logged.
		int logged = java.util.Collections.frequency(com.b.a.b_2.events, "UMENG_EVENT_BUCKUP");
		tapMenuItem(apps, "Alpha", 2);
		assertEquals(logged + 1, java.util.Collections.frequency(com.b.a.b_2.events, "UMENG_EVENT_BUCKUP"));
		assertTrue(backup.isFile());
		List<AppInfo> copies = AppDbHelper.getInstance(app).queryAppInfos("appPath = ?",
				new String[] { backup.getPath() }, null);
		assertEquals(1, copies.size());
		// Item 2's copy is recorded in the table with type 5, as the scan records backup-folder
		// files, and a broadcast carries its AppInfo.
		assertEquals(5, copies.get(0).type);
		assertEquals(1, AppShareApplication.backupedCount);
		assertEquals(backup.getPath(), ((AppInfo) shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> i.hasExtra("backupApp")).findFirst().get().getSerializableExtra("backupApp")).appPath);

		tapMenuItem(apps, "Alpha", 3);
		Intent file = chosen(shadowOf(app).getNextStartedActivity());
		assertEquals(Intent.ACTION_SEND, file.getAction());
		// Item 3 shares the installed APK itself as a file URI, not the backup copy.
		assertEquals("file://" + new File(Host.DATA_APPS, "alpha.apk"), file.getParcelableExtra(Intent.EXTRA_STREAM).toString());

		tapMenuItem(apps, "Alpha", 4);
		Intent link = chosen(shadowOf(app).getNextStartedActivity());
		// Item 4 shares the store link as text, and item 5 below puts the same link on the
		// clipboard.
		assertTrue(link.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.example.alpha"));

		tapMenuItem(apps, "Alpha", 5);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(clipboard.getText().toString().endsWith("details?id=com.example.alpha"));

		tapMenuItem(apps, "Alpha", 6);
		// Item 6 opens a market search by package name; this only resolves because market
		// installed the fake market package.
		assertEquals("market://search?q=pname:com.example.alpha", shadowOf(app).getNextStartedActivity().getDataString());

		tapMenuItem(apps, "Alpha", 7);
		Intent shortcut = shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).findFirst().get();
		assertEquals("Alpha", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals(app.getString(R.string.shortcuted), ShadowToast.getTextOfLatestToast());

		tapMenuItem(apps, "Alpha", 8);
		android.app.NotificationManager notifications =
				(android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Item 8 posts a notification whose ticker names the app; item 9 opens the system details
		// page for the package.
		assertEquals("Alpha is here", shadowOf(notifications).getAllNotifications().get(0).tickerText.toString());

		tapMenuItem(apps, "Alpha", 9);
		Intent details = shadowOf(app).getNextStartedActivity();
		assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:com.example.alpha", details.getDataString());
	}

	private android.view.View row(DataApkActivity apps, String name) {
		for (int i = 1; i < apps.listView.getChildCount(); i++) {
			android.view.View row = apps.listView.getChildAt(i);
			AppInfo info = (AppInfo) row.findViewById(R.id.name).getTag();
			if (info != null && info.appName.equals(name)) {
				return row;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	/** Taps button and returns the screen it starts before any background work can run. */
	static Intent startedBeforeBackgroundWork(android.view.View button) throws Exception {
		// The serial executor runs one task at a time, so this blocker holds back any task the
		// click queues there until countDown.
		java.util.concurrent.CountDownLatch hold = new java.util.concurrent.CountDownLatch(1);
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
				// let go
			}
		});
		button.performClick();
		// Runs only the click's main-thread work, then peeks without consuming, so the caller's
		// later startedScreen still sees the intent.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		hold.countDown();
		// After the release, settling lets the held background work finish before the caller
		// checks its results.
		Host.settle();
		return started;
	}

	/** Taps drawer item i of the screen. */
	static void tapDrawer(Activity screen, int i) throws Exception {
		android.widget.GridView grid = (android.widget.GridView) screen.findViewById(R.id.menu);
		android.view.View item = grid.getAdapter().getView(i, null, grid);
		grid.performItemClick(item, i, i);
		Host.settle();
	}

	static int drawerCount(Activity screen) {
		android.widget.GridView grid = (android.widget.GridView) screen.findViewById(R.id.menu);
		// Item 0 of the drawer carries a count; the choosing test shows it follows the number of
		// chosen apps.
		return ((com.obnero.menu.MainMenuAdapter) grid.getAdapter()).getItems().get(0).count;
	}

	static void pick(int which) throws Exception {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		Host.settle();
	}

	@Test
	public void choosingSortingAndTheDrawerActOnTheChosenApps() throws Exception {
		DataApkActivity apps = (DataApkActivity) Host.openTab(main, 0);
		List<AppInfo> rows = rows(apps.listView);
		AppInfo alpha = (AppInfo) row(apps, "Alpha").findViewById(R.id.name).getTag();

		android.view.View alphaRow = row(apps, "Alpha");
		int position = apps.listView.indexOfChild(alphaRow);
		// Calls the long-click listener directly; a long click chooses the row.
		apps.listView.getOnItemLongClickListener().onItemLongClick(apps.listView, alphaRow, position, position);
		Host.settle();
		assertTrue(alpha.chosen);
		assertEquals(1, drawerCount(apps));
		((android.widget.CheckBox) row(apps, "Beta").findViewById(R.id.choose)).performClick();
		Host.settle();
		assertEquals(2, drawerCount(apps));

		// Drawer item 0 is the choice menu: its item 1 clears every choice, item 0 chooses all,
		// and item 2 leaves the two chosen rows unchosen.
		tapDrawer(apps, 0);
		pick(1);
		assertFalse(rows.get(0).chosen || rows.get(1).chosen);
		tapDrawer(apps, 0);
		pick(0);
		assertTrue(rows.get(0).chosen && rows.get(1).chosen);
		tapDrawer(apps, 0);
		pick(2);
		assertFalse(rows.get(0).chosen || rows.get(1).chosen);

		// Drawer item 1 sorts. Its item 4 puts Beta before Alpha and is kept in dataSortOrder, so
		// a freshly opened tab lists in the same order.
		tapDrawer(apps, 1);
		pick(4);
		assertEquals("Beta", rows.get(0).appName);
		assertEquals(4, AppShareApplication.dataSortOrder);
		DataApkActivity again = (DataApkActivity) Host.openTab(main, 0);
		assertEquals(List.of("Beta", "Alpha"), names(again.listView));

		// Uninstall, drawer item 2, and backup, item 3, refuse with a toast while nothing is
		// chosen.
		tapDrawer(apps, 2);
		assertEquals(app.getString(R.string.not_choose_app), ShadowToast.getTextOfLatestToast());
		tapDrawer(apps, 3);
		assertEquals(app.getString(R.string.not_choose_app), ShadowToast.getTextOfLatestToast());

		alpha.chosen = true;
		tapDrawer(apps, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
		Intent uninstall = shadowOf(app).getNextStartedActivity();
		assertEquals(UnInstallActivity.class.getName(), uninstall.getComponent().getClassName());
		// The uninstall screen receives the chosen apps in its chooseList extra, here Alpha alone.
		assertEquals(List.of(alpha.packageName), packages(uninstall));

		tapDrawer(apps, 0);
		pick(0);
		tapDrawer(apps, 3);
		// Backing up both chosen apps raises the counter to 2, both in memory and in the default
		// preferences.
		assertEquals(2, android.preference.PreferenceManager.getDefaultSharedPreferences(app)
				.getInt(AppShareApplication.backupedCountKey, 0));
		assertEquals(2, AppShareApplication.backupedCount);

		alpha.chosen = true;
		// Registers the card as a volume of four blocks, all free, which the app treats as too
		// little room. The backup action and uninstall-with-backup then both stop with no_backup
		// and start nothing.
		org.robolectric.shadows.ShadowStatFs.registerStats(Host.SDCARD, 4, 4, 4);
		tapDrawer(apps, 3);
		assertEquals(app.getString(R.string.no_backup), ShadowToast.getTextOfLatestToast());
		tapDrawer(apps, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.settle();
		assertEquals(app.getString(R.string.no_backup), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).peekNextStartedActivity());

		tapDrawer(apps, 4);
		pick(2);
		// Share item 2 sends store links as text: each chosen app's link formatted with
		// storeLinkFormat and followed by a space and two newlines; only Alpha's appears here.
		Intent links = chosen(shadowOf(app).getNextStartedActivity());
		assertEquals(String.format(com.obnero.apkmanager.actions.ShareUtils.storeLinkFormat, alpha.packageName,
				alpha.appName) + " \n\n", links.getStringExtra(Intent.EXTRA_TEXT));
	}

	@SuppressWarnings("unchecked")
	static List<String> packages(Intent intent) {
		List<String> packages = new ArrayList<String>();
		// Reads the chooseList extra as a list of AppInfo and returns their package names in list
		// order.
		for (AppInfo info : (ArrayList<AppInfo>) intent.getSerializableExtra("chooseList")) {
			packages.add(info.packageName);
		}
		return packages;
	}

	/**
	 * The system's package broadcast to the receiver the manifest names (Robolectric drops the
	 * filter's package scheme, so it delivers the broadcast as the system would).
	 */
	private void packageBroadcast(String action, String pkg) throws Exception {
		// The intent's data is the package URI, as a real package broadcast carries it.
		new ApkStateBroadcastReceiver().onReceive(app, new Intent(action, android.net.Uri.parse("package:" + pkg)));
		Host.settle();
	}

	@Test
	public void packageBroadcastsKeepTheDatabaseListsAndTitleBarInStep() throws Exception {
		DataApkActivity apps = (DataApkActivity) Host.openTab(main, 0);
		SystemApkActivity system = Robolectric.buildActivity(SystemApkActivity.class).setup().get();
		Host.settle();
		ListView systemList = (ListView) system.findViewById(R.id.local_app_list);
		TextView count = (TextView) main.findViewById(R.id.title_top_content_apk);
		AppDbHelper database = AppDbHelper.getInstance(app);
		Host.put("beta", "download/beta.apk");
		SdcardApkActivity sd = (SdcardApkActivity) Host.openTab(main, 1);
		assertEquals(android.view.View.VISIBLE, SdcardApksTest.row(sd.appListView, "download/beta.apk")
				.findViewById(R.id.installed).getVisibility());

		// alpha2 carries version 1.3 of the same package. The ADDED broadcast therefore refreshes
		// Alpha's row to 1.3 and leaves a single table row at its path.
		Host.install("alpha2", Host.DATA_APPS, true);
		packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.alpha");
		AppInfo updated = rows(apps.listView).get(0);
		assertEquals("1.3", updated.versionName);
		assertEquals(1, database.queryAppInfos("appPath = ?", new String[] { updated.appPath }, null).size());

		String before = count.getText().toString();
		// The package leaves the package manager before its REMOVED broadcast, as it does on a
		// device.
		shadowOf(app.getPackageManager()).deletePackage("com.example.beta");
		packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.beta");
		assertFalse(names(apps.listView).contains("Beta"));
		// The sdcard tab's copy of beta loses its installed marker once the package is gone, and
		// the table loses beta's type 1 row.
		assertEquals(android.view.View.GONE, SdcardApksTest.row(sd.appListView, "download/beta.apk")
				.findViewById(R.id.installed).getVisibility());
		assertEquals(0, database.queryAppInfos("appPackage = ? and type = 1", new String[] { "com.example.beta" }, null).size());
		// The title bar count must change with the removal.
		assertFalse(before.equals(count.getText().toString()));

		shadowOf(app.getPackageManager()).deletePackage("com.example.sys");
		packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.sys");
		assertFalse(names(systemList).contains("Sys"));

		// A locale change clears the stored paths, as the zero count below shows.
		app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		Host.settle();
		assertEquals(0, database.getAllAppPaths().size());
	}

	@Test
	public void contentProviderServesTheAppTableAndRefusesOtherUris() throws Exception {
		android.content.ContentResolver resolver = app.getContentResolver();
		android.content.ContentValues values = new android.content.ContentValues();
		values.put("appName", "Gamma");
		values.put("appPath", "/sdcard/gamma.apk");
		values.put("installLocation", 0);
		values.put("appPackage", "com.example.gamma");
		values.put("type", 4);
		// Insert must return a URI for the new row, so the table accepts these five columns.
		assertNotNull(resolver.insert(AppInfo.contentUri, values));

		android.database.Cursor cursor = resolver.query(AppInfo.contentUri, null, "appPackage = ?",
				new String[] { "com.example.gamma" }, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("Gamma", cursor.getString(cursor.getColumnIndex("appName")));
		cursor.close();
		values.put("appName", "Gamma 2");
		// Update and delete each report exactly one row changed, matched by package and then by
		// the new name.
		assertEquals(1, resolver.update(AppInfo.contentUri, values, "appPackage = ?", new String[] { "com.example.gamma" }));
		assertEquals(1, resolver.delete(AppInfo.contentUri, "appName = ?", new String[] { "Gamma 2" }));

		// Any path other than the app table is refused with IllegalArgumentException rather than
		// answered.
		android.net.Uri other = android.net.Uri.parse("content://com.obnero.apkmanager.provider/other/");
		try {
			resolver.query(other, null, null, null, null);
			throw new AssertionError("query of another URI was answered");
		} catch (IllegalArgumentException refused) {
			// refused, as it should be
		}
	}

	@Test
	public void pinnedStatisticsNotificationShowsTheFourCountersAndFollowsThem() throws Exception {
		android.content.SharedPreferences preferences =
				android.preference.PreferenceManager.getDefaultSharedPreferences(app);
		// Pinning posts a notification under STATUS_NOTIFICATION_ID whose custom view shows the
		// counters; text3 shows the backup count written to preferences.
		preferences.edit().putBoolean("pin_to_notify", true).commit();
		preferences.edit().putInt(AppShareApplication.backupedCountKey, 2).commit();
		Host.settle();
		android.app.NotificationManager notifications =
				(android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		android.app.Notification stats = shadowOf(notifications)
				.getNotification(com.obnero.apkmanager.actions.NotificationHelper.STATUS_NOTIFICATION_ID);
		android.view.View counters = stats.contentView.apply(app, new android.widget.FrameLayout(app));
		assertEquals("2", ((TextView) counters.findViewById(R.id.text3)).getText().toString());

		// Changing another counter rebuilds the same notification: text4 shows the delete count
		// while text3 keeps 2.
		preferences.edit().putInt(AppShareApplication.deletedCountKey, 5).commit();
		Host.settle();
		stats = shadowOf(notifications).getNotification(com.obnero.apkmanager.actions.NotificationHelper.STATUS_NOTIFICATION_ID);
		counters = stats.contentView.apply(app, new android.widget.FrameLayout(app));
		assertEquals("2", ((TextView) counters.findViewById(R.id.text3)).getText().toString());
		assertEquals("5", ((TextView) counters.findViewById(R.id.text4)).getText().toString());
	}

	/** The device's market app, so that market links are opened. */
	static void market(Context context) {
		// Installs a package under the market app's name with an APK path, so the intents the
		// market actions start can be resolved.
		android.content.pm.PackageInfo market = new android.content.pm.PackageInfo();
		market.packageName = "com.android.vending";
		market.applicationInfo = new android.content.pm.ApplicationInfo();
		market.applicationInfo.packageName = market.packageName;
		market.applicationInfo.sourceDir = market.applicationInfo.publicSourceDir = "/system/app/Vending.apk";
		shadowOf(context.getPackageManager()).installPackage(market);
	}
}
