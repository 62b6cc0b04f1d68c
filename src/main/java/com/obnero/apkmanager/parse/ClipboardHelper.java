/*
 * Copies text to the system clipboard and confirms with a toast. Before Honeycomb, or on any
 * exception, it shows the cannot-copy message instead.
 */
package com.obnero.apkmanager.parse;

import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import com.b.a.b_2;
import com.obnero.apkmanager.R;

public class ClipboardHelper {
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void copyToClipboard(Context context, String text) {
		b_2.a(context, "UMENG_EVENT_COPY_TO_CLIPBOARD");
		try {
			// android.content.ClipboardManager exists only from Honeycomb on, so older devices
			// take the else branch. @TargetApi only tells lint about this guarded use.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(text);
				ToastUtils.showMessageRes(context, R.string.copy_to_cilpboard);
			} else {
				ToastUtils.showMessageRes(context, R.string.can_not_do_copy);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showMessageRes(context, R.string.can_not_do_copy);
		}
	}
}
