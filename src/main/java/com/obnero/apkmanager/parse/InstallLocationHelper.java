/*
 * Predicts where an app is stored and returns LOCATION_INTERNAL (0) or LOCATION_EXTERNAL (1). The
 * constructor binds the package service through ServiceManager. updateInstallLocation caches the
 * device's default install location, and resolveInstallLocation reads that cache only for apps
 * whose manifest leaves the location unspecified, so it should be called before resolving such
 * apps.
 */
package com.obnero.apkmanager.parse;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.RemoteException;
import android.os.ServiceManager;

public class InstallLocationHelper {
	public static int LOCATION_EXTERNAL = 1;
	public static int LOCATION_INTERNAL = 0;

	/**
	 * Starts at 1 and keeps its previous value when the remote call fails or the device predates
	 * Gingerbread.
	 */
	int installLocation = 1;

	final IPackageManager packageManager;

	public InstallLocationHelper() {
		this.packageManager = IPackageManager.Stub.asInterface(ServiceManager.getService("package"));
	}

	public void updateInstallLocation() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			try {
				this.installLocation = this.packageManager.getInstallLocation();
			} catch (RemoteException e) {
			}
		}
	}

	public int resolveInstallLocation(ApplicationInfo appInfo) {
		int resolvedLocation = LOCATION_INTERNAL;

		// Before Gingerbread the result is always internal.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			// An app already on external storage resolves to external whatever its manifest
			// prefers.
			if ((appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
				resolvedLocation = LOCATION_EXTERNAL;
			} else if ((appInfo.flags & 0x40000000) != 0 || (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
				resolvedLocation = LOCATION_INTERNAL;
			} else {
				// A manifest preference of preferExternal or auto resolves to external.
				if (appInfo.installLocation == PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL || appInfo.installLocation == PackageInfo.INSTALL_LOCATION_AUTO) {
					resolvedLocation = LOCATION_EXTERNAL;
				} else if (appInfo.installLocation == PackageInfo.INSTALL_LOCATION_UNSPECIFIED) {
					// For example, with an unspecified app and a device default of
					// INSTALL_LOCATION_PREFER_EXTERNAL (2) the result is external. Any other
					// device default leaves it internal.
					if (this.installLocation == PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL) {
						resolvedLocation = LOCATION_EXTERNAL;
					}
				}
			}
		}

		return resolvedLocation;
	}
}
