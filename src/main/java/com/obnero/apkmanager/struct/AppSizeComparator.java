package com.obnero.apkmanager.struct;

import java.util.Comparator;

public class AppSizeComparator implements Comparator {

	/**
	 * Any value other than 0 sorts descending, not only 1.
	 */
	int order;//1 为降序，0 为升序
	
	public AppSizeComparator(int order) {
		this.order = order;
	}

	@Override
	public int compare(Object paramT1, Object paramT2) {
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		AppInfo app1 = (AppInfo) paramT1;
		AppInfo app2 = (AppInfo) paramT2;
		
		// Descending order is produced by swapping the arguments.
		return order == 0?compareLong(app1.memory, app2.memory):compareLong(app2.memory, app1.memory);
	}

	private int compareLong(long i, long j) {
		return Long.compare(i, j);
	}

}
