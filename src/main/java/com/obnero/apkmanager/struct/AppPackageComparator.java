/*
 * Orders AppInfo by packageName, ignoring case.
 */
package com.obnero.apkmanager.struct;

import java.util.Comparator;

public class AppPackageComparator implements Comparator<AppInfo> {

	@Override
	public int compare(AppInfo app1, AppInfo app2) {
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		return app1.packageName.compareToIgnoreCase(app2.packageName);
	}

}
