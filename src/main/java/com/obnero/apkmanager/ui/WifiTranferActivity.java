/*
 * Shows apps loaded by LoadAppsTask, sorted by sdcardSortKey, in a grid where the user can check
 * up to five. The grid is only built when external storage is ready. onCreate opens AppDbHelper,
 * binds the views and a two-item drawer menu, starts loading, and registers a receiver for the
 * refushListview action. The menu's send item passes the adapter's apps to
 * ShareUtils.openWifiApShare, and its refresh item reloads through loadApps. onDestroy unregisters
 * the receiver, releases the ad layout and closes the database, and finish cancels a load that has
 * not been cancelled.
 */
package com.obnero.apkmanager.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;

import com.obnero.apkmanager.AppShareApplication;
import com.obnero.apkmanager.R;
import com.obnero.apkmanager.actions.ShareUtils;
import com.obnero.apkmanager.ad.AdController;
import com.obnero.apkmanager.provider.AppDbHelper;
import com.obnero.apkmanager.struct.AppInfo;
import com.obnero.apkmanager.task.LoadAppsTask;
import com.obnero.apkmanager.parse.DimensionUtils;
import com.obnero.apkmanager.parse.StorageUtils;
import com.obnero.apkmanager.parse.ToastUtils;
import com.obnero.menu.MenuItem;
import com.obnero.menu.MenuProvider;
import com.obnero.menu.WifiMenuAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class WifiTranferActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	Context context;

	View loadingView;

	private HeaderGridView wifiGrid;
	AppGridAdapter wifiAdapter;
	/**
	 * Stays null until loadApps finds storage ready. Each successful loadApps call replaces both
	 * this list and wifiAdapter.
	 */
	ArrayList<AppInfo> appInfos;
	private LoadAppsTask loadTask;
	private RelativeLayout contentLayout;

	private GridView menuGrid;
	SlidingDrawer drawer;
	private WifiMenuAdapter menuAdapter;

	AdController adHelper = new AdController(this);
	private LinearLayout adLayout;
	private AppDbHelper providerHelper;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newpower_grid_apk_activity);
		this.context = this;
		// Opened here and closed in onDestroy.
		providerHelper = AppDbHelper.getInstance(context);
		initViews();
		setupMenuGrid();
		// Needs wifiGrid from initViews and refreshListener, which a field initializer has already
		// set.
		loadApps();
		registerRefreshReceiver();

		adHelper.load(adLayout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (refreshReceiver != null)
				unregisterReceiver(refreshReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		adHelper.release(adLayout);
		providerHelper.closeDatabase();
	}

	public void setupMenuGrid() {
		menuCallback = new WifiTransferMenuCallback(this, drawer);
		menuAdapter = new WifiMenuAdapter(
				context, menuCallback);
		menuGrid.setAdapter(menuAdapter);
		// Two columns, matching the two items WifiTransferMenuCallback builds.
		menuGrid.setNumColumns(2);
		menuGrid.setOnItemClickListener(menuAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (wifiAdapter != null) {
			wifiAdapter.notifyDataSetChanged();
		}
	}

	private void loadApps() {
		// When storage is not ready nothing is built, so wifiAdapter and appInfos keep their
		// earlier values, which are null on the first run.
		if (StorageUtils.isExternalStorageReady()) {
			appInfos = new ArrayList<AppInfo>();
			wifiAdapter = new AppGridAdapter(this, appInfos);
			wifiAdapter.setListener(refreshListener);
			wifiGrid.setAdapter(wifiAdapter);

			// Results arrive through wifiAdapter, and WifiTransferDataListener receives the task's
			// callbacks.
			loadTask = new LoadAppsTask(this, wifiAdapter,
					AppShareApplication.sdcardSortKey);
			loadTask.setCallback(new WifiTransferDataListener(this));
			loadTask.execute();
		}
	}

	private WifiTransferMenuCallback menuCallback;

	ScrollCallback refreshListener = new WifiTransferScrollCallback(this);

	final void refreshList() {
		if (wifiAdapter != null) {
			// An adapter with no apps is left without a redraw.
			if (wifiAdapter.getApps().size() == 0) {
				return;
			}
			wifiAdapter.notifyDataSetChanged();
		}
	}

	/** register the refresh broadcast */
	private void registerRefreshReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		// A custom action string. Only broadcasts sent with exactly this name reach
		// refreshReceiver.
		intentFilter.addAction("refushListview");
		try {
			registerReceiver(refreshReceiver, intentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private BroadcastReceiver refreshReceiver = new WifiTransferDeleteReceiver(this);

	public void initViews() {
		contentLayout = (RelativeLayout) findViewById(R.id.app_content);
		wifiGrid = (HeaderGridView) findViewById(R.id.local_app_list);
		wifiGrid.setOnItemClickListener(this);
		loadingView = findViewById(R.id.wifi_tab_loading);
		adLayout = (LinearLayout) findViewById(R.id.adlayout);
		findViewById(R.id.wifi_receiver)
				.setOnClickListener(new OpenScannerClickListener(this));

		menuGrid = (GridView) findViewById(R.id.menu);
		drawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
		RelativeLayout handleLayout = (RelativeLayout) findViewById(R.id.handle);
		final ImageView handleIcon = (ImageView) handleLayout.getChildAt(0);

		drawer.setOnDrawerCloseListener(new WifiTransferDrawerCloseListener(this, handleIcon));

		drawer.setOnDrawerOpenListener(new WifiTransferDrawerOpenListener(this, handleIcon));
	}

	@Override
	public void finish() {
		super.finish();
		// Cancels a load that is still marked uncancelled when the screen closes. cancel(true)
		// also interrupts the task's worker thread.
		if (loadTask != null && !loadTask.isCancelled())
			loadTask.cancel(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		AppInfo info = appInfos.get(position);
		// Caps the selection at five. With 5 already checked, tapping an unchosen app only shows
		// suggest_max_send_count, while tapping a chosen one still unchecks it.
		if (!info.chosen && wifiAdapter.getCheckedCount() >= 5) {
			ToastUtils.showMessageRes(this.context, R.string.suggest_max_send_count);
		} else {
			try {
				info.chosen = !info.chosen;
				wifiAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (AppShareApplication.iconAutoManage)
			ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public void onBackPressed() {
		if (drawer != null && drawer.isOpened())
			drawer.animateClose();
		else
			super.onBackPressed();
	}

	final void applyMenuSelection(int selectCount) {
		// A count of zero also closes an open drawer. The count then goes to each showCount item,
		// which in this menu is the send item.
		if (selectCount == 0) {
			if (drawer.isOpened()) {
				drawer.animateClose();
			}
		}
		ArrayList<MenuItem> list = menuAdapter.getItems();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).showCount) {
				list.get(i).count = selectCount;
			}
		}
		menuAdapter.notifyDataSetChanged();
	}

	final void setBottomMargin(int offset) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// offset is converted by DimensionUtils.dipToPx, and the new params replace any earlier
		// margins.
		params.bottomMargin = DimensionUtils.dipToPx(this.context, offset);
		if (contentLayout != null)
			contentLayout.setLayoutParams(params);
	}

	/**
	 * Builds the send and refresh items and routes their taps. Each item's order holds the view id
	 * used as the switch key.
	 */
	class WifiTransferMenuCallback implements MenuProvider {
		private Context context;
		private SlidingDrawer drawer;

		private WifiTransferMenuCallback(Context context, SlidingDrawer drawer) {
			this.context = context;
			this.drawer = drawer;
		}

		@Override
		public ArrayList<MenuItem> getItems(Context context) {
			ArrayList<MenuItem> list = new ArrayList<MenuItem>();
			MenuItem chooseApp = new MenuItem();
			chooseApp.iconRes = R.drawable.bar_message_upload;
			chooseApp.titleRes = R.string.wifi_sender;
			chooseApp.order = R.id.carte_wifi_sender;
			// Only the send item shows a badge, starting at 0.
			chooseApp.showCount = true;
			chooseApp.count = 0;
			list.add(chooseApp);

			MenuItem refreshItem = new MenuItem();
			refreshItem.iconRes = R.drawable.menu_refresh;
			refreshItem.titleRes = R.string.refrush;
			refreshItem.order = R.id.carte_refruse;
			list.add(refreshItem);
			return list;
		}

		@Override
		public void onItemSelected(View v, MenuItem item) {
			switch (item.order) {
			case R.id.carte_wifi_sender:
				// Passes the adapter's whole list, with each entry's chosen flag. Without storage at
				// the start there is no list to send.
				if (wifiAdapter != null) {
					ShareUtils.openWifiApShare(context, wifiAdapter.getApps());
				}
				break;
			case R.id.carte_refruse:
				// Builds a new list and adapter and starts another LoadAppsTask, but only if
				// storage is ready.
				loadApps();
				break;
			}
		}

		@Override
		public void onItemClicked(View v, MenuItem item) {
			// Any item click toggles the drawer, separately from onItemSelected's action.
			if (drawer != null)
				drawer.animateToggle();
		}
	}
}
