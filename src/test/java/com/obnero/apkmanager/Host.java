/*
 * Prepares Robolectric's device before each test's application is created and provides helpers
 * that the tests share. onSetupApplicationState wipes and remounts the storage folders, registers
 * a stub package service and resets AppShareApplication's static flags and the AppDbHelper
 * singleton. install and put copy prebuilt test APKs into place, and launch and openTab start
 * screens as Android would. settle waits until AsyncTask work and the main looper are quiet, so
 * tests call it after anything that starts background work.
 */
package com.obnero.apkmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.FrameLayout;
import android.os.Environment;

import com.obnero.apkmanager.provider.AppDbHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The device's part, set before the app is created, for the start and for every test: external
 * storage mounted at one folder with its size stats, and the package service.
 */
public class Host implements TestEnvironmentLifecyclePlugin {
	/** The external storage; StoragePaths reads it once, so it stays the same folder. */
	public static final File SDCARD = new File(System.getProperty("user.dir"), "target/sdcard");
	/** Where the device keeps the test's user apps and system apps. */
	public static final File DATA_APPS = new File("/data/apkmanager-test/app");
	public static final File SYSTEM_APPS = new File("/system/apkmanager-test/app");

	@Override
	public void onSetupApplicationState() {
		// Files left by the previous test are deleted first, so every test starts with empty
		// storage and app folders.
		delete(SDCARD);
		delete(DATA_APPS.getParentFile());
		delete(SYSTEM_APPS.getParentFile());
		SDCARD.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 1 << 20 total blocks with 1 << 19 (524288) free and available, so the storage reports
		// half of its blocks free.
		ShadowStatFs.registerStats(SDCARD, 1 << 20, 1 << 19, 1 << 19);
		// Every call into this proxy returns 0 when the method returns int, and null for any other
		// return type.
		ShadowServiceManager.addBinderService("package", IPackageManager.class,
				(IPackageManager) Proxy.newProxyInstance(IPackageManager.class.getClassLoader(),
						new Class<?>[] { IPackageManager.class },
						(proxy, method, args) -> method.getReturnType() == int.class ? 0 : null));
		// Each test's app starts as a new process does: the state no start loads is reset.
		AppShareApplication.ready = false;
		AppShareApplication.hasSecondSdcard = false;
		AppShareApplication.secondSdcardPath = "/**SAMPLEWORKSHOP**/";
		AppShareApplication.backupPathChanged = AppShareApplication.backupPathDirty = false;
		AppShareApplication.receiverBoxPathChanged = AppShareApplication.receiverBoxPathDirty = false;
		try {
			// The database helper is a process-wide singleton; each test's app gets a new one.
			Field instance = AppDbHelper.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			// A failed reset stops the test setup instead of letting the test share the old
			// helper.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Installs a test APK (target/test-apks/NAME.apk, built by aapt) on the device: its file goes to
	 * dir, and the package manager holds it, with a launcher entry when launchable.
	 */
	public static PackageInfo install(String name, File dir, boolean launchable) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File apk = new File(dir, name + ".apk");
		dir.mkdirs();
		Files.copy(new File("target/test-apks/" + name + ".apk").toPath(), apk.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		PackageInfo info = app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
		// Both source paths point at the copy, so the app finds the installed file where the
		// package manager says it is.
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
		// Only folders under /system/ make a system app: SYSTEM_APPS gets FLAG_SYSTEM and
		// DATA_APPS does not.
		if (dir.getPath().startsWith("/system/")) {
			info.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
		}
		shadowOf(app.getPackageManager()).installPackage(info);
		if (launchable) {
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(info.packageName);
			ResolveInfo entry = new ResolveInfo();
			entry.activityInfo = new ActivityInfo();
			entry.activityInfo.packageName = info.packageName;
			// The launcher activity's class name is the package plus ".Main", so package p.x gives
			// p.x.Main.
			entry.activityInfo.name = info.packageName + ".Main";
			entry.activityInfo.applicationInfo = info.applicationInfo;
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, entry);
		}
		return info;
	}

	/** Puts a test APK (target/test-apks/NAME.apk) on the external storage at path. */
	public static File put(String name, String path) throws Exception {
		File file = new File(SDCARD, path);
		file.getParentFile().mkdirs();
		// Without REPLACE_EXISTING, copying onto an existing file throws; the first put of a path
		// can't hit this because SDCARD starts empty.
		Files.copy(new File("target/test-apks/" + name + ".apk").toPath(), file.toPath());
		return file;
	}

	static void delete(File file) {
		// Children are deleted first because File.delete fails on a non-empty folder; listFiles
		// gives null for a plain or missing file, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** Starts the launcher activity that the manifest names and lets the start's work finish. */
	public static Activity launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> activity =
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 512L << 20 is 512 MiB available out of 2048 MiB total.
		memory.availMem = 512L << 20;
		memory.totalMem = 2048L << 20;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		// The app as the device holds it: installed under /data/app/, signed.
		PackageInfo self = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		self.applicationInfo.sourceDir = self.applicationInfo.publicSourceDir = "/data/app/" + app.getPackageName() + ".apk";
		self.signatures = new Signature[] { new Signature(new byte[] { 1, 2, 3 }) };
		// setup runs create, start, postCreate and resume and makes the activity visible, so the
		// layout exists before settle runs.
		Activity main = Robolectric.buildActivity(activity, launcher).setup().get();
		settle();
		return main;
	}

	/**
	 * Taps tab i of the main screen and starts the screen its tab spec names, inside the tab's
	 * content as Android's TabHost does (Robolectric's TabHost keeps only the specs).
	 */
	public static Activity openTab(MainActivity main, int i) throws Exception {
		main.findViewById(main.tabIds[i]).performClick();
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(((ShadowTabHost) Shadow.extract(main.tabHost)).getCurrentTabSpec());
		Intent content = spec.getContentAsIntent();
		Class<? extends Activity> screen =
				Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class);
		Activity tab = Robolectric.buildActivity(screen, content).create().start().postCreate(null).resume().get();
		FrameLayout frame = (FrameLayout) main.findViewById(android.R.id.tabcontent);
		// The previous tab's view is removed, so the content holds only the screen just started.
		frame.removeAllViews();
		frame.addView(tab.getWindow().getDecorView());
		settle();
		return tab;
	}

	/** Lets the background tasks end and the main thread run what they posted. */
	public static void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int quiet = 0;
		// The loop stops after three passes in a row with an idle pool, or after 1000 passes,
		// because a single idle check could miss a task queued by a runnable that the looper runs
		// next. For example, a pool that is first idle at pass 4 ends the loop after pass 6.
		for (int i = 0; i < 1000 && quiet < 3; i++) {
			// A frame's time, so that the views lay out what changed.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
			// The short sleep gives the pool's threads time to run between checks.
			Thread.sleep(5);
		}
	}
}
