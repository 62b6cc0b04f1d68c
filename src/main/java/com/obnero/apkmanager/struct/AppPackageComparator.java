package com.obnero.apkmanager.struct;

import java.util.Comparator;

public class AppPackageComparator implements Comparator {

	@Override
	public int compare(Object paramT1, Object paramT2) {
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		AppInfo app1 = (AppInfo) paramT1;
		AppInfo app2 = (AppInfo) paramT2;
		// Case-insensitive, so package names differing only in case compare equal.
		return app1.packageName.compareToIgnoreCase(app2.packageName);
	}

}
