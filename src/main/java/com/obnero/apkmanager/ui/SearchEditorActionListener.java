/*
 * Runs the search on any editor action, whatever the action id, and returns true so the event
 * counts as handled.
 */
package com.obnero.apkmanager.ui;

import android.view.KeyEvent;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {

	final SearchActivity activity;

	SearchEditorActionListener(SearchActivity activity) {
		this.activity = activity;
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		activity.submitSearch();
		return true;
	}

}
