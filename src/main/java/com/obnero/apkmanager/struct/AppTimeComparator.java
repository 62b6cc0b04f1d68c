/*
 * Orders AppInfo by createTime: ascending when order is 0, descending for any other value.
 */
package com.obnero.apkmanager.struct;

import java.util.Comparator;

public class AppTimeComparator implements Comparator<AppInfo> {

	/**
	 * Only 0 means ascending; 1 and every other value sort descending.
	 */
	int order;//1 为降序，0 为升序
	
	public AppTimeComparator(int order) {
		this.order = order;
	}

	@Override
	public int compare(AppInfo app1, AppInfo app2) {
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		
		// For descending order the arguments are swapped rather than the result negated, so
		// Long.compare stays correct for any pair of times.
		return order == 0?compareLong(app1.createTime, app2.createTime):compareLong(app2.createTime, app1.createTime);
	}

	private int compareLong(long i, long j) {
		return Long.compare(i, j);
	}

}
