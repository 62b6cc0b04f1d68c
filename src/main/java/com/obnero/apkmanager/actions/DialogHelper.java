/*
 * Builds the app's simple alert dialogs: a root information notice, a dialog around an inflated
 * layout, and two Wi-Fi hotspot connection failures. Their buttons either just close the dialog,
 * run a Callback, or open the Wi-Fi picker.
 */
package com.obnero.apkmanager.actions;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.b.a.b_2;
import com.obnero.apkmanager.R;

public class DialogHelper {

	public static void showRootInfoDialog(Context context) {
		b_2.a(context, "UMENG_EVENT_ABOUT_APP");

		// A null listener makes the button only close the dialog.
		new AlertDialog.Builder(context)
				.setTitle(R.string.about_root)
				.setMessage(R.string.about_root_info)
				.setNegativeButton(R.string.iknow, null).show();
	}

	public static void showCustomViewDialog(Context context, int layoutId,
			int titleId, int buttonTextId, final Callback callback) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The layout is inflated with no parent, so its root gets no layout params from a
		// container.
		View v = inflater.inflate(layoutId, null);

		new AlertDialog.Builder(context)
				.setTitle(context.getResources().getString(titleId))
				.setView(v)
				.setPositiveButton(context.getResources().getString(buttonTextId),
						new CallbackClickListener(callback)).show();
	}

	public static void showWifiApConnectFail(Context context,
			String singleApSsid) {
		b_2.a(context, "UMENG_WIFIAP_CONNECT_FAIL");

		// The SSID is formatted into the message, and the single button opens the Wi-Fi picker
		// through WifiConnectClickListener.
		new AlertDialog.Builder(context)
				.setTitle(R.string.wifiap_connect_fail)
				.setMessage(
						context.getString(R.string.wifiap_connect_msg,
								singleApSsid))
				.setNegativeButton(R.string.user_connect,
						new WifiConnectClickListener(context, singleApSsid))
				.show();
	}

	public static void showWifiApConnectTimeout(Context context,
			final Callback callback) {
		b_2.a(context, "UMENG_WIFIAP_CONNECT_TIMEOUT");

		new AlertDialog.Builder(context)
				.setTitle(R.string.wifiap_connect_fail)
				.setMessage(R.string.wifiap_connect_timeout_sammery)
				.setNegativeButton(R.string.iknow,
						new CallbackClickListener(callback)).show();
	}

}
