package com.obnero.apkmanager.actions;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.obnero.apkmanager.parse.InstallLocationHelper;
import com.obnero.apkmanager.struct.AppInfo;

import java.io.File;

public class AppInfoLoader {
	
	/**
	 * Fills an AppInfo for one installed package. Any exception, such as an unknown package name,
	 * is printed and the partly filled AppInfo is returned, never null.
	 */
	public static AppInfo loadAppInfo (PackageManager packageManager,String pkgName,
			 						   InstallLocationHelper installLocationHelper) {
		
		AppInfo appInfo = new AppInfo();
		
		try {
			
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
			// Stored as they are: AppDbHelper binds the values, so quotes need no doubling.
			appInfo.appName = String.valueOf(applicationInfo.loadLabel(packageManager));
			appInfo.packageName = applicationInfo.packageName;
			appInfo.appPath= applicationInfo.publicSourceDir;
			
			/* resolve the app's install location */
			appInfo.installLocation = installLocationHelper.resolveInstallLocation(applicationInfo);
			
			appInfo.versionCode = packageManager.getPackageInfo(pkgName, PackageManager.GET_META_DATA).versionCode;
			appInfo.versionName = packageManager.getPackageInfo(pkgName, PackageManager.GET_META_DATA).versionName;
			
			if (packageManager.getLaunchIntentForPackage(pkgName) == null) {
				// Set only when the package has no launcher entry. Otherwise canLaunch keeps
				// AppInfo's default.
				appInfo.canLaunch = 0;	
			}
			
		    File installApkFile = new File(applicationInfo.publicSourceDir);
			File dalvikCacheFile = null;
		
		    // type is chosen by APK path prefix: 1 under /data/, 2 under /mnt/asec/, 3 under
		    // /system/.
		    if (applicationInfo.publicSourceDir.startsWith("/data/")) {
		    	/* user app */
		    	dalvikCacheFile = new File("/data/dalvik-cache/data@app@" 
			    			    + applicationInfo.packageName 
			    			    + ".apk@classes.dex");
		    	appInfo.type = 1;
		    } else if (applicationInfo.publicSourceDir.startsWith("/mnt/asec/")) {
		    	/* sdcard app */
		    	dalvikCacheFile = new File("/data/dalvik-cache/mnt@asec@"
		    				+ installApkFile.getName() + "@pkg.apk@classes.dex");
		    	appInfo.type = 2;
		    } else if (applicationInfo.publicSourceDir.startsWith("/system/")) {
		    	/* system app */
		    	dalvikCacheFile = new File("/data/dalvik-cache/system@app@"
			    			+ installApkFile.getName() + "@classes.dex");
		    	appInfo.type = 3;
		    }
		    // File.length() is 0 for a missing file, so a 3,000,000-byte APK with no cache file
		    // gives memory 3,000,000. A path under another partition has no cache file to add.
		    appInfo.memory = installApkFile.length() + (dalvikCacheFile == null ? 0 : dalvikCacheFile.length());
		    
		    // Modification time of the APK in epoch milliseconds, or 0 if the file cannot be read.
		    appInfo.createTime = installApkFile.lastModified();
		    
		} catch (Exception e) {
			e.printStackTrace();
		}

		return appInfo;
	}
	
	// load a appinfo with given context and package name
	public static AppInfo loadAppInfo (Context context,String pkgName,
										InstallLocationHelper resolver) {
		return loadAppInfo (context.getPackageManager(),pkgName,resolver);
	}
	
}
