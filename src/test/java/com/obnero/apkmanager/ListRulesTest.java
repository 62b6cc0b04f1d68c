/*
 * Checks, through Robolectric, the rules behind the app lists: how ItemSelector's modes choose
 * rows, how SortUtils orders rows and falls back, that recycled rows reset their views, how
 * AppInfoLoader types installed packages, which rows AppDbHelper keeps, and how BackupTask names
 * its copies. Tests build AppInfo rows with app() and set the static maps and flags on
 * AppShareApplication directly. Host resets part of that state for each test, and the test that
 * changes showIcons sets it back itself.
 */
package com.obnero.apkmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.obnero.apkmanager.actions.AppInfoLoader;
import com.obnero.apkmanager.actions.ItemSelector;
import com.obnero.apkmanager.actions.SortUtils;
import com.obnero.apkmanager.parse.InstallLocationHelper;
import com.obnero.apkmanager.provider.AppDbHelper;
import com.obnero.apkmanager.struct.AppInfo;
import com.obnero.apkmanager.struct.AppSizeComparator;
import com.obnero.apkmanager.struct.AppTimeComparator;
import com.obnero.apkmanager.task.BackupTask;
import com.obnero.apkmanager.ui.AppListAdapter;
import com.obnero.apkmanager.ui.SearchResultAdapter;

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

/** The rules the app lists rest on. */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Waits for the start's background work to finish, so that work can't change the statics a
		// test sets up.
		Host.settle();
	}

	static AppInfo app(String name, String pkg, int versionCode, String path, long size, long time) {
		AppInfo info = new AppInfo();
		info.appName = name;
		info.packageName = pkg;
		info.versionCode = versionCode;
		info.versionName = versionCode + ".0";
		info.appPath = path;
		info.memory = size;
		info.createTime = time;
		// Rows default to type 4; tests that need another type set it afterwards.
		info.type = 4;
		return info;
	}

	private static List<String> names(List<AppInfo> apps) {
		List<String> names = new ArrayList<String>();
		for (AppInfo info : apps) {
			names.add(info.appName);
		}
		return names;
	}

	@Test
	public void selectionModesChooseByTag() {
		AppInfo same = app("Same", "p.same", 2, "/a", 1, 1);
		AppInfo newer = app("Newer", "p.newer", 5, "/b", 1, 1);
		AppInfo moved = app("Moved", "p.moved", 1, "/c", 1, 1);
		ArrayList<AppInfo> apps = new ArrayList<AppInfo>(List.of(same, newer, moved));
		AppListAdapter adapter = new AppListAdapter(app, apps);
		AppShareApplication.installedApps.clear();
		AppShareApplication.installedApps.put("p.same", app("Same", "p.same", 2, "/data/x", 1, 1));
		AppShareApplication.installedApps.put("p.newer", app("Newer", "p.newer", 4, "/data/y", 1, 1));
		AppShareApplication.backupApps.clear();
		AppShareApplication.backupApps.put(newer.getKey(), newer);
		AppShareApplication.dataApps.clear();
		AppShareApplication.dataApps.put("p.moved", app("Moved", "p.moved", 1, "/elsewhere", 1, 1));

		// Each mode replaces the whole choice, since no row stays chosen from the mode before.
		// installed picks Same, whose installed version 2 equals its own; highversion picks Newer,
		// at 5 above the installed 4; backuped picks the row in backupApps by its key; repeated
		// picks Moved, whose package is in dataApps at another path; cancal clears every row.
		String[][] expected = { { "installed", "Same" }, { "highversion", "Newer" }, { "backuped", "Newer" },
				{ "repeated", "Moved" }, { "all", "Same Newer Moved" }, { "cancal", "" } };
		for (String[] mode : expected) {
			ItemSelector.selectItems(adapter, mode[0]);
			List<String> chosen = new ArrayList<String>();
			for (AppInfo info : apps) {
				if (info.chosen) {
					chosen.add(info.appName);
				}
			}
			assertEquals(mode[0], mode[1], String.join(" ", chosen));
		}
		same.chosen = true;
		// relative flips each row: only Same was chosen, so Newer and Moved end up chosen.
		ItemSelector.selectItems(adapter, "relative");
		assertEquals(List.of(false, true, true), List.of(same.chosen, newer.chosen, moved.chosen));
		// A null mode changes nothing, leaving the two rows that relative chose.
		ItemSelector.selectItems(adapter, null);
		assertEquals(2, adapter.getCheckedCount());
	}

	@Test
	public void sortOrdersAndTheirFallback() {
		ArrayList<AppInfo> apps = new ArrayList<AppInfo>(List.of(app("beta", "c.b", 1, "/z", 30, 200),
				app("Alpha", "A.a", 1, "/y", 10, 300), app("Gamma", "b.g", 1, "/x", 20, 100)));
		AppListAdapter adapter = new AppListAdapter(app, apps);
		// Order 0 compares names with upper case first, so Gamma comes before beta; the same order
		// with ignoreCase gives Alpha beta Gamma.
		String[] expected = { "Alpha Gamma beta", "Alpha Gamma beta", "Alpha beta Gamma", "Gamma beta Alpha",
				"beta Gamma Alpha", "Alpha Gamma beta", "Gamma Alpha beta" };
		for (int order = 0; order < expected.length; order++) {
			SortUtils.sortApps(adapter, order);
			assertEquals("order " + order, expected[order], String.join(" ", names(apps)));
		}
		// The unknown order 99 falls back to the same order that order 2 gives.
		SortUtils.sortApps(adapter, 99);
		assertEquals("Alpha beta Gamma", String.join(" ", names(apps)));
		// ignoreCase is reset before the assertion, so a failure doesn't leave it set for later
		// tests.
		AppShareApplication.ignoreCase = true;
		SortUtils.sortApps(adapter, 0);
		AppShareApplication.ignoreCase = false;
		assertEquals("Alpha beta Gamma", String.join(" ", names(apps)));
		assertEquals(-1, SortUtils.getSortIndex("unknown"));

		// Apps of the same size or time are equal in both directions.
		AppInfo one = app("One", "p.one", 1, "/1", 7, 9);
		AppInfo two = app("Two", "p.two", 1, "/2", 7, 9);
		for (int order = 0; order < 2; order++) {
			assertEquals(0, new AppSizeComparator(order).compare(one, two));
			assertEquals(0, new AppTimeComparator(order).compare(two, one));
		}
	}

	@Test
	public void aRecycledRowShowsOnlyWhatItsNewAppHas() {
		// With icons off, the row holds only text; showIcons is static and is set back at the end
		// of the test.
		AppShareApplication.showIcons = false;
		AppInfo phone = app("Phone", "p.phone", 1, "/data/app/p.phone.apk", 1, 1);
		phone.type = 1;
		phone.versionName = null;
		AppInfo sd = app("Sd", "p.sd", 1, "/mnt/asec/p.sd/pkg.apk", 1, 1);
		sd.type = 2;
		AppListAdapter adapter = new AppListAdapter(app, new ArrayList<AppInfo>(List.of(phone, sd)));
		View row = adapter.getView(0, null, null);
		// The row built for Phone is reused for Sd and then for Phone again: the location view
		// shows for the type-2 app, and going back leaves no version text and no background from
		// Sd.
		row = adapter.getView(1, row, null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.location).getVisibility());
		row = adapter.getView(0, row, null);
		assertEquals("", ((TextView) row.findViewById(R.id.version)).getText().toString());
		assertNull(row.findViewById(R.id.path_name).getBackground());

		SearchResultAdapter found = new SearchResultAdapter(app, new ArrayList<AppInfo>(List.of(sd, phone)), null);
		// SearchResultAdapter must also clear the version when a row moves from Sd to Phone, whose
		// versionName is null.
		View hit = found.getView(1, found.getView(0, null, null), null);
		assertEquals("", ((TextView) hit.findViewById(R.id.version)).getText().toString());
		AppShareApplication.showIcons = true;
	}

	private PackageInfo installed(String pkg, String path, int flags, int installLocation) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = "it's 1";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		// The apostrophes in the label and version must come through the loader unchanged, as the
		// checks on p.data show.
		info.applicationInfo.nonLocalizedLabel = "Bob's " + pkg;
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = path;
		info.applicationInfo.flags = flags;
		info.applicationInfo.installLocation = installLocation;
		shadowOf(app.getPackageManager()).installPackage(info);
		return info;
	}

	@Test
	public void loaderTypesByPathAndInstallLocationRules() throws Exception {
		InstallLocationHelper helper = new InstallLocationHelper();
		helper.updateInstallLocation();
		installed("p.data", "/data/app/p.apk", 0, PackageInfo.INSTALL_LOCATION_UNSPECIFIED);
		installed("p.asec", "/mnt/asec/p/pkg.apk", ApplicationInfo.FLAG_EXTERNAL_STORAGE,
				PackageInfo.INSTALL_LOCATION_UNSPECIFIED);
		installed("p.system", "/system/app/p.apk", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP,
				PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL);
		installed("p.prefer", "/data/app/q.apk", 0, PackageInfo.INSTALL_LOCATION_AUTO);

		// The path and flags choose the type: /data/app gives 1, and the external-storage flag on
		// /mnt/asec gives 2. p.prefer, on /data/app with INSTALL_LOCATION_AUTO, is still reported
		// as external.
		AppInfo data = AppInfoLoader.loadAppInfo(app, "p.data", helper);
		assertEquals(1, data.type);
		assertEquals(InstallLocationHelper.LOCATION_INTERNAL, data.installLocation);
		assertEquals("Bob's p.data", data.appName);
		assertEquals("it's 1", data.versionName);
		AppInfo asec = AppInfoLoader.loadAppInfo(app, "p.asec", helper);
		assertEquals(2, asec.type);
		assertEquals(InstallLocationHelper.LOCATION_EXTERNAL, asec.installLocation);
		AppInfo system = AppInfoLoader.loadAppInfo(app, "p.system", helper);
		// FLAG_SYSTEM together with FLAG_UPDATED_SYSTEM_APP gives type 3 and an internal location,
		// despite PREFER_EXTERNAL.
		assertEquals(3, system.type);
		assertEquals(InstallLocationHelper.LOCATION_INTERNAL, system.installLocation);
		assertEquals(0, system.canLaunch);
		assertEquals(InstallLocationHelper.LOCATION_EXTERNAL,
				AppInfoLoader.loadAppInfo(app, "p.prefer", helper).installLocation);

		File vendorApk = new File(Host.SDCARD, "vendor/p.apk");
		vendorApk.getParentFile().mkdirs();
		Files.write(vendorApk.toPath(), new byte[] { 1, 2, 3 });
		installed("p.vendor", vendorApk.getPath(), 0, PackageInfo.INSTALL_LOCATION_UNSPECIFIED);
		AppInfo vendor = AppInfoLoader.loadAppInfo(app, "p.vendor", helper);
		// Size and time come from the APK file itself: the 3 bytes written give memory 3, and
		// createTime is the file's lastModified.
		assertEquals(3, vendor.memory);
		assertEquals(vendorApk.lastModified(), vendor.createTime);
	}

	@Test
	public void databaseClausesAndTheRowsTheyKeep() throws Exception {
		assertNull(AppDbHelper.buildPathInClause(0));
		// Zero paths give no clause at all, and the spacing is compared exactly, so any change to
		// the builder's separators breaks these strings.
		assertEquals("appPath in ( ? , ? ,  ? )", AppDbHelper.buildPathInClause(3));
		assertEquals("appPath not in (  ? )", AppDbHelper.buildPathNotInClause(1));

		AppDbHelper database = AppDbHelper.getInstance(app);
		File present = new File(Host.SDCARD, "present.apk");
		Files.write(present.toPath(), new byte[] { 1 });
		AppInfo user = app("User", "p.user", 1, present.getPath(), 1, 1);
		user.type = 1;
		AppInfo user2 = app("User", "p.user", 2, new File(Host.SDCARD, "gone.apk").getPath(), 1, 2);
		user2.type = 1;
		AppInfo stored = app("Stored", "p.user", 1, new File(Host.SDCARD, "stored.apk").getPath(), 1, 1);
		Files.write(new File(stored.appPath).toPath(), new byte[] { 1 });
		for (AppInfo info : List.of(user, user2, stored)) {
			database.insertAppInfo(info);
		}
		// Inserting user again still leaves three rows, so a repeated path is not added twice.
		database.insertAppInfo(user);
		assertEquals(3, database.getAllAppPaths().size());

		// Of the two type-1 rows, only user's file exists; after these queries the row for
		// gone.apk has left the table, as hasAppPath shows.
		assertEquals(1, database.queryAppInfoMapByTypes("time", 0, "1").size());
		assertEquals(0, database.queryAppInfoMapByTypes("time", 0).size());
		// stored is type 4 and is found under the key p.user_1.
		assertTrue(database.queryAppInfoMapByTypes("time", 1, "4").containsKey("p.user_1"));
		assertFalse(database.hasAppPath(user2.appPath));

		// Deleting by package removes the type-1 row but keeps stored, the type-4 row of the same
		// package.
		database.deleteByPackage("p.user");
		assertEquals(List.of(stored.appPath), database.getAllAppPaths());
	}

	@Test
	public void backupNamesTheCopyNameVersionAndSkipsWhatExists() throws Exception {
		File source = new File(Host.SDCARD, "download/source.apk");
		source.getParentFile().mkdirs();
		Files.write(source.toPath(), new byte[] { 1, 2, 3 });
		AppInfo versioned = app("Tool", "p.tool", 1, source.getPath(), 3, 1);
		versioned.versionName = "2.1";
		AppInfo unversioned = app("Plain", "p.plain", 1, source.getPath(), 3, 1);
		unversioned.versionName = null;
		ArrayList<AppInfo> apps = new ArrayList<AppInfo>(List.of(versioned, unversioned));
		AppListAdapter adapter = new AppListAdapter(app, apps);

		// BackupTask runs in the background, so each run is followed by settle before its file is
		// checked.
		new BackupTask(app, adapter, versioned).execute();
		Host.settle();
		new BackupTask(app, adapter, unversioned).execute();
		Host.settle();
		// A copy is named name_versionName.apk, or name.apk when there is no version: Tool at 2.1
		// gives Tool_2.1.apk, and Plain gives Plain.apk.
		assertTrue(new File(AppShareApplication.backupPath, "Tool_2.1.apk").isFile());
		assertTrue(new File(AppShareApplication.backupPath, "Plain.apk").isFile());

		new BackupTask(app, adapter, versioned).execute();
		Host.settle();
		// Backing up Tool a second time finds the existing copy and shows backup_esixt instead.
		assertEquals(app.getString(R.string.backup_esixt), ShadowToast.getTextOfLatestToast());
		AppInfo missing = app("Gone", "p.gone", 1, new File(Host.SDCARD, "gone.apk").getPath(), 3, 1);
		new BackupTask(app, adapter, missing).execute();
		Host.settle();
		// A source file that doesn't exist produces no copy.
		assertFalse(new File(AppShareApplication.backupPath, "Gone_1.0.apk").exists());
	}
}
