/*
 * Orders AppInfo by memory size: ascending when order is 0, descending for any other value.
 */
package com.obnero.apkmanager.struct;

import java.util.Comparator;

public class AppSizeComparator implements Comparator<AppInfo> {

	/**
	 * Only 0 means ascending; 1 and every other value sort descending.
	 */
	int order;//1 为降序，0 为升序
	
	public AppSizeComparator(int order) {
		this.order = order;
	}

	@Override
	public int compare(AppInfo app1, AppInfo app2) {
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		
		// Example: sizes 10 and 20 with order 0 give a negative result, so 10 comes first. With
		// order 1 the arguments are swapped and 20 comes first.
		return order == 0?compareLong(app1.memory, app2.memory):compareLong(app2.memory, app1.memory);
	}

	private int compareLong(long i, long j) {
		return Long.compare(i, j);
	}

}
