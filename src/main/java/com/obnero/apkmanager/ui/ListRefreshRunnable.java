/*
 * Runnable that reloads the app list of the host's activity each time it runs.
 */
package com.obnero.apkmanager.ui;

class ListRefreshRunnable implements Runnable{
	
	final ListRefresher host;
	
	ListRefreshRunnable(ListRefresher host) {
		this.host = host;
	}
	
	@Override
	public void run() {
		host.activity.refreshAppList();
	}

}
