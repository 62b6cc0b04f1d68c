/*
 * Builds four item lists that serve as context menus for an app entry, and opens each list in an
 * AlertDialog with a matching click listener. The position of each string in an array is the
 * "which" index its listener switches on. Because of that, the order here and the case numbers in
 * MainMenuListener, ListMenuListener, InstalledMenuListener and ProviderMenuListener must change
 * together. The lists differ by which actions apply: open and detail for an installed app, install
 * and delete for an APK entry.
 */
package com.obnero.apkmanager.actions;

import android.app.AlertDialog;
import android.content.Context;

import com.obnero.apkmanager.AppShareApplication;
import com.obnero.apkmanager.R;
import com.obnero.apkmanager.provider.AppDbHelper;
import com.obnero.apkmanager.struct.AppInfo;
import com.obnero.apkmanager.ui.AppListAdapter;

public class AppMenuDialogs {
	
	public static void showAppMenu(Context context,AppListAdapter adapter,AppInfo appInfo) {
		
		// Indices 0 to 9 here feed MainMenuListener: open is 0, uninstall 1, backup 2, and so on
		// up to detail at 9. Inserting an item shifts every later case.
		final String[] menu = new String[]{context.getResources().getString(R.string.open),
				context.getResources().getString(R.string.uninstall),
				context.getResources().getString(R.string.backup),
				context.getResources().getString(R.string.share_file),
				context.getResources().getString(R.string.share_link),
				context.getResources().getString(R.string.copy_to_clipboard),
				context.getResources().getString(R.string.search_market),
				context.getResources().getString(R.string.create_shortcut),
				context.getResources().getString(R.string.pin_status_bar),
				context.getResources().getString(R.string.detail)};
                
    	new AlertDialog.Builder(context)
		.setTitle(context.getResources().getString(R.string.menu))
		.setItems(menu,  new MainMenuListener(context,adapter,appInfo)).show();
    }
    
    public static void showListMenu(Context context,AppListAdapter adapter,AppInfo appInfo) {
    	
    	final String[] menu;
    	// The uninstall2 item is added only when both static flags on AppShareApplication are
    	// true. Otherwise the array has nine items, and case 9 of ListMenuListener can never be
    	// picked.
    	if (AppShareApplication.ready 
    			&& AppShareApplication.rootSystemAppUninstall) {
    		// Putting uninstall last, instead of second as in showAppMenu, keeps indices 0 to 8
    		// the same in both branches, so one listener handles either array.
    		menu = new String[] {
    				context.getResources().getString(R.string.open),
    				context.getResources().getString(R.string.backup),
    				context.getResources().getString(R.string.share_file),
    				context.getResources().getString(R.string.share_link),
    				context.getResources().getString(R.string.copy_to_clipboard),
    				context.getResources().getString(R.string.search_market),
    				context.getResources().getString(R.string.create_shortcut),
    				context.getResources().getString(R.string.pin_status_bar),
    				context.getResources().getString(R.string.detail),
    				context.getResources().getString(R.string.uninstall2)
    		};
    	} else {
    		menu = new String[] {
    				context.getResources().getString(R.string.open),
    				context.getResources().getString(R.string.backup),
    				context.getResources().getString(R.string.share_file),
    				context.getResources().getString(R.string.share_link),
    				context.getResources().getString(R.string.copy_to_clipboard),
    				context.getResources().getString(R.string.search_market),
    				context.getResources().getString(R.string.create_shortcut),
    				context.getResources().getString(R.string.pin_status_bar),
    				context.getResources().getString(R.string.detail)
    		};
    	}
                
    	new AlertDialog.Builder(context)
		.setTitle(context.getResources().getString(R.string.menu))
		.setItems(menu,new ListMenuListener(context,appInfo,adapter)).show();
    }
    
    public static void showInstalledMenu(Context context,AppListAdapter adapter,AppInfo appInfo,AppDbHelper provider) {
    	
		// Six items for InstalledMenuListener cases 0 to 5; backup sits at index 2, which is why
		// this menu also passes the adapter.
		final String[] menu = new String[]{context.getResources().getString(R.string.install),
    		context.getResources().getString(R.string.delete), 
    		context.getResources().getString(R.string.backup),
    		context.getResources().getString(R.string.share_file),
    		context.getResources().getString(R.string.share_link),
    		context.getResources().getString(R.string.search_market)};
                
    	new AlertDialog.Builder(context)
    	.setTitle(context.getResources().getString(R.string.menu))
    	.setItems(menu,  new InstalledMenuListener(context,appInfo,adapter,provider)).show();
    }
    
    public static void showProviderMenu(Context context,AppInfo appInfo,AppDbHelper provider) {
    	
		// Five items for ProviderMenuListener. With no backup entry, share file moves to index 2
		// instead of 3, and no adapter is needed.
		final String[] menu = new String[]{context.getResources().getString(R.string.install),
    		context.getResources().getString(R.string.delete),
    		context.getResources().getString(R.string.share_file),
    		context.getResources().getString(R.string.share_link),
    		context.getResources().getString(R.string.search_market)};
             
    	new AlertDialog.Builder(context)
    	.setTitle(context.getResources().getString(R.string.menu))
    	.setItems(menu,  new ProviderMenuListener(context,appInfo,provider)).show();
    }
}
