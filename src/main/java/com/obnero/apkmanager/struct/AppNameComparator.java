/*
 * Orders AppInfo by appName, ignoring case when AppShareApplication.ignoreCase is set. Otherwise
 * it uses String.compareTo, where "Zed" sorts before "apple".
 */
package com.obnero.apkmanager.struct;

import com.obnero.apkmanager.AppShareApplication;

import java.util.Comparator;

public class AppNameComparator implements Comparator<AppInfo> {

	
	@Override
	public int compare(AppInfo app1, AppInfo app2) {
		// Sets the legacy merge sort system property on every comparison; the result returned does
		// not depend on it.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		
		if(AppShareApplication.ignoreCase)
			return app1.appName.compareToIgnoreCase(app2.appName);
		else
			return app1.appName.compareTo(app2.appName);
	}

}
