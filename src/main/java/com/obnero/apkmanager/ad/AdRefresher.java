/*
 * Package-private class offering a single public refresh call that takes no arguments.
 */
package com.obnero.apkmanager.ad;

class AdRefresher {
	public void refresh() {

	}
}
