/*
 * Checks which APK files a storage scan records, and with which type, and how chosen stored APKs
 * are deleted. Each test lays out fixture files under Host.SDCARD with Host.put and runs
 * ScanApkTask.scanDirectory on the card root. It then reads the rows back by path through stored,
 * and checks DeleteHelper's effects on files, rows, the shared box map and the delete counter.
 */
package com.obnero.apkmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obnero.apkmanager.actions.DeleteHelper;
import com.obnero.apkmanager.provider.AppDbHelper;
import com.obnero.apkmanager.struct.AppInfo;
import com.obnero.apkmanager.task.ScanApkTask;
import com.obnero.apkmanager.ui.AppListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The rules of the storage scan and of deleting stored APKs. */
@RunWith(RobolectricTestRunner.class)
public class ScanRulesTest {
	private Application app;
	private AppDbHelper database;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		database = AppDbHelper.getInstance(app);
		Host.settle();
	}

	private AppInfo stored(File file) {
		// The path is a bound selection argument, so a name holding an apostrophe, such as
		// Bob's.APK, is matched as it stands. Returns null when the scan stored no row for the
		// file.
		List<AppInfo> rows = database.queryAppInfos("appPath = ?", new String[] { file.getPath() }, null);
		return rows.isEmpty() ? null : rows.get(0);
	}

	@Test
	public void scanTypesByFolderSkipsHiddenSystemAndDeepFoldersAndKeepsQuotedNames() throws Exception {
		// These folders are four levels deep and the file is still recorded; the copy one folder
		// deeper below is not.
		File plain = Host.put("beta", "one/two/three/four/five.apk");
		File deep = Host.put("beta", "one/two/three/four/five/six.apk");
		File quoted = Host.put("alpha", "Bob's.APK");
		File backup = Host.put("alpha", "apkshare/backup/a.apk");
		File received = Host.put("alpha2", "apkshare/receivebox/b.apk");
		List<File> skipped = new ArrayList<File>();
		// Each of these folder names must be skipped wherever it holds an APK, so none of their
		// files may get a row.
		for (String folder : new String[] { ".hidden", "Android", "$RECYCLE.BIN", "RECYCLER", "System Volume Information" }) {
			skipped.add(Host.put("beta", folder + "/x.apk"));
		}
		// Two bytes are not an APK, so this file must yield no row and must not stop the scan.
		Files.write(new File(Host.SDCARD, "broken.apk").toPath(), new byte[] { 1, 2 });

		ScanApkTask scan = new ScanApkTask(app, new AppListAdapter(app, new ArrayList<AppInfo>()),
				new String[] { StoragePaths.rootPath }, AppShareApplication.sdcardSortKey);
		// The second scan walks the same tree; the total of 4 below holds only if paths already
		// stored are not added again.
		scan.scanDirectory(Host.SDCARD.getPath(), Host.SDCARD.getPath());
		scan.scanDirectory(Host.SDCARD.getPath(), Host.SDCARD.getPath());

		assertEquals(4, stored(plain).type);
		assertEquals("Beta", stored(plain).appName);
		// Files under apkshare/backup are stored with type 5 and also enter backupApps. Files
		// under apkshare/receivebox get type 6 and keep the version code read from the alpha2
		// file.
		assertEquals(5, stored(backup).type);
		assertTrue(AppShareApplication.backupApps.containsKey("com.example.alpha_3"));
		assertEquals(6, stored(received).type);
		assertEquals(4, stored(received).versionCode);
		assertEquals("com.example.alpha", stored(quoted).packageName);
		assertEquals(null, stored(deep));
		for (File file : skipped) {
			assertEquals(file.getPath(), null, stored(file));
		}
		// The four rows are plain, quoted, backup and received; the deep, skipped and broken files
		// add none.
		assertEquals(4, database.getAllAppPaths().size());
	}

	@Test
	public void deletingRemovesFilesRowsAndBoxEntriesAndRefusesAnEmptyChoice() throws Exception {
		File box = Host.put("beta", "apkshare/receivebox/beta.apk");
		File loose = Host.put("alpha", "loose.apk");
		ScanApkTask scan = new ScanApkTask(app, new AppListAdapter(app, new ArrayList<AppInfo>()),
				new String[] { StoragePaths.rootPath }, AppShareApplication.sdcardSortKey);
		scan.scanDirectory(Host.SDCARD.getPath(), Host.SDCARD.getPath());
		AppInfo boxed = stored(box);
		// The box map only holds what is put into it, so the boxed row is entered by hand for the
		// delete to remove.
		AppShareApplication.receiverBoxApps.put(boxed.getKey(), boxed);
		ArrayList<AppInfo> apps = new ArrayList<AppInfo>(List.of(boxed, stored(loose)));

		// Nothing is chosen yet, so the batch is refused with the not_choose_app toast and nothing
		// is touched.
		assertFalse(DeleteHelper.batchDelete(app, apps));
		assertEquals(app.getString(R.string.not_choose_app), ShadowToast.getTextOfLatestToast());
		boxed.chosen = true;
		// Only the chosen boxed APK goes: its file, its entry in the list passed in, its
		// receiverBoxApps entry, and one step of deletedCount. The loose APK stays in the list.
		assertTrue(DeleteHelper.batchDelete(app, apps));
		assertFalse(box.exists());
		assertEquals(1, apps.size());
		assertFalse(AppShareApplication.receiverBoxApps.containsKey(boxed.getKey()));
		assertEquals(1, AppShareApplication.deletedCount);

		DeleteHelper.deleteApk(app, database, apps.get(0));
		assertFalse(loose.exists());
		// Both files are now gone and the table is empty, so each delete path also drops the row
		// of the file it removes.
		assertEquals(0, database.queryAppInfos(null, null, null).size());
	}
}
