/*
 * Searches the app database by name and shows the matches, or a no-result hint, in one screen.
 * Typing into the keyword field or tapping the search button leads to submitSearch, which checks
 * the keyword and passes it to performSearch; that method builds a LIKE filter, queries
 * AppDbHelper and swaps which views are visible. Tapping a result opens an action menu chosen by
 * where that app file lives. The database helper and the refresh receiver are set up in onCreate
 * and released in onDestroy, so nothing may query before onCreate has run.
 */
package com.obnero.apkmanager.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.b.a.b_2;
import com.obnero.apkmanager.AppShareApplication;
import com.obnero.apkmanager.R;
import com.obnero.apkmanager.ad.AdLayoutLoader;
import com.obnero.apkmanager.actions.AppMenuDialogs;
import com.obnero.apkmanager.parse.ToastUtils;
import com.obnero.apkmanager.provider.AppDbHelper;
import com.obnero.apkmanager.struct.AppInfo;
import com.obnero.apkmanager.uiextend.HighlightTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	EditText keywordInput;
	ListView searchList;
	SearchResultAdapter adapter;
	HighlightTextView searchTitle;
	ArrayList<AppInfo> results;
	LinearLayout noResultArea;
	private ImageView searchButton;
	private TextView noResultHint;
	private AppDbHelper database;
	private LinearLayout adLayout;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it receives broadcasts only while
	 * this screen exists.
	 */
	private BroadcastReceiver refreshReceiver = new SearchDeleteReceiver(this);

	private void registerRefreshReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("refushListview");
		// A failed registration is only logged, and the screen opens anyway.
		try {
			registerReceiver(refreshReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newpower_search_activity);
		findViews();

		registerRefreshReceiver();

		// findViews has already hooked up the listeners, but a search needs this field, so it must
		// be set before any search runs.
		this.database = AppDbHelper.getInstance(this);
		AdLayoutLoader adLoader = new AdLayoutLoader(this);
		adLoader.load(adLayout);

	}

	private void findViews() {
		searchList = (ListView) findViewById(R.id.search_list);
		searchList.setOnItemClickListener(this);
		searchTitle = (HighlightTextView) findViewById(R.id.search_title);
		searchButton = (ImageView) findViewById(R.id.search_button);
		searchButton.setOnClickListener(this);
		keywordInput = (EditText) findViewById(R.id.contact);
		keywordInput
				.setOnEditorActionListener(new SearchEditorActionListener(this));
		keywordInput.addTextChangedListener(new SearchTextWatcher(this));
		noResultArea = (LinearLayout) findViewById(R.id.search_no_result_area);
		noResultHint = (TextView) findViewById(R.id.search_no_result_hint);
		adLayout = (LinearLayout) findViewById(R.id.adlayout);
	}

	private void performSearch(String key) {
		try {
			String queryString = buildQuery(key);
			// Newest rows come first, and rows with the same time are ordered by the higher
			// versionCode.
			results = database.queryAppInfos(queryString, null,
					"time desc , versionCode desc");

			// When there are results, only the title and list are shown; otherwise only the hint
			// area is shown, so the two states never show at once.
			if (results.size() > 0) {
				String showText = String.format(getResources().getString(
						R.string.search_result_show), key, results.size());
				searchTitle.setHighlightText(showText, key);
				this.noResultArea.setVisibility(View.GONE);
				this.searchList.setVisibility(View.VISIBLE);
				this.searchTitle.setVisibility(View.VISIBLE);
				// A new adapter is built for each search with the keyword, replacing the list of
				// any earlier search.
				adapter = new SearchResultAdapter(this, results, key);
				searchList.setAdapter(adapter);
			} else {
				String noResultHintStr = String.format(getResources()
						.getString(R.string.search_no_result_hint_word), key);
				this.noResultArea.setVisibility(View.VISIBLE);
				this.searchList.setVisibility(View.GONE);
				this.searchTitle.setVisibility(View.GONE);
				this.noResultHint.setText(noResultHintStr);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String buildQuery(String key) {
		StringBuffer query = new StringBuffer();
		// quotes are doubled so the keyword stays inside the SQL literal
		query.append("appName like '%" + key.replace("'", "''") + "%'");
		return query.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_button:
			// The soft keyboard is hidden first so the results are not covered by it.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(keywordInput.getWindowToken(), 0);
			submitSearch();
			break;

		}
	}

	final void submitSearch() {
		// An event name is passed to b_2.a on every submit, including empty ones.
		b_2.a(SearchActivity.this, "UMENG_EVENT_SEARCH");
		// Surrounding spaces are trimmed, so a keyword of only spaces counts as empty.
		String key = String.valueOf(keywordInput.getText()).trim();
		try {
			if (null != key && !"".equals(key)) {
				performSearch(key);
			} else {
				// An empty keyword runs no query; the user gets a prompt and the focus goes back
				// to the input.
				ToastUtils.showMessageRes(this, R.string.input_key);
				keywordInput.requestFocus();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// The AppInfo is read from the tag on the row's name view, not from the position, so
			// the adapter must tag that view.
			View appName = view.findViewById(R.id.name);
			AppInfo appInfo = (AppInfo) appName.getTag();

			// Backup and receive-box paths are checked first, so a file under those folders gets
			// the provider menu even if its path also starts with /data/ or /system/.
			if (appInfo != null
					&& (appInfo.appPath
							.startsWith(AppShareApplication.backupPath) || appInfo.appPath
								.startsWith(AppShareApplication.receiverBoxPath))) {
				AppMenuDialogs.showProviderMenu(this, appInfo, database);
			} else if (appInfo != null && appInfo.appPath.startsWith("/data/")) {
				AppMenuDialogs.showAppMenu(this, adapter, appInfo);
			} else if (appInfo != null
					&& appInfo.appPath.startsWith("/system/")) {
				AppMenuDialogs.showListMenu(this, adapter, appInfo);
			} else {
				AppMenuDialogs.showInstalledMenu(this, adapter, appInfo,
						database);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		b_2.b(this);
		if (adapter != null) {
			// The list is redrawn when the screen comes back, so rows changed while it was hidden
			// show their new state.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		b_2.a(this);
		// The image loader's memory cache is emptied on leaving the screen, but only when
		// AppShareApplication.iconAutoManage is set.
		if (AppShareApplication.iconAutoManage) {
			ImageLoader.getInstance().clearMemoryCache();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (refreshReceiver != null) {
				unregisterReceiver(refreshReceiver);
			}
			// The receiver is unregistered first; if that throws, the database is not closed.
			this.database.closeDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
