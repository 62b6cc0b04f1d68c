/*
 * Sorts an adapter's app list with a comparator chosen by a numeric index, and shows the dialog
 * that lets the user pick that index. showSortDialog preselects the index that getSortIndex
 * returns for the view key, and SortDialogClickListener applies and saves the user's pick. The
 * option order in the dialog must stay aligned with the cases in sortApps.
 */
package com.obnero.apkmanager.actions;

import android.app.AlertDialog;
import android.content.Context;

import com.b.a.b_2;
import com.obnero.apkmanager.AppShareApplication;
import com.obnero.apkmanager.R;
import com.obnero.apkmanager.struct.AppInfo;
import com.obnero.apkmanager.struct.AppNameComparator;
import com.obnero.apkmanager.struct.AppPackageComparator;
import com.obnero.apkmanager.struct.AppPathComparator;
import com.obnero.apkmanager.struct.AppSizeComparator;
import com.obnero.apkmanager.struct.AppTimeComparator;
import com.obnero.apkmanager.ui.AppListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SortUtils {

	/**
	 * Sorts the adapter's own list in place, then notifies the adapter so the list view redraws.
	 */
	public static void sortApps(AppListAdapter appListAdapter, int sortOrder) {
		ArrayList<AppInfo> apps = appListAdapter.getApps();
		Comparator<AppInfo> comparator = null;
		switch (sortOrder) {
		case 0:
			comparator = new AppNameComparator();
			break;
		case 1:
			comparator = new AppPackageComparator();
			break;
		case 2:
			// Index 2 passes 1 and index 3 passes 0, matching the sort_date_desc and sort_date_asc
			// labels at those dialog positions. Sizes at 4 and 5 use the same pairing.
			comparator = new AppTimeComparator(1);
			break;
		case 3:
			comparator = new AppTimeComparator(0);
			break;
		case 4:
			comparator = new AppSizeComparator(1);
			break;
		case 5:
			comparator = new AppSizeComparator(0);
			break;
		case 6:
			comparator = new AppPathComparator();
			break;
		// Any other index, including -1 from getSortIndex, falls back to the same comparator as
		// index 2.
		default:
			comparator = new AppTimeComparator(1);
			break;
		}

		Collections.sort(apps, comparator);
		appListAdapter.notifyDataSetChanged();
	}

	public static void showSortDialog(Context context, AppListAdapter appListAdapter, String viewKey) {
		b_2.a(context, "UMENG_EVENT_SORT");
		int sortOrder = getSortIndex(viewKey);
		String[] options = { context.getString(R.string.sort_name), context.getString(R.string.sort_pkg),
				context.getString(R.string.sort_date_desc), context.getString(R.string.sort_date_asc),
				context.getString(R.string.sort_size_desc), context.getString(R.string.sort_size_asc),
				context.getString(R.string.sort_path) };
		// A sortOrder of -1 shows no item checked.
		new AlertDialog.Builder(context).setTitle(R.string.sort).setSingleChoiceItems(options, sortOrder, 
				new SortDialogClickListener(appListAdapter, context, viewKey)).show();
	}

	public static int getSortIndex(String viewKey) {
		// Keys are compared ignoring case, in a fixed order, and a key matching none returns -1.
		// The value comes from in-memory fields on AppShareApplication, not from the preference
		// that SortDialogClickListener writes.
		int sortIndex = -1;
		if (viewKey.equalsIgnoreCase(AppShareApplication.backupSortKey)) {
			sortIndex = AppShareApplication.backupSortOrder;
		} else if (viewKey.equalsIgnoreCase(AppShareApplication.dataSortKey)) {
			sortIndex = AppShareApplication.dataSortOrder;
		} else if (viewKey.equalsIgnoreCase(AppShareApplication.receiverBoxSortKey)) {
			sortIndex = AppShareApplication.receiverBoxSortOrder;
		} else if (viewKey.equalsIgnoreCase(AppShareApplication.sdcardSortKey)) {
			sortIndex = AppShareApplication.sdcardSortOrder;
		} else if (viewKey.equalsIgnoreCase(AppShareApplication.systemSortKey)) {
			sortIndex = AppShareApplication.systemSortOrder;
		} 
		return sortIndex;
	}
	
}
