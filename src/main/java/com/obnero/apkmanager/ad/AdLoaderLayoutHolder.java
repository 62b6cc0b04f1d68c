/*
 * Pairs an AdLoader with a LinearLayout; only the loader is reachable from the rest of the
 * package.
 */
package com.obnero.apkmanager.ad;

import android.widget.LinearLayout;

class AdLoaderLayoutHolder {
	final AdLoader loader;
	private final LinearLayout layout;

	AdLoaderLayoutHolder(AdLoader loader, LinearLayout layout) {
		this.loader = loader;
		this.layout = layout;
	}
}
