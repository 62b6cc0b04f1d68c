/*
 * Action a dialog button runs when the user confirms it.
 */
package com.obnero.apkmanager.actions;

public interface Callback {
	void onConfirm();
}
