/*
 * Pairs an AdLayoutLoader with a LinearLayout; the loader is visible to the package while the
 * layout stays private.
 */
package com.obnero.apkmanager.ad;

import android.widget.LinearLayout;

class AdLayoutLoaderHolder {
	final AdLayoutLoader loader;
	private final LinearLayout layout;

	AdLayoutLoaderHolder(AdLayoutLoader loader, LinearLayout layout) {
		this.loader = loader;
		this.layout = layout;
	}
}
