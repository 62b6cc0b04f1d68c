/*
 * Posts and cancels status-bar notifications through NotificationManager. The kinds are a
 * persistent stats panel, a non-clearable notification for the main screen, tap-to-dismiss
 * variants that open the main screen, a caller's intent or a launch intent, and per-app pins. Each
 * poster builds an intent, wraps it in a PendingIntent and calls notify with an id. Posting again
 * under the same id replaces the earlier notification, and cancelNotification removes one by id.
 * The stats panel reads four static counters on AppShareApplication, so it shows their values at
 * call time only.
 */
package com.obnero.apkmanager.actions;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.obnero.apkmanager.AppShareApplication;
import com.obnero.apkmanager.MainActivity;
import com.obnero.apkmanager.R;
import com.obnero.apkmanager.parse.ToastUtils;
import com.obnero.apkmanager.struct.AppInfo;

import java.util.Random;

public class NotificationHelper {
	
	/**
	 * Fixed id for the stats panel, so each showStatsNotification call replaces the previous panel
	 * instead of adding a second one.
	 */
	public static int STATUS_NOTIFICATION_ID = 20130710;
	public static int ALT_NOTIFICATION_ID = 20100401;

	static public void showStatsNotification(Context context) {
		com.b.a.b_2.a(context,"UMENG_EVENT_PIN_TO_STATUS_BAR");
		
		Intent notificationIntent = context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName());
		// When this package has no launch intent, nothing is posted and no message is shown.
		if (notificationIntent != null) {
			NotificationManager notiMgr = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification();
			notification.icon = R.drawable.icon_24;
			notification.tickerText = context.getString(R.string.statistics,
					context.getString(R.string.app_name));
			notification.defaults = Notification.DEFAULT_SOUND;
			// -1 equals Notification.STREAM_DEFAULT, so the sound chosen by DEFAULT_SOUND plays on
			// the default stream.
			notification.audioStreamType = -1;
			// FLAG_ONGOING_EVENT keeps the panel from being cleared by the user. It stays until it
			// is cancelled by id, as with cancelNotification(context, STATUS_NOTIFICATION_ID).
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			RemoteViews rv = new RemoteViews(context.getPackageName(),
					R.layout.newpower_honour_notification_layout);
			// Each counter is turned into text by concatenation, so a count of 12 shows as "12".
			// The panel does not change when the counters change later; the method must be called
			// again.
			rv.setTextViewText(R.id.text1,
					AppShareApplication.installedCount + "");
			rv.setTextViewText(R.id.text2,
					AppShareApplication.uninstalledCount + "");
			rv.setTextViewText(R.id.text3,
					AppShareApplication.backupedCount + "");
			rv.setTextViewText(R.id.text4,
					AppShareApplication.deletedCount + "");
			notification.contentView = rv;
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this launch
			// intent and refreshes its extras on each call.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, 
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = contentIntent;
			notiMgr.notify(STATUS_NOTIFICATION_ID, notification);
		}
	}

	static public void showMainNotification(Context context,
			int notificationId, int icon, String ticker) {
		NotificationManager notimanager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Notification notification = new Notification();
		notification.icon = icon;
		notification.tickerText = ticker;
		notification.when = System.currentTimeMillis();
		// The notification id doubles as the request code. Notifications with different ids
		// therefore get separate PendingIntents, even though their MainActivity intents are equal.
		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// FLAG_NO_CLEAR keeps it through a user's clear-all; only cancelNotification with the same
		// id removes it.
		notification.flags = Notification.FLAG_NO_CLEAR;
		
		// The ticker string serves as ticker, title and text alike.
		notification.setLatestEventInfo(context, ticker, ticker, contentIntent);
		notimanager.notify(notificationId, notification);
	}

	static public void showIntentNotification(Context context,
			int notificationId, int icon, String ticker, Intent target) {
		NotificationManager notimanager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, ticker,
				System.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId,
				target, PendingIntent.FLAG_UPDATE_CURRENT);
		// FLAG_AUTO_CANCEL removes the notification when tapped, and the caller's target intent
		// decides what opens.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		notification.setLatestEventInfo(context, ticker, ticker, contentIntent);
		notimanager.notify(notificationId, notification);
	}

	static public void showTextNotification(Context context,
			int notificationId, int icon, String title, String content) {
		NotificationManager notimanager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Notification notification = new Notification(icon, content,
				System.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// Title and text are set separately here, and content also serves as the ticker.
		notification.setLatestEventInfo(context, title, content, contentIntent);
		notimanager.notify(notificationId, notification);
	}

	static public void showLaunchNotification(Context context,
			int notificationId, int icon, String title, Intent notificationIntent) {
		NotificationManager notimanager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, title,
				System.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// The text is always the click_launch string; the caller supplies only the title and the
		// intent to launch.
		notification.setLatestEventInfo(context, title,
				context.getString(R.string.click_launch), contentIntent);
		notimanager.notify(notificationId, notification);
	}

	static public void showSimpleNotification(Context context,
			int notificationId, int icon, String content) {
		NotificationManager notimanager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Notification notification = new Notification(icon, content,
				System.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// A single string serves as ticker, title and text.
		notification.setLatestEventInfo(context, content, content,
				contentIntent);
		notimanager.notify(notificationId, notification);
	}

	static public void cancelNotification(Context context,int notificationId) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Pins from pinAppToStatusBar get random ids that are not returned, so this method can
		// only remove them if the id is known some other way.
		nm.cancel(notificationId);
	}

	static public void pinAppToStatusBar(Context context,AppInfo appInfo) {
		
		com.b.a.b_2.a(context,"UMENG_EVENT_PIN_TO_STATUS_BAR");
		
		Intent notificationIntent = context
				.getPackageManager().getLaunchIntentForPackage(appInfo.packageName);
		// A package with no launch intent is not pinned; the user gets the can_not_launch message
		// with the app name instead.
		if (notificationIntent != null) {
			NotificationManager notiMgr = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			Notification notification = new Notification();
			notification.icon = R.drawable.icon_hand_click;
			notification.tickerText = context.getString(R.string.at_here,
					appInfo.appName);
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.audioStreamType = -1;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, 
					notificationIntent, PendingIntent.FLAG_ONE_SHOT);
			notification.setLatestEventInfo(context, appInfo.appName,
					context.getString(R.string.click_launch), contentIntent);
			// Seeding with the current time gives a new id for each pin, so pins for several apps
			// pile up instead of replacing one another. Two calls in the same millisecond get the
			// same seed and the same id, so the later one replaces the first.
			notiMgr.notify(new Random(System.currentTimeMillis()).nextInt(),
					notification);
		} else {
			ToastUtils.showFormattedMessage(context,R.string.can_not_launch,appInfo.appName);
		}
	}
}
