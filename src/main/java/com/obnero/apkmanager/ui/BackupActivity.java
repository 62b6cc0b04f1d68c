/*
 * Lists APK files found under AppShareApplication.backupPath and lets the user act on them one at
 * a time or in batches. onCreate binds the views, builds the drawer menu, starts a ScanApkTask
 * that fills a fresh list and adapter, registers a receiver for the "refushListview" action and
 * loads an ad; onDestroy undoes the registration, the ad and the database. A long press toggles an
 * entry's chosen flag. The drawer's MenuCallback then reads appInfos and appAdapter from this
 * activity when clicked, so batch actions act on whatever list the latest loadApps created.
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

import com.b.a.b_2;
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
import com.obnero.apkmanager.parse.DimensionUtils;
import com.obnero.apkmanager.parse.StorageUtils;
import com.obnero.apkmanager.provider.AppDbHelper;
import com.obnero.apkmanager.struct.AppInfo;
import com.obnero.apkmanager.task.ScanApkTask;
import com.obnero.apkmanager.uiextend.EmptyStateView;
import com.obnero.menu.MainMenuAdapter;
import com.obnero.menu.MenuItem;
import com.obnero.menu.MenuProvider;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BackupActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private Context context;
	AppListAdapter appAdapter;
	/**
	 * Created by each loadApps call and handed to the AppListAdapter constructor; onItemLongClick
	 * indexes it by list position, and the install and delete menu actions receive it whole.
	 */
	ArrayList<AppInfo> appInfos;
	private RelativeLayout contentLayout;
	private ListView localAppList;
	private GridView menuGrid;
	private MainMenuAdapter menuAdapter;
	SlidingDrawer drawer;
	private ScanApkTask loadTask;
	private TextView titleView = null;
	private ImageView menuButton = null;
	private ImageView sortButton = null;
	private ImageView searchButton = null;
	private ImageView wifiButton = null;
	/**
	 * Both ad helpers are built in field initializers with this activity; adHelper is loaded into
	 * adLayout in onCreate and released in onDestroy.
	 */
	AdController adHelper=new AdController(this);
	AdLoader adManager=new AdLoader(this);
	private LinearLayout adLayout;
	private EmptyStateView emptyView = null;
    /**
     * Assigned last in onCreate and closed in onDestroy; onItemClick passes it to the per-item
     * menu.
     */
    private AppDbHelper provider;
    /**
     * Registered for "refushListview" in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver refreshReceiver = new BackupDeleteReceiver(
			this);
    /**
     * Attached to every adapter that loadApps creates, so it survives list reloads.
     */
    ScrollCallback refreshListener = new BackupScrollCallback(
			this);

	/**
	 * Needs menuGrid and context from initViews, so onCreate calls it after initViews.
	 */
	public void initMenu() {
		MenuProvider menuProvider = new MenuCallback(this, drawer);
		menuAdapter = new MainMenuAdapter(context, menuProvider);
		menuGrid.setAdapter(menuAdapter);
		// Five columns match the five items that MenuCallback.getItems returns, so they fill one
		// row.
		menuGrid.setNumColumns(5);
		menuGrid.setOnItemClickListener(menuAdapter);
	}

	private void registerRefreshReceiver() {
		
		 IntentFilter intentFilter=new IntentFilter();
         intentFilter.addAction("refushListview");
        // If registration fails, the error is logged and the activity runs without list-refresh
        // broadcasts.
        try{
        	   registerReceiver(refreshReceiver, intentFilter);
        }catch (Exception e){
       	 e.printStackTrace();	
        }
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newpower_applist_inc_action_activity);
		// initViews must run first because it sets context, emptyView and the list used by
		// initMenu, loadApps and AppDbHelper.getInstance.
		initViews();
		initMenu();
		loadApps();
		registerRefreshReceiver();
		adHelper.load(adLayout);
		provider=AppDbHelper.getInstance(context);
		}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws when the receiver is not registered, as after a failed
		// registerRefreshReceiver, so the call is wrapped.
		try{
		if (refreshReceiver!=null)
		unregisterReceiver(refreshReceiver);}catch(Exception e){
		    	e.printStackTrace();
			}
		adHelper.release(adLayout);
		provider.closeDatabase();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rows are redrawn on return in case chosen flags or file state changed while the activity
		// was hidden.
		if (appAdapter != null) {
			appAdapter.notifyDataSetChanged();
		}
		 // Reload only when hasSecondSdcard is set and no scan is running; clearing the flag makes the
		 // reload happen once.
		 if ((AppShareApplication.hasSecondSdcard)&&((loadTask==null)||(loadTask.getStatus()!=AsyncTask.Status.RUNNING))){
 			loadApps();
 			AppShareApplication.hasSecondSdcard=false;
 		}
	}


	/**
	 * Each call replaces both the list and the adapter, then scans backupPath with the saved
	 * backup sort key; without ready external storage it only shows the no-SD message.
	 */
	final void loadApps() {
		if (StorageUtils.isExternalStorageReady()) {
			appInfos = new ArrayList<AppInfo>();
			appAdapter=new AppListAdapter(this,appInfos);
			appAdapter.setListener(refreshListener); 
			// The empty view is hidden before the scan fills the new list.
			emptyView.hideEmpty();
			localAppList.setAdapter(appAdapter);
			loadTask = new ScanApkTask(this, appAdapter,new String[]{AppShareApplication.backupPath},AppShareApplication.backupSortKey);
			loadTask.setCallback(new BackupDataListener(this));
			loadTask.execute();
		} else {
			emptyView.setMessage(getResources().getString(R.string.no_sd));
			emptyView.showEmpty();
		}
	}
	
	/**
	 * Unlike checkListEmpty, this also notifies the adapter when the list is empty, so rows
	 * removed by a batch delete disappear behind the empty view.
	 */
	final void updateListOrEmpty(){
		if (appAdapter==null||appAdapter.getApps().size()==0){
			emptyView.showEmpty();
			if (appAdapter!=null){
				appAdapter.notifyDataSetChanged();
			}
		}else{
			appAdapter.notifyDataSetChanged();
		}	
	}
	
	final void checkListEmpty(){
		if (appAdapter==null||appAdapter.getApps().size()==0){
			emptyView.showEmpty();
		}else{
			appAdapter.notifyDataSetChanged();
		}	
	}
	
	public void initViews() {
		initTitleBar();
		// Later code reads context instead of this, including emptyView, initMenu and provider, so
		// it is set here before any of them.
		context = this;
		contentLayout = (RelativeLayout) findViewById(R.id.app_content);
		localAppList = (ListView)findViewById(R.id.local_app_list);
		localAppList.setOnItemClickListener(this);
		localAppList.setOnItemLongClickListener(this);
	    emptyView = new EmptyStateView(context,
				localAppList);
		menuGrid = (GridView) findViewById(R.id.menu);
		drawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
		ImageView arrow = (ImageView) ((RelativeLayout) findViewById(R.id.handle))
				.getChildAt(0);
		adLayout=(LinearLayout)findViewById(R.id.adlayout);
		// Both drawer listeners get the first child of the handle layout, the arrow image.
		drawer.setOnDrawerCloseListener(new BackupDrawerCloseListener(this,arrow));
		drawer.setOnDrawerOpenListener(new BackupDrawerOpenListener(this,arrow));
	}
	
	
	private void initTitleBar() {
		titleView = (TextView) findViewById(R.id.tv_bar_title);
		titleView.setText(R.string.backup_box);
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
		
		try {
			// The AppInfo comes from the tag on the row's name view, not from position; a missing
			// tag throws a NullPointerException here, which is logged.
			AppInfo apk = (AppInfo)view.findViewById(R.id.name).getTag();
			// When the APK file is gone, a dialog offers to refresh the whole list or to remove
			// just this entry.
			if(StorageUtils.fileExists(apk.appPath))
			AppMenuDialogs.showProviderMenu(this, apk,provider);
			else
				new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.alert_titile)).setMessage(getResources().getString(R.string.refush_listview_for_no_file)).setNegativeButton(getResources().getString(R.string.refush_all_listview),new BackupDialogClickListener(this))
				.setPositiveButton(getResources().getString(R.string.remove_the_item),new RemoveItemListener(this,apk)).show();
			
		} catch ( Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public void onPause() {
		super.onPause();
		// With iconAutoManage set, cached icons are dropped from memory when leaving and reloaded
		// later.
		if(AppShareApplication.iconAutoManage){
			 ImageLoader.getInstance().clearMemoryCache();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back closes an open drawer first and leaves the activity only when the drawer is already
		// closed.
		if (drawer != null && drawer.isOpened()) {
			drawer.animateClose();
		} else {
			super.onBackPressed();
		}

	}
	
	/**
	 * Writes the count onto each item flagged showCount, which in getItems is only "choose"; a
	 * zero count also closes an open drawer.
	 */
	final void setMenuSelection(int checkedCount) {
		if (checkedCount == 0 && drawer.isOpened()) {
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
		try{
			AppInfo appInfo = appInfos.get(position);
			appInfo.chosen = !appInfo.chosen;
			appAdapter.notifyDataSetChanged();
		}catch(Exception e){
			e.printStackTrace();
		}
		// Returning true consumes the long press, so Android does not also deliver onItemClick for
		// it.
		return true;
	}
	
	final void setContentMargin(int margin) {
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		// The margin is given in dp and converted to pixels for the current screen.
		p.bottomMargin = DimensionUtils.dipToPx(context,
				margin);

		// Layout params are only applied when the content layout was found in initViews.
		if (contentLayout != null) {
			contentLayout.setLayoutParams(p);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_bar_search:
			b_2.a(this, "UMENG_EVENT_NAV_SEARCH");
			startActivity(new Intent(this, SearchActivity.class));
			break;
		case R.id.tv_bar_title:
			// Tapping the title closes the activity.
			finish();
			break;
		case R.id.btn_show_menu:
			b_2.a(this, "UMENG_EVENT_SETTING");
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.iv_bar_sort:
			b_2.a(this, "UMENG_EVENT_RECOMMEND_APP_TOP");
			// The sort icon starts a new AdLoader and the wifi icon shows adHelper; sorting is
			// only reachable through the drawer menu.
			new AdLoader(this).start();
			break;
		case R.id.iv_bar_wifi_receiver:
			b_2.a(this, "UMENG_EVENT_RECOMMEND_APP_MENU");
			adHelper.show();
			break;
		default:
			break;
		}
	}

	
	/**
	 * Keeps its own context and drawer from construction; initMenu creates it after initViews, so
	 * the drawer is already bound.
	 */
	class MenuCallback implements MenuProvider {
		private Context context;
		private SlidingDrawer drawer;

		private MenuCallback(Context context, SlidingDrawer drawer) {
			this.context = context;
			this.drawer = drawer;
		}

		@Override
		public ArrayList<MenuItem> getItems(Context context) {
			ArrayList<MenuItem> items = new ArrayList<MenuItem>();
			MenuItem choose = new MenuItem();
			choose.iconRes = R.drawable.menu_select;
			choose.titleRes = R.string.choose;
			// order holds a view id, and onItemSelected switches on that id to find the action.
			choose.order = R.id.carte_choose;
			choose.showCount = true;
			// Starts at zero and is later updated by setMenuSelection.
			choose.count=0;
			items.add(choose);
			MenuItem sort = new MenuItem();
			sort.iconRes = R.drawable.menu_sort;
			sort.titleRes = R.string.sort;
			sort.order = R.id.carte_sort;
			items.add(sort);
			MenuItem install = new MenuItem();
			install.iconRes = R.drawable.menu_install;
			install.titleRes = R.string.install;
			install.order = R.id.carte_install;
			items.add(install);
			MenuItem delete = new MenuItem();
			delete.iconRes = R.drawable.menu_delete;
			delete.titleRes = R.string.delete;
			delete.order = R.id.carte_delete;
			items.add(delete);
			MenuItem share = new MenuItem();
			share.iconRes = R.drawable.menu_mail;
			share.titleRes = R.string.share;
			share.order = R.id.carte_share;
			items.add(share);
			return items;
		}

		@Override
		public void onItemSelected(View view, MenuItem item) {
			switch (item.order) {
			case R.id.carte_choose:
				// appAdapter and appInfos are read from the outer activity on each click, so a
				// reload in between is picked up.
				ItemSelector.showSelectMenuWithInstalled(context, appAdapter);
				break;
			case R.id.carte_sort:
				SortUtils.showSortDialog(context, appAdapter,AppShareApplication.backupSortKey);
				break;
			case R.id.carte_install:
				b_2.a(BackupActivity.this,
						"UMENG_EVENT_BATCH_INSTALL");
				// The whole list is passed, and both title-bar values are asked to refresh
				// afterwards.
				InstallLauncher.installChosen(context, appInfos);
				BroadcastHelper.sendTitleBroadcast(context,"com.obnero.apkmanager.ACTION_UPDATE_TITLE_BAR_STORAGE_SIZE",null);
				BroadcastHelper.sendTitleBroadcast(context,"com.obnero.apkmanager.ACTION_UPDATE_TITLE_BAR_APP_COUNT",null);
				break;
			case R.id.carte_delete:
				b_2.a(BackupActivity.this, "UMENG_EVENT_BATCH_DELETE");
				// The list is only refreshed when batchDelete returns true, but the storage-size
				// refresh is sent either way; the app count is not refreshed here.
				if (DeleteHelper.batchDelete(context, appInfos)){
				 updateListOrEmpty();
				}
				BroadcastHelper.sendTitleBroadcast(context,"com.obnero.apkmanager.ACTION_UPDATE_TITLE_BAR_STORAGE_SIZE",null);
				break;
			case R.id.carte_share:
				ShareUtils.showShareDialog(context, appAdapter);
				break;
			default:
				break;
			}
		}

		@Override
		public void onItemClicked(View view, MenuItem item) {
			if (drawer != null) {
				// A tap on a menu cell toggles the drawer open or closed.
				drawer.animateToggle();
			}
		}

	}

	
}
