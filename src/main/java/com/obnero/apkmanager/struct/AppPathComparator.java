package com.obnero.apkmanager.struct;

import java.util.Comparator;

public class AppPathComparator implements Comparator {

	@Override
	public int compare(Object paramT1, Object paramT2) {
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		AppInfo app1 = (AppInfo) paramT1;
		AppInfo app2 = (AppInfo) paramT2;
		// Case-sensitive, so uppercase paths sort before lowercase ones.
		return app1.appPath.compareTo(app2.appPath);
	}

}
