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

	/** Puts a test APK (target/test-apks/NAME.apk) on the storage at path. */
	static File put(String name, String path) throws Exception {
		File file = new File(Host.SDCARD, path);
		file.getParentFile().mkdirs();
		Files.copy(new File("target/test-apks/" + name + ".apk").toPath(), file.toPath());
		return file;
	}

	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Host.install("alpha", Host.DATA_APPS, true);
		put("alpha", "download/alpha.apk");
		put("alpha2", "download/alpha2.apk");
		put("beta", "download/Bob's.apk");
		put("beta", "a/b/c/d/beta.apk");
		for (String skipped : new String[] { "a/b/c/d/e/beta.apk", ".secret/beta.apk", "Android/beta.apk",
				"$RECYCLE.BIN/beta.apk", "RECYCLER/beta.apk", "System Volume Information/beta.apk" }) {
			put("beta", skipped);
		}
		put("alpha", "apkshare/backup/Alpha_1.2.apk");
		put("beta", "apkshare/receivebox/beta.apk");
		main = (MainActivity) Host.launch();
		Host.openTab(main, 0);
	}

	static Set<String> paths(ListView list) {
		Set<String> paths = new HashSet<String>();
		for (AppInfo info : rows(list)) {
			paths.add(info.appPath.substring(Host.SDCARD.getPath().length() + 1));
		}
		return paths;
	}

	/** The row the list shows for the file at path (the list has no header). */
	static View row(ListView list, String path) {
		for (int i = 0; i < rows(list).size(); i++) {
			if (rows(list).get(i).appPath.endsWith(path)) {
				return list.getAdapter().getView(i, null, list);
			}
		}
		throw new AssertionError(path + " is not listed");
	}

	static void tapRow(ListView list, String path) throws Exception {
		View row = row(list, path);
		list.performItemClick(row, rows(list).indexOf(row.findViewById(R.id.name).getTag()), 0);
		Host.settle();
	}

	@Test
	public void sdListShowsTheScannedArchivesWithTheirTags() throws Exception {
		SdcardApkActivity sd = (SdcardApkActivity) Host.openTab(main, 1);
		assertEquals(Set.of("download/alpha.apk", "download/alpha2.apk", "download/Bob's.apk", "a/b/c/d/beta.apk"),
				paths(sd.appListView));
		View alpha = row(sd.appListView, "download/alpha.apk");
		assertEquals("Alpha", ((TextView) alpha.findViewById(R.id.name)).getText().toString());
		assertEquals(View.VISIBLE, alpha.findViewById(R.id.installed).getVisibility());
		assertEquals(View.VISIBLE, alpha.findViewById(R.id.backuped).getVisibility());
		View higher = row(sd.appListView, "download/alpha2.apk");
		assertEquals("V1.3", ((TextView) higher.findViewById(R.id.version)).getText().toString());
		assertEquals(View.VISIBLE, higher.findViewById(R.id.highversion).getVisibility());
		assertEquals(View.GONE, higher.findViewById(R.id.installed).getVisibility());

		new File(Host.SDCARD, "download/alpha2.apk").delete();
		tapRow(sd.appListView, "download/alpha2.apk");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertFalse(paths(sd.appListView).contains("download/alpha2.apk"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		SdcardApkActivity none = (SdcardApkActivity) Host.openTab(main, 1);
		TextView noSd = (TextView) none.findViewById(R.id.no_sd);
		assertTrue(noSd.isShown());
		assertEquals(app.getString(R.string.no_sd), noSd.getText().toString());
	}
}
