/*
 * Sends the user to the platform's app info screen for one package name.
 */
package com.obnero.apkmanager.parse;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppDetailOpener {

	/** Opens the system's details screen of the package. */
	public static void openDetail(Context context, String pkg) {
		// The data Uri has the form package:<name>, which this settings action expects.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", pkg, null));
		context.startActivity(intent);
	}
}
