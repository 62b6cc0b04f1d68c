/*
 * Shows the APK files that a ScanApkTask finds under AppShareApplication.receiverBoxPath in a
 * list, with a title bar and a sliding drawer that holds a five-item batch menu. onCreate wires
 * everything in a fixed order. initViews finds the views and sets context, setupMenu builds the
 * menu adapter from them, and loadApps starts the scan; the refresh receiver and ad loading
 * follow. The appInfos list and appAdapter are shared by the list view, the menu callbacks, the
 * long-press handler and loadApps, which replaces both on each reload. The broadcast receiver, ads
 * and AppDbHelper are held for the activity's life and released in onDestroy.
 */
package com.obnero.apkmanager.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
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
import com.obnero.apkmanager.actions.BroadcastHelper;
import com.obnero.apkmanager.actions.DeleteHelper;
import com.obnero.apkmanager.actions.InstallLauncher;
import com.obnero.apkmanager.actions.ItemSelector;
import com.obnero.apkmanager.actions.ShareUtils;
import com.obnero.apkmanager.actions.SortUtils;
import com.obnero.apkmanager.ad.AdController;
import com.obnero.apkmanager.ad.AdLoader;
import com.obnero.apkmanager.provider.AppDbHelper;
import com.obnero.apkmanager.struct.AppInfo;
import com.obnero.apkmanager.task.ScanApkTask;
import com.obnero.apkmanager.uiextend.EmptyStateView;
import com.obnero.apkmanager.parse.DimensionUtils;
import com.obnero.apkmanager.parse.StorageUtils;
import com.obnero.menu.MainMenuAdapter;
import com.obnero.menu.MenuItem;
import com.obnero.menu.MenuProvider;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.b.a.b_2;

import java.util.ArrayList;

public class ReceiverBoxActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		AdapterView.OnItemLongClickListener {
	private TextView titleView = null;/* 标题栏的名称 */
	private ImageView menuButton = null;/* 菜单按钮 */
	private ImageView sortButton = null;/* 排序按钮 */
	private ImageView searchButton = null;/* 搜索按钮 */
	private ImageView wifiButton = null;/* wifi分享和推荐应用 */
	private RelativeLayout contentLayout;
	/**
	 * Built with the activity when the field is initialised. onCreate loads it into adLayout and
	 * onDestroy releases the same layout, so initViews must have found adLayout before the load.
	 */
	AdController adManager = new AdController(this);
	private EmptyStateView emptyView = null;
	/**
	 * initViews must run first, because context and menuGrid must be set and the callback captures
	 * drawer as it is now; a null drawer here would make onItemClicked do nothing. Five columns
	 * put the five items from getItems in one row.
	 */
	public void setupMenu() {
		MenuProvider provider = new MenuCallbackImpl(this, drawer);
		menuAdapter = new MainMenuAdapter(context, provider);
		menuGrid.setAdapter(menuAdapter);
		menuGrid.setNumColumns(5);
		menuGrid.setOnItemClickListener(menuAdapter);
	}

	/**
	 * Supplies the drawer's items and dispatches taps on them by the order field, which holds each
	 * item's view id. It reads appAdapter and appInfos from the activity on every tap, so a reload
	 * by loadApps is picked up without rebuilding the menu.
	 */
	class MenuCallbackImpl implements MenuProvider {
		private Context context;
		private SlidingDrawer drawer;

		private MenuCallbackImpl(Context context, SlidingDrawer drawer) {
			this.context = context;
			this.drawer = drawer;
		}

		@Override
		public ArrayList<MenuItem> getItems(Context context) {
			ArrayList<MenuItem> items = new ArrayList<MenuItem>();

			MenuItem selectItem = new MenuItem();
			selectItem.iconRes = R.drawable.menu_select;
			selectItem.titleRes = R.string.choose;
			selectItem.order = R.id.carte_choose;
			// Only this item shows a count. setMenuSelection writes the number of chosen apps into
			// every item with showCount set.
			selectItem.showCount = true;
			selectItem.count = 0;
			items.add(selectItem);

			MenuItem sortItem = new MenuItem();
			sortItem.iconRes = R.drawable.menu_sort;
			sortItem.titleRes = R.string.sort;
			sortItem.order = R.id.carte_sort;
			items.add(sortItem);

			MenuItem installItem = new MenuItem();
			installItem.iconRes = R.drawable.menu_install;
			installItem.titleRes = R.string.install;
			installItem.order = R.id.carte_install;
			items.add(installItem);

			MenuItem deleteItem = new MenuItem();
			deleteItem.iconRes = R.drawable.menu_delete;
			deleteItem.titleRes = R.string.delete;
			deleteItem.order = R.id.carte_delete;
			items.add(deleteItem);

			MenuItem shareItem = new MenuItem();
			shareItem.iconRes = R.drawable.menu_mail;
			shareItem.titleRes = R.string.share;
			shareItem.order = R.id.carte_share;
			items.add(shareItem);

			return items;
		}

		@Override
		public void onItemSelected(View v, MenuItem item) {
			// An order value with no case here is ignored.
			switch (item.order) {
			case R.id.carte_choose:
				ItemSelector.showSelectMenuWithInstalled(context, appAdapter);
				break;
			case R.id.carte_sort:
				SortUtils.showSortDialog(context, appAdapter,
						AppShareApplication.receiverBoxSortKey);
				break;
			// Install sends both the storage size and app count title broadcasts, while delete
			// sends only the storage one.
			case R.id.carte_install:
				b_2.a(ReceiverBoxActivity.this,
						"UMENG_EVENT_BATCH_INSTALL");
				InstallLauncher.installChosen(context, appInfos);
				BroadcastHelper.sendTitleBroadcast(context,
						"com.obnero.apkmanager.ACTION_UPDATE_TITLE_BAR_STORAGE_SIZE", null);
				BroadcastHelper.sendTitleBroadcast(context,
						"com.obnero.apkmanager.ACTION_UPDATE_TITLE_BAR_APP_COUNT", null);
				break;
			case R.id.carte_delete:
				b_2.a(ReceiverBoxActivity.this,
						"UMENG_EVENT_BATCH_DELETE");
				// The list is redrawn only when batchDelete returns true, but the storage
				// broadcast below is sent either way.
				if (DeleteHelper.batchDelete(context, appInfos)) {
					refreshAppList();
				}
				BroadcastHelper.sendTitleBroadcast(context,
						"com.obnero.apkmanager.ACTION_UPDATE_TITLE_BAR_STORAGE_SIZE", null);
				break;
			case R.id.carte_share:
				ShareUtils.showShareDialog(context, appAdapter);
				break;
			}
		}

		@Override
		public void onItemClicked(View v, MenuItem item) {
			// drawer was captured when the callback was built; if it was null then, taps on items
			// toggle nothing.
			if (drawer != null) {
				drawer.animateToggle();
			}
		}

	}

	/**
	 * Listens for the refushListview action; it is registered in onCreate and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver refreshReceiver = new ReceiverBoxDeleteReceiver(
			this);

	private void registerRefreshReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("refushListview");
		// A failed registration is only logged, and the screen then gets no broadcast refreshes.
		try {
			registerReceiver(refreshReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/* 观察者模式 */
	ScrollCallback listener = new ReceiverBoxSelectionListener(this);
	/* 扫描任务 */
	private ScanApkTask scanTask;
	/* 有应用程序的列表 */
	private ListView appListView;
	private GridView menuGrid;
	private MainMenuAdapter menuAdapter;
	private Context context;
	SlidingDrawer drawer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newpower_applist_inc_action_activity);
		// initViews must come before setupMenu and loadApps, which use the views and the context
		// it sets.
		initViews();
		setupMenu();
		loadApps();
		registerRefreshReceiver();
		adManager.load(adLayout);
		// appProvider is assigned only after the scan has started; onDestroy closes it and item
		// taps pass it to the action menu.
		appProvider = AppDbHelper.getInstance(context);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws when the receiver is not registered, for example after a
		// failed registration; catching it lets the ad release and database close still run.
		try {
			if (refreshReceiver != null) {
				unregisterReceiver(refreshReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		adManager.release(adLayout);
		appProvider.closeDatabase();
	}

	private AppDbHelper appProvider;

	@Override
	protected void onResume() {
		super.onResume();
		if (appAdapter != null) {
			appAdapter.notifyDataSetChanged();
		}
		// A rescan runs only when the flag is set, a scan task exists and it is not running, and
		// only then is the flag cleared. If storage was not ready at start, scanTask stays null
		// and the flag stays set.
		if (AppShareApplication.backupPathChanged && scanTask != null
				&& scanTask.getStatus() != AsyncTask.Status.RUNNING) {
			loadApps();
			AppShareApplication.backupPathChanged = false;
		}
	}

	/* 显示应用程序的列表 */
	ArrayList<AppInfo> appInfos;
	AppListAdapter appAdapter;

	/**
	 * Each call with ready storage makes a new list, adapter and scan task and drops the previous
	 * adapter from the view. Without ready storage the current adapter is left in place and only
	 * the no_sd message is shown.
	 */
	final void loadApps() {
		if (StorageUtils.isExternalStorageReady()) {
			// This list is handed to the adapter and is also the list that the install, delete and
			// long-press code reads.
			appInfos = new ArrayList<AppInfo>();
			appAdapter = new AppListAdapter(ReceiverBoxActivity.this, appInfos);
			appAdapter.setListener(listener);
			emptyView.hideEmpty();
			appListView.setAdapter(appAdapter);
			scanTask = new ScanApkTask(this, appAdapter,
					new String[] { AppShareApplication.receiverBoxPath },
					AppShareApplication.receiverBoxSortKey);
			scanTask.setCallback(new ReceiverBoxUpdateListener(this));
			scanTask.execute();
		} else {
			emptyView.setMessage(getResources().getString(R.string.no_sd));
			emptyView.showEmpty();
		}
	}

	/**
	 * Called after a successful batch delete to redraw the list or show the empty state.
	 */
	final void refreshAppList() {
		// A null adapter and an empty list both show the empty state; an emptied list is still
		// redrawn.
		if (appAdapter == null || appAdapter.getApps().size() == 0) {
			emptyView.showEmpty();
			if (appAdapter != null) {
				appAdapter.notifyDataSetChanged();
			}
		} else {
			appAdapter.notifyDataSetChanged();
		}
	}

	public void initViews() {
		initTitleBar();
		// context must be set before the EmptyStateView below is built from it and before
		// setupMenu uses it.
		context = this;
		contentLayout = (RelativeLayout) findViewById(R.id.app_content);
		appListView = (ListView) findViewById(R.id.local_app_list);
		appListView.setOnItemClickListener(this);
		appListView.setOnItemLongClickListener(this);
		emptyView = new EmptyStateView(context, appListView);
		menuGrid = (GridView) findViewById(R.id.menu);
		drawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
		// The drawer handle image is the first child of the handle layout, and both drawer
		// listeners receive it.
		ImageView handle = (ImageView) ((RelativeLayout) findViewById(R.id.handle))
				.getChildAt(0);
		adLayout = (LinearLayout) findViewById(R.id.adlayout);
		drawer.setOnDrawerCloseListener(new ReceiverBoxDrawerCloseListener(this,
				handle));
		drawer.setOnDrawerOpenListener(new ReceiverBoxDrawerOpenListener(this,
				handle));
	}

	/* 初始化标题栏 */
	private void initTitleBar() {
		titleView = (TextView) findViewById(R.id.tv_bar_title);
		titleView.setText(R.string.recevier_box);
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The AppInfo comes from the tag on the row's name view, not from the position. If the APK
		// file still exists, its action menu opens; otherwise a dialog offers to refresh the whole
		// list or remove just this entry. Any exception, such as a row whose tag is null, is only
		// logged.
		try {
			View appName = view.findViewById(R.id.name);
			AppInfo info = (AppInfo) appName.getTag();
			if (StorageUtils.fileExists(info.appPath)) {
				AppMenuDialogs.showProviderMenu(this, info, appProvider);
			} else {
				new AlertDialog.Builder(this)
						.setTitle(getResources().getString(R.string.alert_titile))
						.setMessage(
								getResources().getString(
										R.string.refush_listview_for_no_file))
						.setNegativeButton(
								getResources().getString(
										R.string.refush_all_listview),
								new ReceiverBoxDialogClickListener(this))
						.setPositiveButton(
								getResources().getString(
										R.string.remove_the_item),
								new ReceiverBoxRemoveListener(this, info))
						.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// The image loader's memory cache is cleared on pause only when iconAutoManage is set.
		if (AppShareApplication.iconAutoManage) {
			ImageLoader.getInstance().clearMemoryCache();
		}
	}

	@Override
	public void onClick(View v) {
		// Every handled tap except the title passes an event name to b_2.a before acting; tapping
		// the title text closes the activity.
		switch (v.getId()) {
		case R.id.tv_bar_title: /* 标题栏的名称 */
			finish();
			break;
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
	public void onBackPressed() {
		// An open drawer is closed first and the back press stops there, so leaving takes a second
		// press.
		if (drawer != null && drawer.isOpened()) {
			drawer.animateClose();
			return;
		}
		super.onBackPressed();
	}

	/**
	 * Writes the chosen count into the menu badge. For example, a count of 3 shows 3 on the choose item.
	 * Size 0 also closes an open drawer.
	 */
	final void setMenuSelection(int checkedCount) {
		// drawer must already exist, since isOpened is called on it without a null check.
		if ((checkedCount == 0) && drawer.isOpened()) {
			drawer.animateClose();
		}
		ArrayList<MenuItem> items = menuAdapter.getItems();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).showCount) {
				items.get(i).count = checkedCount;
			}
		}
		menuAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes appInfos directly; flipping chosen and redrawing lets the adapter
		// show the new state. An out-of-range index is only logged, and returning true consumes
		// the press so no click follows.
		try {
			AppInfo info = appInfos.get(position);
			info.chosen = !info.chosen;
			appAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	private LinearLayout adLayout;

	/**
	 * margin is in dp. contentLayout's parent must be a FrameLayout for these params, and width and
	 * height are reset to MATCH_PARENT.
	 */
	final void setContentBottomMargin(int margin) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// The params are built even when contentLayout is missing, but they are applied only when
		// initViews found it.
		params.bottomMargin = DimensionUtils.dipToPx(context, margin);
		if (contentLayout != null) {
			contentLayout.setLayoutParams(params);
		}
	}

}
