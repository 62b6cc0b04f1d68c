/*
 * Shows the apps found by a package scan of "/data/" in a list, with a header row counting system
 * apps and a sliding drawer whose menu grid runs batch actions (choose, sort, uninstall, backup,
 * share) on the adapter. The activity, its AppListAdapter and the menu controller share one
 * appList, and the header sits at list position 0, so row positions are one ahead of list indices.
 * onCreate must bind views before building the menu and list, because both use the views found
 * there. A registered receiver handles install and uninstall actions, and the scan task is
 * cancelled when the activity finishes.
 */
package com.obnero.apkmanager.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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

import com.b.a.b_2;
import com.obnero.apkmanager.AppShareApplication;
import com.obnero.apkmanager.R;
import com.obnero.apkmanager.actions.ApkSizeCalculator;
import com.obnero.apkmanager.actions.AppMenuDialogs;
import com.obnero.apkmanager.actions.BackupHelper;
import com.obnero.apkmanager.actions.BroadcastHelper;
import com.obnero.apkmanager.actions.ItemSelector;
import com.obnero.apkmanager.actions.ShareUtils;
import com.obnero.apkmanager.actions.SortUtils;
import com.obnero.apkmanager.actions.UninstallHelper;
import com.obnero.apkmanager.ad.AdController;
import com.obnero.apkmanager.struct.AppInfo;
import com.obnero.apkmanager.task.PackageScanTask;
import com.obnero.apkmanager.parse.PackageUtils;
import com.obnero.apkmanager.parse.DimensionUtils;
import com.obnero.apkmanager.parse.ToastUtils;
import com.obnero.menu.MainMenuAdapter;
import com.obnero.menu.MenuItem;
import com.obnero.menu.MenuProvider;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DataApkActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    ListView listView;
    SlidingDrawer drawer;
    Context context;
    /**
     * The same list object is handed to AppListAdapter in setupList, so edits made here appear
     * once the adapter is notified; onItemLongClick indexes it by row position minus one.
     */
    private ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
    private TextView systemAppCountView;
    private GridView menuGrid;
    private PackageScanTask scanTask;
    private MainMenuAdapter menuAdapter;
    private AppListAdapter adapter;
    private TextView noBackupView;
    /**
     * Added as a list footer in setupList, before the adapter is set.
     */
    View loadingFooter = null;
    private LinearLayout adLayout;
    AdController adHelper = new AdController(this);
    private RelativeLayout contentLayout;
    /**
     * Registered in registerInstallReceiver for the two app actions and unregistered in onDestroy.
     */
    private BroadcastReceiver installReceiver = new InstallReceiver(this);
    /**
     * Given to the adapter in setupList as its item listener.
     */
    ScrollCallback itemActionListener = new ItemActionHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.newpower_applist_activity);

        // bindViews runs first: setupMenu needs menuGrid and drawer, setupList needs listView, and
        // the header it adds is in place before the adapter is set.
        bindViews();
        setupMenu();

        setupList();
        registerInstallReceiver();
        adHelper.load(adLayout);
        PackageUtils.reportSignature(context);
    }


    @Override protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver was never registered, for example when
        // registerInstallReceiver failed, so the call is guarded and the error only logged.
        try {
            if (installReceiver != null)
                unregisterReceiver(installReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        adHelper.release(adLayout);
    }

    public void setupMenu() {
        MenuController menuController = new MenuController(this, drawer);
        menuAdapter = new MainMenuAdapter(context, menuController);
        menuGrid.setAdapter(menuAdapter);
        // Five columns match the five items MenuController.getItems builds, so they fit on one
        // row.
        menuGrid.setNumColumns(5);
        menuGrid.setOnItemClickListener(menuAdapter);

    }

    /**
     * Moves the entry with the same package name to index 0, replacing it with the given object,
     * or inserts the object at 0 if none matches. For [A, B, C] with a new B, the result is [B, A,
     * C]. Only the first match is handled, and the adapter is not notified here.
     */
    void addAppToTop(AppInfo appInfo) {
        boolean isNew = true;
        for (int i = 0; i < appList.size(); i++) {
            AppInfo listed = appList.get(i);
            if (listed.packageName.equals(appInfo.packageName)) {
                appList.remove(i);
                appList.add(0, appInfo);
                isNew = false;
                break;
            }
        }
        if (isNew) {
            appList.add(0, appInfo);
        }
    }

    /**
     * Removes only the first entry whose package name matches and does nothing if none does; the
     * caller must notify the adapter.
     */
    void removeAppByPackage(String packageName) {
        for (int i = 0; i < appList.size(); i++) {
            AppInfo appInfo = appList.get(i);
            if (appInfo.packageName.equals(packageName)) {
                appList.remove(i);
                break;
            }
        }
    }

    private void registerInstallReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.obnero.apkmanager.ACTION_INSTALL_APP");
            intentFilter.addAction("com.obnero.apkmanager.ACTION_UNINSTALL_APP");
            registerReceiver(installReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void updateEmptyState() {
        // The adapter is notified only when there are apps; with a null adapter or no apps, only
        // the empty-state view is shown.
        if (adapter == null || adapter.getApps().size() == 0) {
            noBackupView.setVisibility(View.VISIBLE);
        } else {
            noBackupView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    private void setupList() {
        adapter = new AppListAdapter(this, appList);
        adapter.setListener(itemActionListener);
        loadingFooter = View.inflate(context, R.layout.newpower_loading_layout, null);
        listView.addFooterView(loadingFooter);
        listView.setAdapter(adapter);
        // The task scans "/data/" and is sorted by the shared dataSortKey, filling the adapter.
        // ScanCallback receives its results.
        scanTask = new PackageScanTask(this,
                adapter, "/data/", AppShareApplication.dataSortKey);
        scanTask.setListener(new ScanCallback(this));
        scanTask.execute();
    }


    public void bindViews() {
        noBackupView = (TextView) findViewById(R.id.no_backup);
        contentLayout = (RelativeLayout) findViewById(R.id.app_content);
        listView = (ListView) findViewById(R.id.local_app_list);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        addHeader();
        menuGrid = (GridView) findViewById(R.id.menu);
        drawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
        RelativeLayout handleLayout = (RelativeLayout) findViewById(R.id.handle);
        ImageView sliderIcon = (ImageView) handleLayout.getChildAt(0);
        adLayout = (LinearLayout) findViewById(R.id.adlayout);
        drawer.setOnDrawerCloseListener(new DrawerCloseListener(this, sliderIcon));
        drawer.setOnDrawerOpenListener(new DrawerOpenListener(this, sliderIcon));
    }



    /**
     * 添加头条
     * */
    private void addHeader() {
        View headerView = View.inflate(this, R.layout.newpower_install_head_item,
                null);
        // The header's text view shows the system-app count, refreshed again in updateAppCount on
        // every resume.
        systemAppCountView = (TextView) headerView.findViewById(R.id.version);
        systemAppCountView.setText(String.format(getString(R.string.app_count),
                countSystemApps()));
        headerView.setOnClickListener(new HeaderClickListener(this));
        listView.addHeaderView(headerView);
    }

    /**
     * Counts installed packages whose application flags include FLAG_SYSTEM. When hideUnlaunchApps
     * is set, only those with a launch intent count. With three system packages, one of them
     * without a launcher entry, the result is 2 with the setting on and 3 with it off. It queries
     * every installed package on the calling thread.
     */
    private int countSystemApps() {
        int count = 0;
        PackageManager pm = getPackageManager();
        List<PackageInfo> installedPackageList = pm.getInstalledPackages(0);
        for (int i = 0; i < installedPackageList.size(); i++) {
            PackageInfo packageInfo = installedPackageList.get(i);
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                if (AppShareApplication.hideUnlaunchApps) {
                    if (pm.getLaunchIntentForPackage(packageInfo.packageName) != null) {
                        count++;
                    }
                } else {
                    count++;
                }
            }
        }
        return count;
    }

    @Override public void finish() {
        super.finish();
        // Cancels with interruption, but only while the task is not already cancelled.
        if (scanTask != null && !scanTask.isCancelled()) {
            scanTask.cancel(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Position 0 is the header row, which opens no app menu.
        if (position == 0) {
            return;
        }
        try {
            // The AppInfo is read from the tag on the row's name view. Any exception, such as a
            // row without that view or tag, is caught and logged, so the menu is not shown.
            View appNameView = view.findViewById(R.id.name);
            final AppInfo appInfo = (AppInfo) appNameView.getTag();
            AppMenuDialogs.showAppMenu(this, adapter, appInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Memory-cached icons are dropped only when automatic icon management is on.
        if (AppShareApplication.iconAutoManage) {
            if (adapter != null) {
                ImageLoader.getInstance().clearMemoryCache();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The count is taken again so the header reflects apps installed or removed while the
        // activity was in the background.
        updateAppCount();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void updateAppCount() {
        systemAppCountView.setText(String.format(getString(R.string.app_count),
                countSystemApps()));
    }

    @Override public void onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // closed.
        if (drawer != null && drawer.isOpened()) {
            drawer.animateClose();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A count of zero closes an open drawer. Each menu item flagged showCount (only "choose" among
     * the items getItems builds) gets the new count, and the grid is redrawn.
     */
    void setSelectionMode(int checkedCount) {
        if (checkedCount == 0) {
            if (drawer.isOpened()) {
                drawer.animateClose();
            }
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
        // Returning true marks the long press as handled, including on the header, so no item
        // click follows.
        if (position < 1) {
            return true;
        }
        try {
            // Minus one because the header takes position 0. An out-of-range index throws
            // IndexOutOfBoundsException, which is caught and logged. Flipping chosen toggles the
            // row's selection.
            AppInfo appInfo = appList.get(position - 1);
            appInfo.chosen = !appInfo.chosen;
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Builds the drawer's menu items and maps a selected item to its action through the item's
     * order field.
     */
    class MenuController implements MenuProvider {

        private Context context;
        private SlidingDrawer drawer;

        private MenuController(Context context, SlidingDrawer drawer) {
            this.context = context;
            this.drawer  = drawer;
        }

        @Override
        public ArrayList<MenuItem> getItems(Context context) {
            // Each item's order is set to a view id, which onItemSelected uses as the switch key.
            // Only "choose" shows a count, starting at zero.
            ArrayList<MenuItem> items = new ArrayList<MenuItem>();
            MenuItem choose = new MenuItem();
            choose.iconRes = R.drawable.menu_select;
            choose.titleRes = R.string.choose;
            choose.order = R.id.carte_choose;
            choose.showCount = true;
            choose.count = 0;
            items.add(choose);
            MenuItem sort = new MenuItem();
            sort.iconRes = R.drawable.menu_sort;
            sort.titleRes = R.string.sort;
            sort.order = R.id.carte_sort;
            items.add(sort);
            MenuItem uninstall = new MenuItem();
            uninstall.iconRes = R.drawable.menu_uninstall;
            uninstall.titleRes = R.string.uninstall;
            uninstall.order = R.id.carte_uninstall;
            items.add(uninstall);
            MenuItem backup = new MenuItem();
            backup.iconRes = R.drawable.menu_backup;
            backup.titleRes = R.string.backup;
            backup.order = R.id.carte_backup;
            items.add(backup);
            MenuItem mail = new MenuItem();
            mail.iconRes = R.drawable.menu_mail;
            mail.titleRes = R.string.share;
            mail.order = R.id.carte_share;
            items.add(mail);
            return items;
        }

        @Override
        public void onItemSelected(View root, MenuItem item) {
            switch (item.order) {
                case R.id.carte_choose:
                    ItemSelector.showSelectMenu(context, adapter);
                    break;
                case R.id.carte_sort:
                    SortUtils.showSortDialog(context, adapter, AppShareApplication.dataSortKey);
                    break;
                case R.id.carte_uninstall:
                    b_2.a(DataApkActivity.this, "UMENG_EVENT_BATCH_UNINSTALL");
                    // A zero total from ApkSizeCalculator.calcTotalSize over appList is treated as
                    // nothing chosen, and the not_choose_app toast is shown instead of the
                    // uninstall choice.
                    if (ApkSizeCalculator.calcTotalSize(context, appList) != 0L) {
                        UninstallHelper.showUninstallChoice(adapter, null, context);
                    } else {
                        ToastUtils.showMessageRes(context, R.string.not_choose_app);
                    }
                    // Both title-bar broadcasts are sent whichever branch ran, straight after it.
                    BroadcastHelper.sendTitleBroadcast(context, "com.obnero.apkmanager.ACTION_UPDATE_TITLE_BAR_STORAGE_SIZE", null);
                    BroadcastHelper.sendTitleBroadcast(context, "com.obnero.apkmanager.ACTION_UPDATE_TITLE_BAR_APP_COUNT", null);
                    break;
                case R.id.carte_backup:
                    b_2.a(DataApkActivity.this, "UMENG_EVENT_BATCH_BUCKUP");
                    // The two null arguments are passed through unchanged; after the call, only
                    // the storage-size broadcast is sent.
                    BackupHelper.checkSpaceAndBackup(context, adapter, null, null);
                    BroadcastHelper.sendTitleBroadcast(context, "com.obnero.apkmanager.ACTION_UPDATE_TITLE_BAR_STORAGE_SIZE", null);
                    break;
                case R.id.carte_share:
                    ShareUtils.showShareDialog(context, adapter);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onItemClicked(View v, MenuItem item) {
            // Any click on a menu item toggles the drawer, opening it if it is closed and closing
            // it if it is open.
            if (drawer != null) {
                drawer.animateToggle();
            }
        }
    }

    /**
     * Replaces the content layout's parameters with new MATCH_PARENT ones carrying only the bottom
     * margin, so any other margins set earlier are lost; does nothing if the layout was not found.
     */
    final void setBottomMargin(int margin) {
        // The margin is given in dp and converted to pixels, so 10 dp is 20 px at density 2.0.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.bottomMargin = DimensionUtils.dipToPx(context, margin);
        if (contentLayout != null) {
            contentLayout.setLayoutParams(params);
        }
    }




}
