/*
 * Builds and starts Android intents that share apps in several ways: selected APK files as
 * attachments, store links as text, this app's own installed APK by Bluetooth or mail, an SMS
 * invite, or opening EmailActivity or WifiApServerActivity with the chosen entries. Every method
 * that takes an AppInfo list acts only on entries whose chosen flag is set. showShareDialog is the
 * entry point for three of them, and ShareDialogClickListener maps its item positions to
 * sendMultipleFiles, openEmailWithApps and shareLinks. The Bluetooth and mail routines pick a
 * target by querying the package manager and preferring known process names.
 */
package com.obnero.apkmanager.actions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.obnero.apkmanager.AppShareApplication;
import com.obnero.apkmanager.R;
import com.obnero.apkmanager.StoragePaths;
import com.obnero.apkmanager.parse.StorageUtils;
import com.obnero.apkmanager.parse.ToastUtils;
import com.obnero.apkmanager.struct.AppInfo;
import com.obnero.apkmanager.ui.AppListAdapter;
import com.obnero.apkmanager.ui.EmailActivity;
import com.obnero.wifiap.server.WifiApServerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareUtils {

	/**
	 * The placeholders are positional: %1$s is the package name and %2$s the app name. For package
	 * x.y and name Foo, the result is " Foo :" followed by the store details address ending in
	 * id=x.y. The field is public and not final, so any caller can replace the format used here
	 * and by shareLinks.
	 */
	public static String storeLinkFormat = " %2$s :https://play.google.com/store/apps/details?id=%1$s";

	public static String buildStoreLink(String appName, String pkg) {
		// The arguments are passed in swapped order, pkg then appName, to fill %1$s and %2$s.
		return String.format(storeLinkFormat, pkg, appName);
	}

	public static void showShareDialog(Context context, AppListAdapter appListAdapter) {
		String shareFile = context.getString(R.string.share_file);
		String shareFileAnonymous = context.getString(R.string.share_file_anonymous);
		String shareLinks = context.getString(R.string.share_link);
		
		// The order of this array fixes the positions that ShareDialogClickListener switches on,
		// so reordering it changes which routine each option runs.
		String[] options = { shareFile, shareFileAnonymous, shareLinks };
		// A checked index of -1 leaves no item preselected.
		new AlertDialog.Builder(context).setTitle(R.string.share)
				.setSingleChoiceItems(options, -1, new ShareDialogClickListener(context, appListAdapter)).show();
	}

	/**
	 * Invoke anonymous shares.
	 * 
	 * @param context
	 *            Context of Activity.
	 * @param apps
	 *            The AppInfo list.
	 */
	public static void openEmailWithApps(Context context, ArrayList<AppInfo> apps) {
		// The intent is always started, even when nothing is attached.
		Intent intent = new Intent(context, EmailActivity.class);
		// The chosen list is attached only when calcTotalSize is nonzero and at least one entry is
		// chosen. Otherwise EmailActivity starts with no choose_app_file_list extra.
		if (ApkSizeCalculator.calcTotalSize(context, apps) != 0) {
			Bundle bundle = new Bundle();
			ArrayList<AppInfo> chooseAppFileList = new ArrayList<AppInfo>();
			for (int i = 0; i < apps.size(); i++) {
				if (apps.get(i).chosen) {
					chooseAppFileList.add(apps.get(i));
				}
			}
			bundle.putSerializable("choose_app_file_list", chooseAppFileList);
			if (chooseAppFileList.size() != 0)
				intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}

	public static void sendMultipleFiles(Context context, ArrayList<AppInfo> apps) {
		try {
			String subject = context.getResources().getString(R.string.subject);
			String content = context.getResources().getString(R.string.sending_content);
			Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);

			sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
			sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

			ArrayList<Uri> uris = new ArrayList<Uri>();
			for (int i = 0; i < apps.size(); i++) {
				AppInfo appInfo = apps.get(i);
				if (appInfo.chosen) {
					uris.add(Uri.parse("file://" + appInfo.appPath));
				}
			}
			sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			sendIntent.setType("application/*");
			// No chooser is used. Any exception, such as no activity handling the intent, is
			// caught and only printed.
			context.startActivity(sendIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void shareApkFile(AppInfo appInfo, Context context) {
		String subject = context.getResources().getString(R.string.subject);
		String content = context.getResources().getString(R.string.sending_content);

		// This is a market search link built from the package name, separate from storeLinkFormat.
		String storeLink = String.format(" http://market.android.com/search?q=pname:%1$s", appInfo.packageName);
		Uri fileUri = null;
		Intent intent = new Intent(Intent.ACTION_SEND);
		Bundle bundle = new Bundle();
		// chooseList always holds exactly this one path, so the later size check always passes and
		// the bundle is always added.
		ArrayList<String> chooseList = new ArrayList<String>();
		chooseList.add(appInfo.appPath);
		bundle.putSerializable("chooseList", chooseList);

		intent.setType("application/*");
		// With bluetoothSharePatch on, a copy of the APK is shared instead of the original. If
		// storage is not ready or cachePath cannot be created, a toast is shown and the method
		// returns without sharing.
		if (AppShareApplication.bluetoothSharePatch) {
			File file = new File(appInfo.appPath);
			if (!StorageUtils.isExternalStorageReady() || !StorageUtils.ensureDirectory(StoragePaths.cachePath)) {
				ToastUtils.showMessageRes(context, R.string.bluetooth_share_patch_alert);
				return;
			}
			// Copy under a name without the .apk extension
			File renamedCopy = new File(StoragePaths.cachePath + appInfo.appName + "-v" + appInfo.versionName
					+ "_SIZE" + appInfo.memory + "_PleaseRenameMeExtensionToApk");
			// For app Foo at version 1.2, the copy is cachePath + "Foo-v1.2_SIZE" + memory + the
			// fixed suffix. cachePath is joined without a separator, so it must end with one. If
			// the copy fails, a toast is shown but the chooser still opens with a null
			// EXTRA_STREAM.
			if (StorageUtils.ensureDirectory(renamedCopy.getParent()) && StorageUtils.copyFile(file, renamedCopy)) {
				fileUri = Uri.parse("file://" + renamedCopy.getPath());
			} else {
				ToastUtils.showMessageRes(context, R.string.no_sd);
			}
		} else {
			fileUri = Uri.parse("file://" + appInfo.appPath);
		}
		intent.putExtra(Intent.EXTRA_STREAM, fileUri);

		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, content + "link:" + storeLink);
		if (chooseList.size() != 0)
			intent.putExtras(bundle);
		// The chooser makes the user pick a target on every share.
		context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share_apk_title)));
	}

	public static void shareText(Context context, String title, String text) {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		
		// The flag is set on the inner intent, not on the chooser wrapper that startActivity
		// receives.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(intent, title));
	}

	public static void shareLinks(Context context, ArrayList<AppInfo> apps) {
		// Each chosen app adds one formatted link followed by a blank line. With none chosen,
		// empty text is shared.
		StringBuffer link = new StringBuffer();
		for (int i = 0; i < apps.size(); i++) {
			if (apps.get(i).chosen) {
				// The package is passed first to match the positional placeholders of
				// storeLinkFormat.
				link.append(String.format(storeLinkFormat, apps.get(i).packageName, apps.get(i).appName))
						.append(" \n\n");
			}
		}
		shareText(context, context.getResources().getString(R.string.share_link), link.toString());
	}
	
	
	/**
	 * Sends this app's own installed APK, at publicSourceDir, to a Bluetooth activity. It uses
	 * startActivityForResult with request code 4098, so the result returns to the calling
	 * Activity.
	 */
	public static void shareViaBluetooth(Activity context) {
		final String mimeType = "*/*";
		ComponentName componentName = null;
		HashMap<String, ActivityInfo> activities = null;
		PackageManager pm = context.getPackageManager();
		Intent intent = null;
		try {
			ApplicationInfo app = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(app.publicSourceDir)));
			intent.setType(mimeType);

			List<ResolveInfo> lri = pm.queryIntentActivities(intent, 0);
			activities = new HashMap<String, ActivityInfo>();  
			for (ResolveInfo ri : lri) {
				ActivityInfo activityInfo = ri.activityInfo;
				String pName = activityInfo.applicationInfo.processName;
				// Only handlers whose process name contains "bluetooth" are kept. They are keyed
				// by process name, so of two handlers in one process only the last survives.
				if(pName.contains("bluetooth")){
					activities.put(ri.activityInfo.applicationInfo.processName, activityInfo);
				}
			}
		} catch (Exception e) {
		}
		// The preference order is com.android.bluetooth, then com.mediatek.bluetooth, then
		// whichever entry HashMap iteration yields first, which is in no defined order.
		if (activities.size() != 0) {
			ActivityInfo ai = activities.get("com.android.bluetooth");
			if (ai == null) {
				ai = activities.get("com.mediatek.bluetooth");
			}
			if (ai == null) {
				for (ActivityInfo act : activities.values()) {
					ai = act;
					break;
				}
			}
			if (ai != null) {
				componentName = new ComponentName(ai.packageName, ai.name);
			}
			if (componentName != null) {
				intent.setComponent(componentName);
				context.startActivityForResult(intent, 4098);
			}
		}
	}
	
	
	
	/**
	 * Uses the same target lookup as shareViaBluetooth, but matches process names containing
	 * "mail" and starts the activity directly rather than for a result.
	 */
	public static void shareByEmail(Context context){
		try{
			String subject = context.getResources().getString(R.string.subject);
			String content = context.getResources().getString(R.string.send_apkshare_by_email_content);
			
			final PackageManager pm = context.getPackageManager();
			// publicSourceDir is the path of this app's installed APK, which becomes the
			// attachment.
			ApplicationInfo myApp = pm.getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
			
			Intent intent = new Intent(android.content.Intent.ACTION_SEND); 
	        Bundle bundle = new Bundle();
			ArrayList<String> chooseList = new ArrayList<String>();
			chooseList.add(myApp.publicSourceDir);
			bundle.putSerializable("chooseList", chooseList);
			
			intent.setType("application/*");
			Uri fileUri = Uri.parse("file://" + myApp.publicSourceDir);
			
			intent.putExtra(android.content.Intent.EXTRA_STREAM, fileUri);
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(android.content.Intent.EXTRA_TEXT,
					content + "  " + "https://play.google.com/store/apps/details?id=apk.shared.apps"); 
			
	        if(chooseList.size() != 0) intent.putExtras(bundle);
	        
			final List<ResolveInfo> lri = pm.queryIntentActivities(intent, 0);
			
			HashMap<String, ActivityInfo> activities = new HashMap<String, ActivityInfo>();
			
			for (ResolveInfo ri : lri) {
				ActivityInfo activityInfo = ri.activityInfo;
				String pName = activityInfo.applicationInfo.processName;
				if(pName.contains("mail")){
					activities.put(ri.activityInfo.applicationInfo.processName, activityInfo);
				}
			}
			
			// With no mail handler installed, the method returns without any message to the user.
			if(activities.size() == 0) return;
			
			// Prefers com.android.mail, then com.mediatek.mail, then the first entry HashMap
			// iteration yields.
			ActivityInfo ai = activities.get("com.android.mail");
			if(ai == null){
				ai = activities.get("com.mediatek.mail");
			}
			if(ai == null){
				for (ActivityInfo act : activities.values()) {
			          ai = act;
			          break;
			      }
			}
			
			ComponentName componentName = null;
			if(ai != null){
				componentName = new ComponentName(ai.packageName, ai.name);
			}
			if(componentName != null){
				intent.setComponent(componentName);
				context.startActivity(intent);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public static void shareBySms(Context context){
		try{
			// Reuses the email invitation text as the message body.
			String content = context.getResources().getString(R.string.send_apkshare_by_email_content);
			// The bare smsto: URI leaves the recipient empty. The text travels in the sms_body
			// extra, and the chooser lets the user pick the messaging app.
			Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));  
			smsIntent.putExtra("sms_body", content + "  " + "http://t.cn/R2MwTyI");  
			context.startActivity(Intent.createChooser(smsIntent,
					context.getResources().getString(R.string.send_apkshare_by_mms)));
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Invoke WifiApServerActivity.
	 * 
	 * @param context
	 *            Context of Activity.
	 * @param apps
	 *            The AppInfo list.
	 */
	public static void openWifiApShare(Context context, ArrayList<AppInfo> apps) {
		// Uses the same selection and attachment rules as openEmailWithApps, under the same
		// choose_app_file_list key, but starts WifiApServerActivity.
		Intent intent = new Intent(context, WifiApServerActivity.class);
		if (ApkSizeCalculator.calcTotalSize(context, apps) != 0) {
			Bundle bundle = new Bundle();
			ArrayList<AppInfo> chooseAppFileList = new ArrayList<AppInfo>();
			for (int i = 0; i < apps.size(); i++) {
				if (apps.get(i).chosen) {
					chooseAppFileList.add(apps.get(i));
				}
			}
			bundle.putSerializable("choose_app_file_list", chooseAppFileList);
			if (chooseAppFileList.size() != 0)
				intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}

}
