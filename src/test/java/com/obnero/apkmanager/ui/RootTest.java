/*
 * Drives the app's root features against a device whose su and pm are scripts, each steered by a
 * file. While REFUSED exists the root prompt refuses, and PACKAGES lists what pm holds. Each test
 * clears both files and AppShareApplication.ready, then launches the main screen. It ticks options
 * on the settings screen, taps rows and dialog items, and checks toasts, notifications, the static
 * counters and files. The last test calls InstallManager and MountUtils directly, with no screen
 * involved.
 */
package com.obnero.apkmanager.ui;

import static com.obnero.apkmanager.ui.InstalledAppsTest.startedScreen;
import static com.obnero.apkmanager.ui.SdcardApksTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.obnero.apkmanager.AppShareApplication;
import com.obnero.apkmanager.Host;
import com.obnero.apkmanager.MainActivity;
import com.obnero.apkmanager.R;
import com.obnero.mount.MountUtils;
import com.obnero.root.InstallManager;
import com.obnero.root.result.InstallResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RootTest {
	/** While it exists, the device's root prompt refuses (stubs/bin/su). */
	static final File REFUSED = new File(System.getenv("SU_REFUSED"));
	/** The packages the device's pm holds (stubs/bin/pm). */
	static final File PACKAGES = new File(System.getenv("PM_PACKAGES"));

	private Application app;
	private SharedPreferences preferences;
	/**
	 * A fresh main screen from each setup; every test starts its taps from it.
	 */
	private MainActivity main;

	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		preferences = PreferenceManager.getDefaultSharedPreferences(app);
		// With both files gone the prompt grants root, and pm holds nothing until a test writes
		// PACKAGES.
		REFUSED.delete();
		PACKAGES.delete();
		// ready is static and outlives a test; clearing it means only this test's own toggles can
		// set it true.
		AppShareApplication.ready = false;
		main = (MainActivity) Host.launch();
	}

	@After
	public void grantAgain() {
		// Setup clears REFUSED as well, but other test classes call su without doing so, so a
		// refusal left here would leak into them.
		REFUSED.delete();
	}

	private SettingActivity settings() throws Exception {
		// The menu button opens the settings screen; startedScreen hands back the activity that
		// click started.
		main.findViewById(R.id.btn_show_menu).performClick();
		return (SettingActivity) startedScreen();
	}

	private void toggle(SettingActivity settings, String key) throws Exception {
		// performClick on the preference ticks or unticks it as a tap would, so its change
		// listeners run; settle lets their work finish before the caller's asserts.
		settings.findPreference(key).performClick(settings.getPreferenceScreen());
		Host.settle();
	}

	@Test
	public void rootToggleAsksForTheRootShellAndUnticksWhenRefused() throws Exception {
		SettingActivity settings = settings();
		// The first tap ticks root and gains the shell; the second unticks it and drops ready
		// again.
		toggle(settings, "root");
		assertTrue(AppShareApplication.ready);
		toggle(settings, "root");
		assertFalse(AppShareApplication.ready);

		// While su refuses, ticking root fails three ways at once: ready stays false, the
		// get_root_fail toast shows, and the box is unticked again.
		REFUSED.createNewFile();
		toggle(settings, "root");
		assertFalse(AppShareApplication.ready);
		assertEquals(app.getString(R.string.get_root_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(((CheckBoxPreference) settings.findPreference("root")).isChecked());

		// Saving root as on and calling onCreate again acts like a fresh start; the saved flag
		// alone makes the app ask for root.
		preferences.edit().putBoolean("root", true).commit();
		// Without the reset, the toast left by the refused toggle above would satisfy the next
		// assert on its own.
		ShadowToast.reset();
		((AppShareApplication) app).onCreate();
		Host.settle();
		assertEquals(app.getString(R.string.get_root_fail), ShadowToast.getTextOfLatestToast());
		REFUSED.delete();
		((AppShareApplication) app).onCreate();
		Host.settle();
		assertTrue(AppShareApplication.ready);
	}

	/**
	 * Root is ticked first, then the option that needs it; the assert confirms the shell was
	 * granted.
	 */
	private void rootOn(String key) throws Exception {
		SettingActivity settings = settings();
		toggle(settings, "root");
		toggle(settings, key);
		assertTrue(AppShareApplication.ready);
	}

	@Test
	public void rootInstallRunsPmInTheRootShellWithNotificationsAndTheCounter() throws Exception {
		// The space in the file name checks that the path reaches pm in the root shell as one
		// argument.
		File spaced = Host.put("beta", "download/Beta Copy.apk");
		File broken = Host.put("alpha", "download/alpha.apk");
		rootOn("root_install");
		SdcardApkActivity sd = (SdcardApkActivity) Host.openTab(main, 1);
		// The row for alpha.apk was built from the real archive; overwriting it with three bytes
		// afterwards makes pm reject it later.
		Files.write(broken.toPath(), new byte[] { 1, 2, 3 });

		tapRow(sd.appListView, "Beta Copy.apk");
		// Item 0 of the row menu installs, as the toast, package list and counter show.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Host.settle();
		startedScreen();
		Host.settle();
		assertEquals(app.getString(R.string.install_complete), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("com.example.beta"), Files.readAllLines(PACKAGES.toPath()));
		// A root install leaves the source archive on the card.
		assertTrue(spaced.isFile());
		// Only successes count: one after beta, and still one after alpha fails below.
		assertEquals(1, AppShareApplication.installedCount);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(app.getString(R.string.install_complete),
				shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle().toString());

		tapRow(sd.appListView, "download/alpha.apk");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Host.settle();
		startedScreen();
		Host.settle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Install failed: Alpha Failure"));
		assertEquals(1, AppShareApplication.installedCount);
	}

	@Test
	public void rootUninstallRemovesUserAppsByPmAndSystemAppsByTheirFile() throws Exception {
		// alpha is a user app that pm knows from PACKAGES; sys is a system app, removed by its
		// file instead.
		Host.install("alpha", Host.DATA_APPS, true);
		File sys = new File(Host.SYSTEM_APPS, "sys.apk");
		Host.install("sys", Host.SYSTEM_APPS, true);
		Files.write(PACKAGES.toPath(), List.of("com.example.alpha"));
		rootOn("root_uninstall");
		preferences.edit().putBoolean("root_systemapp_uninstall", true).commit();

		DataApkActivity apps = (DataApkActivity) Host.openTab(main, 0);
		// Row 0 of this list opens the system apps screen, which is why alpha sits at child and
		// position 1.
		android.view.View row = apps.listView.getChildAt(1);
		apps.listView.performItemClick(row, 1, 1);
		// Item 1 then the positive button runs the root uninstall; pm empties PACKAGES and the
		// counter becomes 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Host.settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
		startedScreen();
		Host.settle();
		assertEquals(app.getString(R.string.uninstall_complete), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(), Files.readAllLines(PACKAGES.toPath()));
		assertEquals(1, AppShareApplication.uninstalledCount);

		apps.listView.getChildAt(0).performClick();
		SystemApkActivity system = (SystemApkActivity) startedScreen();
		ListView list = (ListView) system.findViewById(R.id.local_app_list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Item 9 on the system row, then the negative button, leaves a Sys_1.0.apk backup in
		// backupPath before the apk file itself is deleted.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(9);
		Host.settle();
		assertEquals(null, InstalledAppsTest.startedBeforeBackgroundWork(
				ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE)));
		assertTrue(new File(AppShareApplication.backupPath, "Sys_1.0.apk").isFile());
		startedScreen();
		Host.settle();
		assertFalse(sys.exists());
		assertEquals(app.getString(R.string.uninstall_system_complete), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rootShellRules() throws Exception {
		InstallManager manager = InstallManager.getInstance();
		// A real archive gives success with pm's own text, a missing path gives the quoted failure
		// line, and an unknown package can't be uninstalled.
		InstallResult installed = manager.installApp(new File("target/test-apks/beta.apk").getAbsolutePath());
		assertTrue(installed.isSuccess());
		assertEquals("Success", installed.getMessage());
		InstallResult junk = manager.installApp("/nowhere/x.apk");
		assertFalse(junk.isSuccess());
		assertEquals("Failure [INSTALL_FAILED_INVALID_APK]", junk.getMessage());
		assertFalse(manager.uninstallApp("com.example.unknown").isSuccess());

		// With the prompt refusing, requestRoot returns false and an uninstall reports "Permission
		// denied" rather than a pm message.
		REFUSED.createNewFile();
		assertFalse(manager.requestRoot());
		InstallResult refused = manager.uninstallApp("com.example.beta");
		assertFalse(refused.isSuccess());
		assertEquals("Permission denied", refused.getMessage());
		REFUSED.delete();

		// remount returns true both for a file path with "rw" and for a directory with an
		// uppercase option.
		assertTrue(MountUtils.remount("/proc/self/status", "rw"));
		assertTrue(MountUtils.remount("/proc/", "RELATIME"));
	}
}
