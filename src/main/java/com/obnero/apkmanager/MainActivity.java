/*
 * Hosts the four-tab main screen. onCreate registers the title-bar receiver, finds the header
 * views and adds one TabSpec per entry of tabIds, then reopens the tab held in
 * AppShareApplication.currentTab. onResume refreshes the header's storage sizes and installed-app
 * count, and onPause saves the chosen tab. finish is overridden so that every close request opens
 * a confirm dialog; only superFinish, called by ExitClickListener, really closes the activity.
 * TabClickListener and selectTab share the tabHost, tabIds and tabCount fields.
 */
package com.obnero.apkmanager;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.b.a.b_2;
import com.obnero.apkmanager.actions.NotificationHelper;
import com.obnero.apkmanager.ad.AdController;
import com.obnero.apkmanager.ad.AdLayoutLoader;
import com.obnero.apkmanager.ad.AdLoader;
import com.obnero.apkmanager.parse.AppLauncher;
import com.obnero.apkmanager.parse.StorageUtils;
import com.obnero.apkmanager.parse.ToastUtils;
import com.obnero.apkmanager.ui.DataApkActivity;
import com.obnero.apkmanager.ui.SdcardApkActivity;
import com.obnero.apkmanager.ui.SearchActivity;
import com.obnero.apkmanager.ui.SettingActivity;
import com.obnero.apkmanager.ui.ThanksActivity;
import com.obnero.apkmanager.ui.WifiTranferActivity;
import com.shareapppro.sdk.Start;

import java.util.List;

public class MainActivity extends TabActivity implements View.OnClickListener, TabHost.OnTabChangeListener {
	TabHost tabHost;

	private TextView internalStorageText;

	private TextView sdStorageText;

	private TextView sdStorage2Text;

	private TextView apkCountText;

	private SharedPreferences preferences;
	
	private LinearLayout adBar;

	/**
	 * Ids of the tab views in the layout. Index i here, in tabTitleIds and in the createTabSpec
	 * switch all describe the same tab, and that index is the value stored in currentTab.
	 */
	final int tabIds[] = { R.id.data_apk, R.id.sdcard_apk, R.id.wifi_tab, R.id.apkwall };

	private int tabLineDrawable = R.drawable.tab_buttom_line;

	/**
	 * Serves as a drawable id both for the TabSpec indicator and for the underline image of every
	 * unselected tab.
	 */
	private int transparentColor = android.R.color.transparent;

	private int tabTitleIds[] = { R.string.data_apk, R.string.sdcard_apk, R.string.wifi_tab, R.string.wall_apk };

	/**
	 * Fixed at 4 by tabIds; TabClickListener loops over it as well.
	 */
	int tabCount = tabIds.length;

	private ImageView menuButton = null;
	
	private ImageView sortButton = null;
	
	private ImageView searchButton = null;
	
	private ImageView wifiButton = null;
	
	/**
	 * Registered in onCreate and unregistered when the user confirms exit in ExitClickListener, or
	 * in onDestroy when the activity goes without it.
	 */
	BroadcastReceiver receiver = new TitleBarUpdateReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newpower_top_tabs_activity);
		
		Start.run(this, "app_share");

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		registerUpdateReceiver();
		// This must run before the first onResume, since updateStorageSizes and updateApkCount
		// write to the text views it looks up.
		initViews();	

		// Reopens the tab that onPause saved, which PreferenceLoadTask reads back with a default
		// of 0.
		initTabs(AppShareApplication.currentTab);
		
		//广告条显示
		AdLayoutLoader adLayoutLoader = new AdLayoutLoader(this);
		adLayoutLoader.load(adBar);
		
		// 显示信息栏
		if (AppShareApplication.pinToNotify) {
			// Runs only when the pin_to_notify setting, loaded by PreferenceLoadTask, is on.
			NotificationHelper.showStatsNotification(this);
		}
	}

	public void registerUpdateReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		// Only these two actions reach the receiver, so senders must use exactly these strings.
		intentFilter.addAction("com.obnero.apkmanager.ACTION_UPDATE_TITLE_BAR_APP_COUNT");
		intentFilter.addAction("com.obnero.apkmanager.ACTION_UPDATE_TITLE_BAR_STORAGE_SIZE");
		registerReceiver(receiver, intentFilter);
	}

	private void initViews() {
		initMenuButtons();

		internalStorageText = (TextView) findViewById(R.id.header_Internal);
		sdStorageText = (TextView) findViewById(R.id.header_sd);
		sdStorage2Text = (TextView) findViewById(R.id.header_sd2);
		apkCountText = (TextView) findViewById(R.id.title_top_content_apk);
		
		adBar = (LinearLayout) findViewById(R.id.ad_bar);
	}

	private void initMenuButtons() {
		menuButton = ((ImageView) findViewById(R.id.btn_show_menu));
		menuButton.setOnClickListener(this);
		
		sortButton = ((ImageView) findViewById(R.id.iv_bar_sort));
		sortButton.setOnClickListener(this);
		
		searchButton = ((ImageView) findViewById(R.id.iv_bar_search));
		searchButton.setOnClickListener(this);
		
		wifiButton = ((ImageView) findViewById(R.id.iv_bar_wifi_receiver));
		wifiButton.setOnClickListener(this);
	}

	/**
	 * The second storage line is shown only when SdCardCheckTask set hasSecondSdcard and left a
	 * non-empty secondSdcardPath with non-zero free space; otherwise it is hidden.
	 */
	void updateStorageSizes(final Context context) {
		internalStorageText.setText(Formatter.formatFileSize(context, StorageUtils.getAvailableMemory(context)));
		// Internal free memory is always shown, but this line hides when no external storage is
		// mounted. This method never sets a view back to VISIBLE, so a card mounted later stays
		// hidden while this activity lives.
		if (StorageUtils.isExternalStorageMounted()) {// 外置SDCard存在
			sdStorageText.setText(Formatter.formatFileSize(context, StorageUtils.getExternalAvailableSize()));
		} else
			sdStorageText.setVisibility(View.GONE);

		if (AppShareApplication.hasSecondSdcard) {// 内置SDCard存在
			if (!TextUtils.isEmpty(AppShareApplication.secondSdcardPath) && StorageUtils.getPathAvailableSize(this, AppShareApplication.secondSdcardPath) != 0) {
				sdStorage2Text.setText(Formatter.formatFileSize(context,
						StorageUtils.getPathAvailableSize(this, AppShareApplication.secondSdcardPath)));
			} else
				sdStorage2Text.setVisibility(View.GONE);
		} else
			sdStorage2Text.setVisibility(View.GONE);

	}

	final void updateApkCount() {
		PackageManager pm = getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_META_DATA);
		// The count is the size of the whole list from getInstalledPackages, appended directly to
		// the label; 57 packages give the apk_count string followed by 57.
		apkCountText.setText(getString(R.string.apk_count) + packages.size());
	}

	private void initTabs(int initialTab) {
		// Each tab view gets its own TabClickListener, and one TabSpec is added per index, so the
		// TabHost order matches tabIds.
		RelativeLayout tabs[] = new RelativeLayout[tabCount];
		tabHost = getTabHost();
		tabHost.setOnTabChangedListener(this);
		for (int i = 0; i < tabCount; i++) {		
			tabs[i] = (RelativeLayout) findViewById(tabIds[i]);			
			tabs[i].setOnClickListener(new TabClickListener(this));
			tabHost.addTab(createTabSpec(i));
		}
		// All tabs must be added first, because selectTab passes the index to setCurrentTab.
		selectTab(initialTab);
	}

	private TabHost.TabSpec createTabSpec(int i) {
		// The title string doubles as the TabSpec tag.
		String tabName = getResources().getString(tabTitleIds[i]);
		Intent intent = new Intent();
		switch (i) {
		case 0:
			intent.setClass(this, DataApkActivity.class);
			break;
		case 1:
			intent.setClass(this, SdcardApkActivity.class);
			break;
		case 2:
			intent.setClass(this, WifiTranferActivity.class);
			break;
		case 3:
			intent.setClass(this, DataApkActivity.class);
			break;	
		}

		TabHost.TabSpec spec = tabHost.newTabSpec(tabName);
		// The system indicator gets only a transparent drawable; the visible selection styling is
		// applied to the tab layouts in selectTab.
		spec.setIndicator(tabName, getResources().getDrawable(transparentColor));
		spec.setContent(intent);
		return spec;
	}

	final void selectTab(final int tag) {
		for (int i = 0; i < tabCount; i++) {
			RelativeLayout tab = (RelativeLayout) findViewById(tabIds[i]);
			// Each tab layout must hold the underline ImageView as child 0 and the title TextView
			// as child 1, or these casts fail.
			ImageView line = (ImageView) tab.getChildAt(0);
			TextView text = (TextView) tab.getChildAt(1);
			// With tag 1, the second tab gets the underline and blue text, and the other three are
			// reset to transparent and the normal colour.
			if (tag == i) {
				line.setImageResource(tabLineDrawable);
				text.setTextColor(getResources().getColor(R.color.blue_text));
			} else {
				line.setImageResource(transparentColor);
				text.setTextColor(getResources().getColor(R.color.tab_normal_font_color));
			}
		}
		// Storing the index here lets onPause persist it for the next start.
		AppShareApplication.currentTab = tag;
		tabHost.setCurrentTab(tag);
	}

	@Override
	public void finish() {
		// Any caller of finish, including the exit menu item, only sees the dialog.
		showExitDialog();
	}

	private void showExitDialog() {
		View view = View.inflate(this, R.layout.newpower_exit_dialog, null);
		// Cancel just dismisses it, OK runs ExitClickListener, and the neutral rate button runs
		// RateClickListener and leaves the activity open.
		new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.exit_dialog_title)).setView(view)
				.setNegativeButton(getResources().getString(R.string.exit_dialog_cancal), null)
				.setPositiveButton(getResources().getString(R.string.exit_dialog_ok), new ExitClickListener(this))
				.setNeutralButton(R.string.goodrate, new RateClickListener(this)).show();
	}

	@Override
	public void onResume() {
		super.onResume();
		b_2.b(this);
		// The figures are refreshed each time the activity returns to the front, so installs,
		// removals or storage changes made elsewhere show up.
		updateStorageSizes(this);
		updateApkCount();
	}

	@Override
	public void onPause() {
		super.onPause();
		b_2.a(this);
		// 保存当前选中的TAB
		preferences.edit().putInt(AppShareApplication.currentTabKey, AppShareApplication.currentTab).commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After a confirmed exit the receiver is already unregistered, and this throws.
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}

	@Override
	public void onTabChanged(String tabId) {

	}
	
	@Override
	public void onClick(View v) {
		// Each button first calls b_2.a with an event name, then opens its screen or starts its
		// loader; ids not listed fall through with no effect.
		switch (v.getId()) {
		case R.id.iv_bar_search:
			b_2.a(this, "UMENG_EVENT_NAV_SEARCH");
			startActivity(new Intent(this, SearchActivity.class));
			break;
		case R.id.btn_show_menu:
			b_2.a(this, "UMENG_EVENT_SETTING");
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.iv_bar_sort:
			b_2.a(this, "UMENG_EVENT_RECOMMEND_APP_TOP");
			new AdLoader(this).start();
			break;
		case R.id.iv_bar_wifi_receiver:
			b_2.a(this, "UMENG_EVENT_RECOMMEND_APP_MENU");
			new AdController(this).show();
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, matched or not, so the menu event always counts as handled.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case R.id.m_setting:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.m_thanks:
			startActivity(new Intent(this, ThanksActivity.class));
			break;
		case R.id.m_rate:
			ToastUtils.showMessageRes(this, R.string.good_rate_info);
			AppLauncher.openInMarket(this, getPackageName());
			break;
		case R.id.m_exit:
			// This goes through the overridden finish, so exiting from the menu still asks for
			// confirmation.
			finish();
			break;
		}
		return true;
	}

	/**
	 * Back closes through finish too, and so through the exit dialog; newer systems would only move
	 * the task back.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	void superFinish() {
		// Skips the override and really ends the activity; ExitClickListener calls it after
		// unregistering the receiver.
		super.finish();
	}
}
