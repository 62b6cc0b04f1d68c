/*
 * Confirm callback that starts a Bluetooth share through ShareUtils, passing in the
 * ShareToFriendActivity.
 */
package com.obnero.apkmanager.ui;

import com.obnero.apkmanager.actions.Callback;
import com.obnero.apkmanager.actions.ShareUtils;

class ShareCompletionListener implements Callback {

	final ShareToFriendActivity activity;

	ShareCompletionListener(ShareToFriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm() {
		ShareUtils.shareViaBluetooth(activity);
	}

}
