/*
 * Checks the sdcard tab: which archives the scan lists and the tags each row shows, plus the row
 * menus and the multi-select drawers. It also covers the backup and receiver boxes, a second card,
 * and the bluetooth rename patch. Setup installs alpha as a user app and spreads copies over the
 * card, some where the scan must look and some where it must not. It then launches the main
 * screen. The static helpers paths, row and tapRow read the rows through InstalledAppsTest.rows,
 * and RootTest reuses tapRow; tapRow settles, so the dialog a tap opens can be read straight away.
 */
package com.obnero.apkmanager.ui;

import static com.obnero.apkmanager.ui.InstalledAppsTest.chosen;
import static com.obnero.apkmanager.ui.InstalledAppsTest.drawerCount;
import static com.obnero.apkmanager.ui.InstalledAppsTest.names;
import static com.obnero.apkmanager.ui.InstalledAppsTest.pick;
import static com.obnero.apkmanager.ui.InstalledAppsTest.rows;
import static com.obnero.apkmanager.ui.InstalledAppsTest.startedScreen;
import static com.obnero.apkmanager.ui.InstalledAppsTest.tapDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obnero.apkmanager.AppShareApplication;
import com.obnero.apkmanager.Host;
import com.obnero.apkmanager.MainActivity;
import com.obnero.apkmanager.R;
import com.obnero.apkmanager.StoragePaths;
import com.obnero.apkmanager.provider.AppDbHelper;
import com.obnero.apkmanager.struct.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SdcardApksTest {
	private Application app;
	private MainActivity main;

	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Host.install("alpha", Host.DATA_APPS, true);
		Host.put("alpha", "download/alpha.apk");
		Host.put("alpha2", "download/alpha2.apk");
		Host.put("beta", "download/Bob's.apk");
		// Four folders deep is still scanned; the copy five deep, in the loop below, is not.
		Host.put("beta", "a/b/c/d/beta.apk");
		// Each of these copies is placed where the scan must not look: too deep, hidden, Android,
		// recycle bins and volume information. The first test shows none of them is listed.
		for (String skipped : new String[] { "a/b/c/d/e/beta.apk", ".secret/beta.apk", "Android/beta.apk",
				"$RECYCLE.BIN/beta.apk", "RECYCLER/beta.apk", "System Volume Information/beta.apk" }) {
			Host.put("beta", skipped);
		}
		// The app's own backup and receive folders stay out of the card list; their copies appear
		// only in their boxes.
		Host.put("alpha", "apkshare/backup/Alpha_1.2.apk");
		Host.put("beta", "apkshare/receivebox/beta.apk");
		main = (MainActivity) Host.launch();
		Host.openTab(main, 0);
	}

	static Set<String> paths(ListView list) {
		Set<String> paths = new HashSet<String>();
		for (AppInfo info : rows(list)) {
			// The card root and the separator after it are cut off, so a file at SDCARD +
			// "/download/alpha.apk" becomes "download/alpha.apk"; a set makes list order
			// irrelevant.
			paths.add(info.appPath.substring(Host.SDCARD.getPath().length() + 1));
		}
		return paths;
	}

	/** The row the list shows for the file at path (the list has no header). */
	static View row(ListView list, String path) {
		// Matching by endsWith lets callers pass a tail such as a file name; getView with a null
		// convertView builds a fresh row view for index i.
		for (int i = 0; i < rows(list).size(); i++) {
			if (rows(list).get(i).appPath.endsWith(path)) {
				return list.getAdapter().getView(i, null, list);
			}
		}
		// Failing here names the missing path instead of returning null for the caller to trip on.
		throw new AssertionError(path + " is not listed");
	}

	static void tapRow(ListView list, String path) throws Exception {
		View row = row(list, path);
		// The position comes from the AppInfo tagged on the row's name view, so the click reports
		// the index of the item that view shows.
		list.performItemClick(row, rows(list).indexOf(row.findViewById(R.id.name).getTag()), 0);
		Host.settle();
	}

	@Test
	public void sdListShowsTheScannedArchivesWithTheirTags() throws Exception {
		SdcardApkActivity sd = (SdcardApkActivity) Host.openTab(main, 1);
		// Only these four survive the scan rules; the backup and receive copies and the skipped
		// folders are absent.
		assertEquals(Set.of("download/alpha.apk", "download/alpha2.apk", "download/Bob's.apk", "a/b/c/d/beta.apk"),
				paths(sd.appListView));
		View alpha = row(sd.appListView, "download/alpha.apk");
		assertEquals("Alpha", ((TextView) alpha.findViewById(R.id.name)).getText().toString());
		// alpha is installed in setup and has a backup, so both tags show. alpha2 is version 1.3,
		// higher than the installed app, so it shows highversion and not installed.
		assertEquals(View.VISIBLE, alpha.findViewById(R.id.installed).getVisibility());
		assertEquals(View.VISIBLE, alpha.findViewById(R.id.backuped).getVisibility());
		View higher = row(sd.appListView, "download/alpha2.apk");
		assertEquals("V1.3", ((TextView) higher.findViewById(R.id.version)).getText().toString());
		assertEquals(View.VISIBLE, higher.findViewById(R.id.highversion).getVisibility());
		assertEquals(View.GONE, higher.findViewById(R.id.installed).getVisibility());

		// The archive is deleted before its row is tapped; the positive button of the dialog that
		// appears then drops the row.
		new File(Host.SDCARD, "download/alpha2.apk").delete();
		tapRow(sd.appListView, "download/alpha2.apk");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertFalse(paths(sd.appListView).contains("download/alpha2.apk"));

		// With storage reported removed, a freshly opened tab shows the no_sd text instead of a
		// list.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		SdcardApkActivity none = (SdcardApkActivity) Host.openTab(main, 1);
		TextView noSd = (TextView) none.findViewById(R.id.no_sd);
		assertTrue(noSd.isShown());
		assertEquals(app.getString(R.string.no_sd), noSd.getText().toString());
	}

	private static Activity openBox(SdcardApkActivity sd, int id) throws Exception {
		sd.findViewById(id).performClick();
		return startedScreen();
	}

	@Test
	public void aWritableSecondCardIsScannedWithTheFirst() throws Exception {
		// The second card sits beside SDCARD and is registered as a mounted volume; calling
		// onCreate again makes the app look at the volumes anew.
		File card = new File(Host.SDCARD.getParentFile(), "sdcard2");
		card.mkdirs();
		Files.copy(new File("target/test-apks/beta.apk").toPath(), new File(card, "beta.apk").toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		shadowOf(app.getSystemService(android.os.storage.StorageManager.class)).addStorageVolume(
				new org.robolectric.shadows.StorageVolumeBuilder("card", card, "Card",
						android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
		app.onCreate();
		Host.settle();
		assertTrue(AppShareApplication.hasSecondSdcard);
		// The stored path carries a trailing slash.
		assertEquals(card.getPath() + "/", AppShareApplication.secondSdcardPath);

		SdcardApkActivity sd = (SdcardApkActivity) Host.openTab(main, 1);
		List<String> listed = new java.util.ArrayList<String>();
		for (AppInfo info : rows(sd.appListView)) {
			listed.add(info.appPath);
		}
		assertTrue(listed.contains(new File(card, "beta.apk").getPath()));
		assertTrue(listed.contains(new File(Host.SDCARD, "download/alpha.apk").getPath()));
	}

	@Test
	public void backupAndReceiverBoxesListTheirFoldersAndShowTheEmptyMessage() throws Exception {
		SdcardApkActivity sd = (SdcardApkActivity) Host.openTab(main, 1);
		BackupActivity backup = (BackupActivity) openBox(sd, R.id.backup_box);
		ListView backups = (ListView) backup.findViewById(R.id.local_app_list);
		assertEquals(Set.of("apkshare/backup/Alpha_1.2.apk"), paths(backups));
		// Rows from the backup box carry type 5 and rows from the receiver box type 6.
		assertEquals(5, rows(backups).get(0).type);
		ReceiverBoxActivity box = (ReceiverBoxActivity) openBox(sd, R.id.reciver_box);
		ListView received = (ListView) box.findViewById(R.id.local_app_list);
		assertEquals(Set.of("apkshare/receivebox/beta.apk"), paths(received));
		assertEquals(6, rows(received).get(0).type);

		tapRow(received, "apkshare/receivebox/beta.apk");
		// Item 1 deletes the only received file; the emptied box shows its message, and so does a
		// box opened afresh.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Host.settle();
		assertFalse(new File(Host.SDCARD, "apkshare/receivebox/beta.apk").exists());
		assertTrue(box.findViewById(R.id.textViewMessage).isShown());
		ReceiverBoxActivity empty = (ReceiverBoxActivity) openBox(sd, R.id.reciver_box);
		TextView message = (TextView) empty.findViewById(R.id.textViewMessage);
		assertTrue(message.isShown());
		assertEquals(app.getString(R.string.no_backup), message.getText().toString());
	}

	@Test
	public void rowMenusInstallDeleteBackupAndShareTheFile() throws Exception {
		InstalledAppsTest.market(app);
		SdcardApkActivity sd = (SdcardApkActivity) Host.openTab(main, 1);
		File beta = new File(Host.SDCARD, "a/b/c/d/beta.apk");

		tapRow(sd.appListView, "a/b/c/d/beta.apk");
		// Item 0 without root hands the file to the system installer as a VIEW intent with a file
		// URI and the apk MIME type; the install counter already reads 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Host.settle();
		startedScreen();
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("file://" + beta.getPath(), installer.getDataString());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(1, AppShareApplication.installedCount);

		tapRow(sd.appListView, "download/alpha2.apk");
		// Item 2 backs up alpha2 under its name and version, Alpha_1.3.apk; with
		// delete_source_file off the original and its row stay.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Host.settle();
		assertTrue(new File(AppShareApplication.backupPath, "Alpha_1.3.apk").isFile());
		assertTrue(paths(sd.appListView).contains("download/alpha2.apk"));
		// With originals deleted after a backup, one whose backup exists already is kept, and so is
		// its row.
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("delete_source_file", true).commit();
		tapRow(sd.appListView, "download/alpha.apk");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Host.settle();
		// The refusal is shown as the backup_esixt toast.
		assertEquals(app.getString(R.string.backup_esixt), ShadowToast.getTextOfLatestToast());
		assertTrue(paths(sd.appListView).contains("download/alpha.apk"));
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("delete_source_file", false).commit();

		// Sized six so that the index is the menu item, 3 to 5; slots 0 to 2 stay null.
		Intent[] started = new Intent[6];
		for (int item = 3; item <= 5; item++) {
			tapRow(sd.appListView, "a/b/c/d/beta.apk");
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
			Host.settle();
			started[item] = shadowOf(app).getNextStartedActivity();
		}
		// Item 3 sends the file through a chooser, item 4 sends a text ending in the details link
		// for the package, and item 5 opens a market search for it.
		assertEquals("file://" + beta.getPath(), chosen(started[3]).getParcelableExtra(Intent.EXTRA_STREAM).toString());
		assertTrue(chosen(started[4]).getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.example.beta"));
		assertEquals("market://search?q=pname:com.example.beta", started[5].getDataString());

		tapRow(sd.appListView, "a/b/c/d/beta.apk");
		// Item 1 deletes the archive and removes its row and its database record. It also counts
		// the delete and broadcasts the storage-size update.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Host.settle();
		assertFalse(beta.exists());
		assertFalse(paths(sd.appListView).contains("a/b/c/d/beta.apk"));
		assertFalse(AppDbHelper.getInstance(app).hasAppPath(beta.getPath()));
		assertEquals(1, AppShareApplication.deletedCount);
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(
				i -> "com.obnero.apkmanager.ACTION_UPDATE_TITLE_BAR_STORAGE_SIZE".equals(i.getAction())));

		BackupActivity backup = (BackupActivity) openBox(sd, R.id.backup_box);
		ListView backups = (ListView) backup.findViewById(R.id.local_app_list);
		File copy = new File(AppShareApplication.backupPath, "Alpha_1.3.apk");
		tapRow(backups, "Alpha_1.3.apk");
		// Within the backup box, item 0 installs (one package in the started intent) and item 1
		// deletes the copy and its row.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Host.settle();
		assertEquals(1, InstalledAppsTest.packages(shadowOf(app).getNextStartedActivity()).size());
		tapRow(backups, "Alpha_1.3.apk");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Host.settle();
		assertFalse(copy.exists());
		assertFalse(paths(backups).contains("apkshare/backup/Alpha_1.3.apk"));
	}

	@Test
	public void drawersChooseSortInstallBackupDeleteAndShare() throws Exception {
		SdcardApkActivity sd = (SdcardApkActivity) Host.openTab(main, 1);
		List<AppInfo> apps = rows(sd.appListView);
		// A long press toggles the row pressed, the first one too.
		for (boolean chosen : new boolean[] { true, false }) {
			// The listener is called directly with a null view at position 0; two calls tick then
			// untick the first row.
			sd.appListView.getOnItemLongClickListener().onItemLongClick(sd.appListView, null, 0, 0);
			assertEquals(chosen, apps.get(0).chosen);
		}

		// Drawer 4 with nothing chosen only toasts not_choose_app.
		tapDrawer(sd, 4);
		assertEquals(app.getString(R.string.not_choose_app), ShadowToast.getTextOfLatestToast());
		tapDrawer(sd, 0);
		assertEquals(7, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		// The choose dialog on this tab offers 7 entries; picking entry 5 leaves only alpha2
		// chosen.
		pick(5);
		assertEquals(List.of("download/alpha2.apk"), chosenPaths(apps));

		tapDrawer(sd, 1);
		pick(5);
		// The sort pick changes the card order only; the receiver box keeps its own order, 2 here.
		assertEquals(5, AppShareApplication.sdcardSortOrder);
		assertEquals(2, AppShareApplication.receiverBoxSortOrder);

		tapDrawer(sd, 2);
		// Drawer 2 installs the chosen archives: alpha2's package, com.example.alpha, is the one
		// started.
		assertEquals(List.of("com.example.alpha"), InstalledAppsTest.packages(shadowOf(app).getNextStartedActivity()));
		tapDrawer(sd, 3);
		assertTrue(new File(AppShareApplication.backupPath, "Alpha_1.3.apk").isFile());
		// After drawer 3 has backed alpha2 up, a fresh onCreate shows the backed-up tag on its
		// row.
		app.onCreate();
		Host.settle();
		assertEquals(View.VISIBLE, row(sd.appListView, "download/alpha2.apk").findViewById(R.id.backuped).getVisibility());
		// The first row is marked chosen directly; drawer 5 with entry 0 shares it as a multi-file
		// stream list that includes its path.
		rows(sd.appListView).get(0).chosen = true;
		String first = rows(sd.appListView).get(0).appPath;
		tapDrawer(sd, 5);
		pick(0);
		assertTrue(shadowOf(app).getNextStartedActivity().getParcelableArrayListExtra(Intent.EXTRA_STREAM)
				.toString().contains(first));
		// The row is marked chosen again before drawer 4 deletes it, and the file and its row are
		// gone afterwards.
		rows(sd.appListView).get(0).chosen = true;
		tapDrawer(sd, 4);
		assertFalse(new File(first).exists());
		assertFalse(paths(sd.appListView).contains(first.substring(Host.SDCARD.getPath().length() + 1)));

		ReceiverBoxActivity box = (ReceiverBoxActivity) openBox(sd, R.id.reciver_box);
		tapDrawer(box, 0);
		// The receiver box's choose dialog offers 5 entries against the card tab's 7.
		assertEquals(5, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		tapDrawer(box, 1);
		pick(0);
		assertEquals(0, AppShareApplication.receiverBoxSortOrder);
	}

	private static List<String> chosenPaths(List<AppInfo> apps) {
		List<String> chosen = new java.util.ArrayList<String>();
		for (AppInfo info : apps) {
			if (info.chosen) {
				// Paths come back in list order, relative to the card root.
				chosen.add(info.appPath.substring(Host.SDCARD.getPath().length() + 1));
			}
		}
		return chosen;
	}

	@Test
	public void bluetoothPatchSharesUnderTheRenameMeNameAndTheWatcherRestoresApk() throws Exception {
		SdcardApkActivity sd = (SdcardApkActivity) Host.openTab(main, 1);
		new File(StoragePaths.bluetoothPath).mkdirs();
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("bluetooth_share_patch", true).commit();
		assertTrue(AppShareApplication.bluetoothSharePatch);

		tapRow(sd.appListView, "a/b/c/d/beta.apk");
		// With the patch on, item 3 shares a cache copy whose name carries the app name, version,
		// a size tag and the rename-me suffix instead of .apk.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		Host.settle();
		String shared = chosen(shadowOf(app).getNextStartedActivity()).getParcelableExtra(Intent.EXTRA_STREAM).toString();
		File copy = new File(StoragePaths.cachePath + "Beta-v1.0_SIZE546_PleaseRenameMeExtensionToApk");
		assertEquals("file://" + copy.getPath(), shared);
		assertTrue(copy.isFile());

		File arrived = new File(StoragePaths.bluetoothPath, "Beta_PleaseRenameMeExtensionToApk");
		// Copying into the bluetooth folder plays the part of a file arriving over bluetooth.
		Files.copy(copy.toPath(), arrived.toPath());
		assertRenamedToApk(arrived, "Beta.apk");
	}

	/** The bluetooth watcher gives the file that arrived its .apk name back. */
	private static void assertRenamedToApk(File arrived, String name) throws Exception {
		File renamed = new File(StoragePaths.bluetoothPath, name);
		// Polls up to 100 times, 50 ms apart, about five seconds, settling between sleeps, because
		// the rename doesn't happen on this call path.
		for (int i = 0; i < 100 && !renamed.exists(); i++) {
			Thread.sleep(50);
			Host.settle();
		}
		assertTrue(renamed.isFile());
		assertFalse(arrived.exists());
	}

	@Test
	public void bluetoothWatcherRunsAfterANewStartWithTheSavedPatchOn() throws Exception {
		android.content.SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(app);
		// The setting was saved by an earlier process; the new one starts with nothing loaded.
		preferences.unregisterOnSharedPreferenceChangeListener((AppShareApplication) app);
		// With the app unregistered, this commit changes only the stored value; the static flag is
		// cleared so that onCreate alone must switch the watcher on.
		preferences.edit().putBoolean("bluetooth_share_patch", true).commit();
		AppShareApplication.bluetoothSharePatch = false;
		new File(StoragePaths.bluetoothPath).mkdirs();
		app.onCreate();
		Host.settle();

		// The suffix is dropped and .apk put back, so "Beta_PleaseRenameMeExtensionToApk" becomes
		// "Beta.apk". The size tag goes too while the version stays: "My_Beta-v1.0_SIZE546_…"
		// becomes "My_Beta-v1.0.apk".
		assertRenamedToApk(Host.put("beta", "bluetooth/Beta_PleaseRenameMeExtensionToApk"), "Beta.apk");
		assertRenamedToApk(Host.put("beta", "bluetooth/My_Beta-v1.0_SIZE546_PleaseRenameMeExtensionToApk"),
				"My_Beta-v1.0.apk");
	}
}
