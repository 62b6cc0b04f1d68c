/*
 * Shows long toasts while keeping only one on screen. Each show cancels the previous toast, held
 * in the shared static field, before displaying the new one.
 */
package com.obnero.apkmanager.parse;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	private static Toast currentToast = null;

	private static void replaceToast(Toast toast) {
		if (currentToast != null) {
			currentToast.cancel();
		}
		currentToast = toast;
	}

	public static void showMessage(Context context, String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		replaceToast(toast);
		toast.show();
	}

	public static void showMessageRes(Context context, int messageId) {
		Toast toast = Toast.makeText(context, messageId, Toast.LENGTH_LONG);
		replaceToast(toast);
		toast.show();
	}

	public static void showFormattedMessage(Context context, int formatMessageId, String... arguments) {
		// getString fills the format placeholders of formatMessageId with arguments in order, so
		// "%1$s" takes the first argument.
		Toast toast = Toast.makeText(context, context.getString(formatMessageId, arguments), Toast.LENGTH_LONG);
		replaceToast(toast);
		toast.show();
	}
}
