/*
 * Runs a ScanApkTask over one or two storage roots and lists the APKs it finds, with sub-tabs to
 * the backup and receiver boxes and a sliding drawer of batch actions. onCreate sets context and
 * appProvider, then runs initViews, setupMenu, loadApps, the receiver registration and ad loading
 * in that order, because setupMenu and loadApps use the views that initViews finds. appInfos and
 * appAdapter are replaced on each reload and shared by the list, the menu callbacks and the
 * long-press handler. Two global dirty flags trigger a rescan in onResume, and finish cancels a
 * scan still in progress.
 */
package com.obnero.apkmanager.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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
import com.obnero.apkmanager.StoragePaths;
import com.obnero.apkmanager.actions.AppMenuDialogs;
import com.obnero.apkmanager.actions.BackupHelper;
import com.obnero.apkmanager.actions.BroadcastHelper;
import com.obnero.apkmanager.actions.DeleteHelper;
import com.obnero.apkmanager.actions.InstallLauncher;
import com.obnero.apkmanager.actions.ItemSelector;
import com.obnero.apkmanager.actions.ShareUtils;
import com.obnero.apkmanager.actions.SortUtils;
import com.obnero.apkmanager.ad.AdController;
import com.obnero.apkmanager.provider.AppDbHelper;
import com.obnero.apkmanager.struct.AppInfo;
import com.obnero.apkmanager.task.ScanApkTask;
import com.obnero.apkmanager.parse.DimensionUtils;
import com.obnero.apkmanager.parse.StorageUtils;
import com.obnero.menu.MainMenuAdapter;
import com.obnero.menu.MenuItem;
import com.obnero.menu.MenuProvider;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.b.a.b_2;

import java.util.ArrayList;

/**
 * Lists APK files found under StoragePaths.rootPath, and also under AppShareApplication.secondSdcardPath
 * when hasSecondSdcard is set, with a six-item drawer menu for batch actions.
 */
public class SdcardApkActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/* 没有SD卡时显示文本 */
	private TextView noSdText;
	/**
	 * Shown by refreshAppList when the list is empty; this is separate from noSdText, which
	 * loadApps shows when storage is not ready.
	 */
	private TextView noBackupText;
	/* 观察者模式 */
	ScrollCallback listener = new SdcardApkSelectionListener(this);

	/* 有应用程序的列表 */
	ListView appListView;

	/* 显示应用程序的列表 */
	ArrayList<AppInfo> appInfos;
	AppListAdapter appAdapter;
	/* 扫描任务 */
	private ScanApkTask scanTask;
	/* 设置侧拉式菜单 */
	private GridView menuGrid;
	/* 侧拉式菜单 */
	SlidingDrawer drawer;
	Context context;

	/**
	 * The loading row that loadApps adds under the list on each call.
	 */
	View footerView = null;
	private RelativeLayout contentLayout;
	/**
	 * Built at field time; onCreate loads it into adLayout once initViews has found that layout,
	 * and onDestroy releases the same layout.
	 */
	AdController adManager = new AdController(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newpower_head_applist_activity);
		context = this;
		// appProvider is opened before any view work. onDestroy closes it, and item taps pass it
		// to the action menu.
		appProvider = AppDbHelper.getInstance(context);
		initViews();
		setupMenu();
		loadApps();
		registerRefreshReceiver();
		adManager.load(adLayout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws when the receiver was never registered; catching it keeps the
		// ad release and database close running.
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

	/**
	 * Needs initViews first, because menuGrid must exist and the callback captures drawer as it is
	 * now. Six columns put the six items from getItems in one row.
	 */
	public void setupMenu() {
		MenuProvider provider = new MenuCallbackImpl(this, drawer);
		menuAdapter = new MainMenuAdapter(context, provider);
		menuGrid.setAdapter(menuAdapter);
		menuGrid.setNumColumns(6);
		menuGrid.setOnItemClickListener(menuAdapter);
	}

	private MainMenuAdapter menuAdapter;

	/**
	 * Builds the six drawer items and dispatches taps by the order field, which holds each item's
	 * view id. appAdapter and appInfos are read from the activity on each tap, so lists rebuilt by
	 * loadApps are used.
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
			// Only the choose item shows a count, filled in by setMenuSelection.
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

			MenuItem backupItem = new MenuItem();
			backupItem.iconRes = R.drawable.menu_backup;
			backupItem.titleRes = R.string.backup;
			backupItem.order = R.id.carte_backup;
			items.add(backupItem);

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
				ItemSelector.showSelectMenuFull(context, appAdapter);
				break;
			case R.id.carte_sort:
				SortUtils.showSortDialog(context, appAdapter,
						AppShareApplication.sdcardSortKey);
				break;
			// Install sends both title bar broadcasts; backup and delete send only the storage
			// size one.
			case R.id.carte_install:
				b_2.a(SdcardApkActivity.this,
						"UMENG_EVENT_BATCH_INSTALL");
				InstallLauncher.installChosen(context, appInfos);
				BroadcastHelper.sendTitleBroadcast(context,
						"com.obnero.apkmanager.ACTION_UPDATE_TITLE_BAR_STORAGE_SIZE", null);
				BroadcastHelper.sendTitleBroadcast(context,
						"com.obnero.apkmanager.ACTION_UPDATE_TITLE_BAR_APP_COUNT", null);
				break;
			case R.id.carte_backup:
				b_2.a(SdcardApkActivity.this,
						"UMENG_EVENT_BATCH_BUCKUP");
				// The adapter is passed with two null arguments, and the storage broadcast is sent
				// as soon as the call returns.
				BackupHelper.checkSpaceAndBackup(context, appAdapter, null, null);
				BroadcastHelper.sendTitleBroadcast(context,
						"com.obnero.apkmanager.ACTION_UPDATE_TITLE_BAR_STORAGE_SIZE", null);
				break;
			case R.id.carte_delete:
				b_2.a(SdcardApkActivity.this,
						"UMENG_EVENT_BATCH_DELETE");
				// The list is redrawn only when batchDelete returns true; the storage broadcast
				// below is sent in both cases.
				if (DeleteHelper.batchDelete(context, appInfos)) {
					refreshAppList();
				}
				/* 发送广播在标题条上显示剩余空间 */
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
			// drawer is the value captured at construction; if it was null, taps toggle nothing.
			if (drawer != null) {
				drawer.animateToggle();
			}
		}

	}

	/**
	 * Listens for the refushListview action from onCreate until onDestroy.
	 */
	private BroadcastReceiver refreshReceiver = new SdcardApkDeleteReceiver(this);

	private void registerRefreshReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("refushListview");
		// A failed registration is only logged, and the list then misses broadcast refreshes.
		try {
			registerReceiver(refreshReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private AppDbHelper appProvider;

	@Override
	protected void onResume() {
		super.onResume();
		if (appAdapter != null) {
			appAdapter.notifyDataSetChanged();
		}

		// A rescan runs only when the flag is set, a scan task exists and it is not running, and
		// only then is the flag cleared. If storage was not ready at start, scanTask is null and
		// the flag stays set.
		if (AppShareApplication.backupPathDirty && scanTask != null
				&& scanTask.getStatus() != AsyncTask.Status.RUNNING) {
			loadApps();
			AppShareApplication.backupPathDirty = false;
		}

		// If both flags were set, the first branch's execute has already moved the new task to
		// RUNNING, so this branch is skipped and receiverBoxPathDirty stays set until a later
		// resume.
		if (AppShareApplication.receiverBoxPathDirty && scanTask != null
				&& scanTask.getStatus() != AsyncTask.Status.RUNNING) {
			loadApps();
			AppShareApplication.receiverBoxPathDirty = false;
		}
	}

	/* 对SD卡中的应用程序进行扫描 */
	final void loadApps() {
		// Each call with ready storage builds a new list, adapter, footer and scan task. Without
		// ready storage, the no_sd text is shown and the current adapter stays.
		if (StorageUtils.isExternalStorageReady()) {
			/* SD卡不为空的情况下 */
			noSdText.setVisibility(View.GONE);/* 不显示SD卡不存在 */
			appInfos = new ArrayList<AppInfo>();
			appAdapter = new AppListAdapter(SdcardApkActivity.this, appInfos);
			appAdapter.setListener(listener);
			footerView = View.inflate(this, R.layout.newpower_loading_layout,
					null);
			// The footer is added before setAdapter, since ListView on older platform releases
			// accepts footers only before an adapter is set.
			appListView.addFooterView(footerView);
			appListView.setAdapter(appAdapter);
			// With a second SD card, its path is a second scan root.
			String[] scanRoots = AppShareApplication.hasSecondSdcard ? new String[] {
					StoragePaths.rootPath, AppShareApplication.secondSdcardPath }
					: new String[] { StoragePaths.rootPath };
			scanTask = new ScanApkTask(SdcardApkActivity.this, appAdapter,
					scanRoots, AppShareApplication.sdcardSortKey);
			scanTask.setCallback(new SdcardApkUpdateListener(this));
			scanTask.execute();
		} else {
			noSdText.setVisibility(View.VISIBLE);
			noSdText.setText(getResources().getString(R.string.no_sd));
		}
	}

	final void refreshAppList() {
		if (appAdapter == null || appAdapter.getApps().size() == 0) {
			// A missing or empty adapter shows the empty text; an emptied list is still redrawn.
			noBackupText.setVisibility(View.VISIBLE);
			if (appAdapter != null) {
				appAdapter.notifyDataSetChanged();
			}
			return;
		}
		// A non-empty list hides the empty text again before redrawing.
		noBackupText.setVisibility(View.GONE);
		appAdapter.notifyDataSetChanged();
	}

	public void initViews() {
		contentLayout = (RelativeLayout) findViewById(R.id.app_content);
		noSdText = (TextView) findViewById(R.id.no_sd);
		noBackupText = (TextView) findViewById(R.id.no_backup);
		appListView = (ListView) findViewById(R.id.local_app_list);
		appListView.setOnItemClickListener(this);
		appListView.setOnItemLongClickListener(this);
		adLayout = (LinearLayout) findViewById(R.id.adlayout);
		// initTabs wires the two sub-tab buttons, one opening the backup box and one the receiver
		// box.
		initTabs();
		menuGrid = (GridView) findViewById(R.id.menu);
		drawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
		RelativeLayout handleParent = (RelativeLayout) findViewById(R.id.handle);
		// The drawer handle image is the first child of the handle layout, and both drawer
		// listeners get it.
		ImageView handle = (ImageView) handleParent.getChildAt(0);
		drawer.setOnDrawerCloseListener(new SdcardApkDrawerCloseListener(this,
				handle));
		drawer.setOnDrawerOpenListener(new SdcardApkDrawerOpenListener(this,
				handle));
	}

	private LinearLayout adLayout;

	private void initTabs() {
		View tabFrame = findViewById(R.id.sub_tab_layout);
		View backup = tabFrame.findViewById(R.id.backup_box);
		View receiver = tabFrame.findViewById(R.id.reciver_box);
		backup.setOnClickListener(new OpenBackupClickListener(this));
		receiver.setOnClickListener(new OpenReceiverBoxClickListener(this));
	}

	@Override
	public void finish() {
		super.finish();
		// A scan that is still running is cancelled with interruption allowed when the screen
		// finishes; a task that has already completed is not affected by the cancel.
		if (scanTask != null && !scanTask.isCancelled()) {
			scanTask.cancel(true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row data comes from the tag on the name view, not the position. If the file exists, the
		// action menu opens with the adapter as well; otherwise a dialog offers a full refresh or
		// removal of just this entry. Exceptions are only logged.
		try {
			View appName = view.findViewById(R.id.name);
			AppInfo info = (AppInfo) appName.getTag();
			if (StorageUtils.fileExists(info.appPath)) {
				AppMenuDialogs.showInstalledMenu(this, appAdapter, info,
						appProvider);
			} else {
				new AlertDialog.Builder(this)
						.setTitle(getResources().getString(R.string.alert_titile))
						.setMessage(
								getResources().getString(
										R.string.refush_listview_for_no_file))
						.setNegativeButton(
								getResources().getString(
										R.string.refush_all_listview),
								new DialogConfirmListener(this))
						.setPositiveButton(
								getResources().getString(
										R.string.remove_the_item),
								new RemoveAppDialogListener(this, info))
						.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The image memory cache is cleared on pause only when iconAutoManage is set.
		if (AppShareApplication.iconAutoManage) {
			ImageLoader.getInstance().clearMemoryCache();
		}
	}

	@Override
	public void onBackPressed() {
		// An open drawer is closed and the press stops there; only a press with the drawer closed
		// leaves.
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
		// drawer must be non-null here, as isOpened is called without a check.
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
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The list has no header, so the position is the index in appInfos. An out-of-range index,
		// such as the loading footer's, is only logged, and true consumes the long press.
		try {
			AppInfo info = appInfos.get(position);
			info.chosen = !info.chosen;
			appAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * margin is in dp. contentLayout's parent must be a FrameLayout for these params, and width and
	 * height become MATCH_PARENT.
	 */
	final void setContentBottomMargin(int margin) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// this.context is set at the start of onCreate, so this method works any time after that.
		params.bottomMargin = DimensionUtils.dipToPx(this.context, margin);
		if (contentLayout != null) {
			contentLayout.setLayoutParams(params);
		}
	}
}
