/*
 * Shows one of three single-choice menus for marking list entries and applies the picked rule to
 * every entry of the adapter. Each menu's item order must match the switch in its listener, which
 * turns the index into a mode string for selectItems. The chosen flags set here are what backup,
 * delete and uninstall later read.
 */
package com.obnero.apkmanager.actions;

import android.app.AlertDialog;
import android.content.Context;

import com.b.a.b_2;
import com.obnero.apkmanager.R;
import com.obnero.apkmanager.struct.AppInfo;
import com.obnero.apkmanager.ui.AppListAdapter;

import java.util.ArrayList;

public class ItemSelector {

	public static void showSelectMenu(Context context, AppListAdapter adapter) {
		b_2.a(context, "UMENG_EVENT_SELECT");

		// These four items are read by BasicSelectListener as all, relative, backuped and cancal
		// at indices 0 to 3.
		final String[] selectItems = { context.getString(R.string.all_choose),
				context.getString(R.string.inverse_choose),
				context.getString(R.string.choose_tag)
						+ context.getString(R.string.tag_backuped),
				context.getString(R.string.cancal) };
		// A checked index of -1 opens the menu with nothing ticked.
		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.choose))
				.setSingleChoiceItems(selectItems, -1,
						new BasicSelectListener(adapter)).show();
	}

	public static void showSelectMenuWithInstalled(Context context, AppListAdapter adapter) {
		b_2.a(context, "UMENG_EVENT_SELECT");

		// These five items come in the order InstalledSelectListener expects: all, relative,
		// installed, highversion, cancal.
		final String[] selectItems = { context.getString(R.string.all_choose),
				context.getString(R.string.inverse_choose),
				context.getString(R.string.choose_tag)
						+ context.getString(R.string.tag_installed),
				context.getString(R.string.choose_tag)
						+ context.getString(R.string.tag_highversion),

				context.getString(R.string.cancal) };
		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.choose))
				.setSingleChoiceItems(selectItems, -1,
						new InstalledSelectListener(adapter)).show();
	}

	public static void showSelectMenuFull(Context context, AppListAdapter adapter) {
		b_2.a(context, "UMENG_EVENT_SELECT");

		// These seven items come in the order FullSelectListener expects: all, relative,
		// installed, backuped, repeated, highversion, cancal. Inserting an item here means
		// shifting that switch too.
		final String[] selectItems = { context.getString(R.string.all_choose),
				context.getString(R.string.inverse_choose),
				context.getString(R.string.choose_tag)
						+ context.getString(R.string.tag_installed),
				context.getString(R.string.choose_tag)
						+ context.getString(R.string.tag_backuped),
				context.getString(R.string.choose_tag)
						+ context.getString(R.string.tag_repeated),
				context.getString(R.string.choose_tag)
						+ context.getString(R.string.tag_highversion),

				context.getString(R.string.cancal) };
		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.choose))
				.setSingleChoiceItems(selectItems, -1,
						new FullSelectListener(adapter)).show();
	}

	/**
	 * Modes: all, relative, cancal, backuped, highversion, installed,
	 * repeated; any other value (or null) leaves the selection unchanged.
	 * 
	 * @param adapter
	 * @param mode
	 */
	public static void selectItems(AppListAdapter adapter, String mode) {
		ArrayList<AppInfo> appList = adapter.getApps();

		for (int i = 0; i < appList.size(); i++) {
			AppInfo appInfo = appList.get(i);
			if ("all".equals(mode)) {
				appInfo.chosen = true;
			} else if ("relative".equals(mode)) {
				// The relative mode flips each flag, so chosen, not chosen, chosen becomes not
				// chosen, chosen, not chosen.
				appInfo.chosen = !appInfo.chosen;
			} else if ("cancal".equals(mode)) {
				appInfo.chosen = false;
			} else if ("backuped".equals(mode)) {
				// Filter modes overwrite every flag, so entries that fail the test become unchosen
				// rather than staying as they were.
				appInfo.chosen = appInfo.isBackedUp();
			} else if ("highversion".equals(mode)) {
				appInfo.chosen = appInfo.isUpgradable();
			} else if ("installed".equals(mode)) {
				appInfo.chosen = appInfo.isInstalledVersion();
			} else if ("repeated".equals(mode)) {
				appInfo.chosen = appInfo.isPathChanged();
			}
		}
		// This runs even when mode matched nothing, so the list redraws either way.
		adapter.notifyDataSetChanged();
	}

}
