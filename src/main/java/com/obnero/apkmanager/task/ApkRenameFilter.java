/*
 * Accepts any file whose name contains the rename marker, wherever it appears in the name;
 * RenameTask uses it on the Bluetooth folder.
 */
package com.obnero.apkmanager.task;

import java.io.File;
import java.io.FilenameFilter;

class ApkRenameFilter implements FilenameFilter{

	@Override
	public boolean accept(File dir, String filename) {
		return filename.contains("_PleaseRenameMeExtensionToApk");
	}
}
