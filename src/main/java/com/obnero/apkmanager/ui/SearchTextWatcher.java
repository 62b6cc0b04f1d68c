/*
 * Watches the keyword box. Once its text becomes empty, the no-result area, the result title and
 * the result list are hidden. The text is read from keywordInput rather than from the Editable
 * argument, and non-empty text leaves the views as they are.
 */
package com.obnero.apkmanager.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

class SearchTextWatcher implements TextWatcher {

	final SearchActivity activity;
	SearchTextWatcher(SearchActivity activity) {
		this.activity = activity;
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void afterTextChanged(Editable s) {
		String key = activity.keywordInput.getText().toString();
		if (TextUtils.isEmpty(key)) {
			activity.noResultArea.setVisibility(View.GONE);
			activity.searchTitle.setVisibility(View.GONE);
			activity.searchList.setVisibility(View.GONE);
		}
	}

}
