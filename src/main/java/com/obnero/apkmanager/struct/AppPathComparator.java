/*
 * Orders AppInfo by appPath with case-sensitive String comparison.
 */
package com.obnero.apkmanager.struct;

import java.util.Comparator;

public class AppPathComparator implements Comparator<AppInfo> {

	@Override
	public int compare(AppInfo app1, AppInfo app2) {
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		return app1.appPath.compareTo(app2.appPath);
	}

}
