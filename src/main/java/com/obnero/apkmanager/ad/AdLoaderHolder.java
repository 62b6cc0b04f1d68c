/*
 * Holds a single AdLoader in a package-visible final field.
 */
package com.obnero.apkmanager.ad;

class AdLoaderHolder {
	final AdLoader loader;

	AdLoaderHolder(AdLoader loader) {
		this.loader = loader;
	}
}
