/*
 * Relays chosen-count changes to the SD card menu; a check also opens the drawer if it is closed,
 * while an uncheck never closes it.
 */
package com.obnero.apkmanager.ui;

class SdcardApkSelectionListener implements ScrollCallback{
	
	final SdcardApkActivity activity;
	
	SdcardApkSelectionListener(SdcardApkActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedCountChanged(boolean isChecked, int itemCount) {
		
		if (activity.drawer != null) {
			if (isChecked && !activity.drawer.isOpened()) {
				activity.drawer.animateOpen();
			}
		}
		
		activity.setMenuSelection(itemCount);		
	}

	@Override
	public void onCheckedCountChanged(int checkedCount) {
		activity.setMenuSelection(checkedCount);
	}

}
