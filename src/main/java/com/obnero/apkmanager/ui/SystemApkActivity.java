/*
 * Lists the apps found under the /system/ path and lets the user act on them one at a time or in
 * batches. onCreate binds the title bar and list, registers a receiver for the app's own install
 * and uninstall actions, and builds the four-entry sliding-drawer menu. It then starts a
 * PackageScanTask that fills the list through appAdapter. Tapping a row opens a per-app menu, and
 * long-pressing toggles its chosen flag. The drawer's select, sort, backup and share actions all
 * work on that same adapter. moveAppToTop and removeAppByPackage edit appInfos in place, and
 * applyMenuSelection pushes a selection count into the drawer menu.
 */
package com.obnero.apkmanager.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.obnero.apkmanager.AppShareApplication;
import com.obnero.apkmanager.R;
import com.obnero.apkmanager.actions.AppMenuDialogs;
import com.obnero.apkmanager.actions.BackupHelper;
import com.obnero.apkmanager.actions.BroadcastHelper;
import com.obnero.apkmanager.actions.ItemSelector;
import com.obnero.apkmanager.actions.ShareUtils;
import com.obnero.apkmanager.actions.SortUtils;
import com.obnero.apkmanager.ad.AdController;
import com.obnero.apkmanager.ad.AdLoader;
import com.obnero.apkmanager.struct.AppInfo;
import com.obnero.apkmanager.task.PackageScanTask;
import com.obnero.apkmanager.uiextend.EmptyStateView;
import com.obnero.apkmanager.parse.DimensionUtils;
import com.obnero.menu.MainMenuAdapter;
import com.obnero.menu.MenuItem;
import com.obnero.menu.MenuProvider;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SystemApkActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private Context context;
	private TextView titleView;
	private ImageView menuButton = null;
	private ImageView searchButton = null;
	private ImageView sortButton = null;
	private ImageView wifiButton = null;

	private EmptyStateView emptyView;

	private ListView localAppList;
	AppListAdapter appAdapter;
	/**
	 * Created empty in initAppList and handed to appAdapter. onItemLongClick indexes it by list
	 * position, and moveAppToTop and removeAppByPackage edit it directly.
	 */
	private ArrayList<AppInfo> appInfos;

	private PackageScanTask loadTask;
	private RelativeLayout contentLayout;

	private GridView menuGrid;
	SlidingDrawer drawer;
	private MainMenuAdapter menuAdapter;

	/**
	 * Built in a field initializer from this activity. onCreate loads into adLayout, and onDestroy
	 * releases that same layout.
	 */
	AdController adHelper = new AdController(this);

	private LinearLayout adLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.newpower_applist_inc_action_activity);
		this.context = this;

		// initViews must run first, because initAppList uses localAppList and setupMenuGrid uses
		// menuGrid and drawer, all of which it looks up.
		initViews();
		// installReceiver is already non-null here, because field initializers run when the object
		// is constructed, before onCreate.
		registerInstallReceiver();
		setupMenuGrid();

		// load system apps
		initAppList();
		// The scan reads the /system/ path, sorts by AppShareApplication.systemSortKey and
		// delivers to appAdapter, so initAppList must have created the adapter before this line.
		loadTask = new PackageScanTask(this,
				appAdapter, "/system/", AppShareApplication.systemSortKey);
		loadTask.setListener(new SystemApkDataListener(this));
		loadTask.execute();

		adHelper.load(adLayout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Wrapped in try because unregisterReceiver throws IllegalArgumentException for a
			// receiver that was never registered, which happens if registration failed in
			// registerInstallReceiver.
			if (installReceiver != null)
				unregisterReceiver(installReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		adHelper.release(adLayout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the rows each time the activity returns to the front, so entries changed while
		// it was hidden show their current state.
		if (appAdapter != null) {
			appAdapter.notifyDataSetChanged();
		}
	}

	private void initAppList() {
		appInfos = new ArrayList<AppInfo>();
		appAdapter = new AppListAdapter(this, appInfos);
		// appSelectListener is set by a field initializer, so it is already non-null when onCreate
		// reaches this call.
		appAdapter.setListener(appSelectListener);

		// The empty-state view is attached to localAppList before the adapter is set on it.
		emptyView = new EmptyStateView(this, localAppList);
		emptyView.attach();

		localAppList.setAdapter(appAdapter);
	}

	public void initViews() {
		/* init title bar */
		initTitleBar();

		contentLayout = (RelativeLayout) findViewById(R.id.app_content);
		localAppList = (ListView) findViewById(R.id.local_app_list);
		localAppList.setOnItemClickListener(this);
		localAppList.setOnItemLongClickListener(this);

		/* menu panel */
		menuGrid = (GridView) findViewById(R.id.menu);
		drawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
		RelativeLayout handleLayout = (RelativeLayout) findViewById(R.id.handle);
		// The handle's first child is taken as its icon and passed to both the close and open
		// drawer listeners.
		final ImageView handleIcon = (ImageView) handleLayout.getChildAt(0);
		adLayout = (LinearLayout) findViewById(R.id.adlayout);
		drawer.setOnDrawerCloseListener(new SystemApkDrawerCloseListener(this, handleIcon));

		drawer.setOnDrawerOpenListener(new SystemApkDrawerOpenListener(this, handleIcon));
	}

	/** init title bar views */
	private void initTitleBar() {
		titleView = (TextView) findViewById(R.id.tv_bar_title);
		titleView.setText(R.string.system_app_title);
		titleView.setOnClickListener(this);

		menuButton = (ImageView) findViewById(R.id.btn_show_menu);
		menuButton.setOnClickListener(this);

		sortButton = (ImageView) findViewById(R.id.iv_bar_sort);
		sortButton.setOnClickListener(this);

		searchButton = (ImageView) findViewById(R.id.iv_bar_search);
		searchButton.setOnClickListener(this);

		wifiButton = (ImageView) findViewById(R.id.iv_bar_wifi_receiver);
		wifiButton.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		try {
			// The AppInfo comes from the tag on the row's name view, not from appInfos by
			// position. A row without that view throws NullPointerException, which is caught
			// below, so no menu opens.
			View name = v.findViewById(R.id.name);
			AppInfo app = (AppInfo) name.getTag();
			AppMenuDialogs.showListMenu(this, appAdapter, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only when iconAutoManage is on, the image loader's in-memory cache is dropped while this
		// screen is hidden.
		if (AppShareApplication.iconAutoManage)
			ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer, and only leaves the screen when the drawer is already
		// closed.
		if (drawer != null && drawer.isOpened())
			drawer.animateClose();
		else
			super.onBackPressed();
	}

	void applyMenuSelection(int selectCount) {
		// A count of zero also closes the drawer if it is open.
		if (selectCount == 0) {
			if (drawer.isOpened()) {
				drawer.animateClose();
			}
		}
		ArrayList<MenuItem> list = menuAdapter.getItems();
		// Only items flagged showCount take the count. In the list SystemApkMenuCallback builds,
		// that is the choose item alone, so a count of 3 shows 3 on choose and leaves sort, backup
		// and share unchanged.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).showCount) {
				list.get(i).count = selectCount;
			}
		}
		menuAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
			long id) {
		try {
			// The position indexes appInfos directly. An out-of-range position is caught and
			// ignored.
			AppInfo info = appInfos.get(position);
			info.chosen = !info.chosen;
			appAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}

	/**
	 * Supplies the drawer's menu items and handles their taps. Each item's order field holds a
	 * view id, which onItemSelected switches on.
	 */
	class SystemApkMenuCallback implements MenuProvider {
		private Context context;
		private SlidingDrawer drawer;

		private SystemApkMenuCallback(Context context, SlidingDrawer drawer) {
			this.context = context;
			this.drawer = drawer;
		}

		@Override
		public ArrayList<MenuItem> getItems(Context context) {
			ArrayList<MenuItem> list = new ArrayList<MenuItem>();
			MenuItem chooseItem = new MenuItem();
			chooseItem.iconRes = R.drawable.menu_select;
			chooseItem.titleRes = R.string.choose;
			chooseItem.order = R.id.carte_choose;
			// Only the choose item shows a badge. It starts at 0 and is updated by
			// applyMenuSelection.
			chooseItem.showCount = true;
			chooseItem.count = 0;
			list.add(chooseItem);

			MenuItem sortItem = new MenuItem();
			sortItem.iconRes = R.drawable.menu_sort;
			sortItem.titleRes = R.string.sort;
			sortItem.order = R.id.carte_sort;
			list.add(sortItem);

			MenuItem backupItem = new MenuItem();
			backupItem.iconRes = R.drawable.menu_backup;
			backupItem.titleRes = R.string.backup;
			backupItem.order = R.id.carte_backup;
			list.add(backupItem);

			MenuItem shareItem = new MenuItem();
			shareItem.iconRes = R.drawable.menu_mail;
			shareItem.titleRes = R.string.share;
			shareItem.order = R.id.carte_share;
			list.add(shareItem);
			return list;
		}

		@Override
		public void onItemSelected(View v, MenuItem item) {
			switch (item.order) {
			case R.id.carte_choose:
				ItemSelector.showSelectMenu(context, appAdapter);
				break;
			case R.id.carte_share:
				ShareUtils.openEmailWithApps(context, appAdapter.getApps());
				break;
			case R.id.carte_backup:
				com.b.a.b_2.a(SystemApkActivity.this,
						"UMENG_EVENT_BATCH_BUCKUP");
				// Backup gets null for both trailing arguments. Afterwards a broadcast asks the
				// title bar to refresh its storage size.
				BackupHelper.checkSpaceAndBackup(context, appAdapter, null, null);
				BroadcastHelper
						.sendTitleBroadcast(
								context,
								"com.obnero.apkmanager.ACTION_UPDATE_TITLE_BAR_STORAGE_SIZE",
								null);
				break;
			case R.id.carte_sort:
				SortUtils.showSortDialog(context, appAdapter, AppShareApplication.systemSortKey);
				break;
			}
		}

		@Override
		public void onItemClicked(View v, MenuItem item) {
			// Any item click toggles the drawer, separately from the action run by onItemSelected.
			if (drawer != null)
				drawer.animateToggle();
		}
	}

	/** accept the msgs from broadcast. */
	private BroadcastReceiver installReceiver = new SystemApkChangeReceiver(
			this);

	/**
	 * Moves an app's entry to the front, replacing the old entry with the passed object. For
	 * example, [a,b,c] with b gives [b,a,c], while an unknown package d gives [d,a,b,c]. Only the
	 * first match is moved.
	 */
	void moveAppToTop(AppInfo appInfo) {
		boolean isNew = true;
		for (int i = 0; i < appInfos.size(); i++) {
			if (appInfos.get(i).packageName.equals(appInfo.packageName)) {
				isNew = false;
				appInfos.remove(i);
				appInfos.add(0, appInfo);
				break;
			}
		}
		if (isNew) {// install new app
			appInfos.add(0, appInfo);
		}
	}

	/**
	 * Removes only the first entry with this package name. An unknown name leaves the list
	 * unchanged. Neither this method nor moveAppToTop notifies appAdapter.
	 */
	void removeAppByPackage(String packageName) {
		for (int i = 0; i < appInfos.size(); i++) {
			if (appInfos.get(i).packageName.equals(packageName)) {
				appInfos.remove(i);
				break;
			}
		}
	}

	/**
	 * Initialized with the field, before onCreate, so initAppList can hand it to appAdapter.
	 */
	ScrollCallback appSelectListener = new SystemApkScrollCallback(this);

	private void registerInstallReceiver() {
		try {
			IntentFilter actionFilter = new IntentFilter();
			actionFilter.addAction("com.obnero.apkmanager.ACTION_INSTALL_APP");
			actionFilter.addAction("com.obnero.apkmanager.ACTION_UNINSTALL_APP");
			// Both actions are this app's own action strings. A registration failure is only
			// logged, and the screen then runs without these updates.
			registerReceiver(installReceiver, actionFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * offset goes through DimensionUtils.dipToPx. contentLayout gets new MATCH_PARENT FrameLayout
	 * params, so any earlier margins are replaced by this bottom margin alone.
	 */
	final void setBottomMargin(int offset) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		params.bottomMargin = DimensionUtils.dipToPx(this.context, offset);
		if (contentLayout != null)
			contentLayout.setLayoutParams(params);
	}

	public void setupMenuGrid() {
		MenuProvider callback = new SystemApkMenuCallback(this, drawer);
		menuAdapter = new MainMenuAdapter(context, callback);
		menuGrid.setAdapter(menuAdapter);
		// Four columns, one for each item SystemApkMenuCallback builds.
		menuGrid.setNumColumns(4);
		menuGrid.setOnItemClickListener(menuAdapter);
	}

	@Override
	public void onClick(View v) {
		// A title tap closes the screen, and the settings and search icons open their activities.
		// The sort icon starts an AdLoader, and the wifi icon shows a new AdController rather than
		// adHelper.
		switch (v.getId()) {
		case R.id.tv_bar_title:
			finish();
			break;
		case R.id.btn_show_menu:// mainSettingMenu
			com.b.a.b_2.a(SystemApkActivity.this,
					"UMENG_EVENT_SETTING");
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.iv_bar_sort:
			com.b.a.b_2.a(SystemApkActivity.this,
					"UMENG_EVENT_RECOMMEND_APP_TOP");
			new AdLoader(SystemApkActivity.this).start();
			break;
		case R.id.iv_bar_wifi_receiver:
			com.b.a.b_2.a(SystemApkActivity.this,
					"UMENG_EVENT_RECOMMEND_APP_MENU");
			new AdController(SystemApkActivity.this).show();
			break;
		case R.id.iv_bar_search:
			com.b.a.b_2.a(SystemApkActivity.this,
					"UMENG_EVENT_NAV_SEARCH");
			startActivity(new Intent(this, SearchActivity.class));
			break;
		default:
			break;
		}
	}

}
