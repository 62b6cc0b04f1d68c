/*
 * Finds an icon for an app entry by trying sources in turn. First it reads a PNG named
 * packageName_versionCode under the files directory through ImageLoader, then BitmapCache under
 * the same name, then the icon of the installed package or of the APK file, saving what it finds
 * under that name. The last resort is the default APK icon. The three public methods differ in
 * which of these steps they try.
 */
package com.obnero.apkmanager.actions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.obnero.apkmanager.R;
import com.obnero.apkmanager.parse.BitmapCache;
import com.obnero.apkmanager.parse.PackageUtils;
import com.obnero.apkmanager.parse.StorageUtils;
import com.obnero.apkmanager.struct.AppInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class IconLoader {

	public static Drawable loadIcon(final Context context, AppInfo item,
			ImageLoader imageLoader, DisplayImageOptions options) {
		Drawable icon = loadIconFromFile(context, item, imageLoader, options);

		// On a BitmapCache hit the installed package is not consulted, so an icon already stored
		// for this package and version is reused.
		if (icon == null) {
			icon = BitmapCache.loadDrawable(context,
					(item.packageName + "_" + item.versionCode));
			if (icon == null) {
				Drawable oriDrawable = PackageUtils
						.getInstalledAppIcon(context, item.packageName);
				if (oriDrawable != null) {
					BitmapCache.saveDrawable(context,
							(item.packageName + "_" + item.versionCode),
							oriDrawable);
					// The icon is read back through loadIconFromFile rather than used directly; if
					// that finds nothing, null is returned instead of the default icon.
					icon = loadIconFromFile(context, item, imageLoader,
							options);
				} else {
					icon = context.getResources().getDrawable(
							R.drawable.default_apk_icon);
				}
			}
		}

		return icon;
	}

	private static Drawable loadIconFromFile(Context context, AppInfo item,
			ImageLoader imageLoader, DisplayImageOptions options) {
		// loadImageSync blocks the calling thread until decoding ends; null means no image was
		// produced.
		Bitmap loadedImage = imageLoader.loadImageSync("file://" + context.getFilesDir()
				+ File.separator + item.packageName + "_" + item.versionCode
				+ ".png", options);
		if (loadedImage != null) {
			return new BitmapDrawable(loadedImage);
		} else {
			return null;
		}
	}

	public static Drawable loadIconFromCache(final Context context, AppInfo item) {
		Drawable icon = BitmapCache.loadDrawable(context,
				(item.packageName + "_" + item.versionCode));
		if (icon == null) {
			Drawable oriDrawable = PackageUtils.getInstalledAppIcon(
					context, item.packageName);
			if (oriDrawable != null) {
				BitmapCache.saveDrawable(context,
						(item.packageName + "_" + item.versionCode), oriDrawable);
				icon = BitmapCache.loadDrawable(context,
						(item.packageName + "_" + item.versionCode));
			} else {
				icon = context.getResources().getDrawable(
						R.drawable.default_apk_icon);
			}
		}

		return icon;
	}

	public static Drawable loadIconFromPackage(Context context, AppInfo item,
			PackageManager packageManager, ImageLoader imageLoader,
			DisplayImageOptions options) {
		Drawable icon = loadIconFromFile(context, item, imageLoader, options);
		if (icon == null) {
			icon = BitmapCache.loadDrawable(context,
					(item.packageName + "_" + item.versionCode));
			if (icon == null) {
				try {
					// When the APK path does not exist, or any step throws, icon stays null and
					// null is returned.
					if (StorageUtils.fileExists(item.appPath)) {
						// Read the icon from the APK archive itself
						File apkFile = new File(item.appPath);
						Drawable oriDrawable = PackageUtils.getAppIcon(
								context, PackageUtils.queryArchiveInfo(
										packageManager, item.appPath), apkFile);
						if (oriDrawable != null) {
							BitmapCache.saveDrawable(context, (item.packageName + "_"
									+ item.versionCode), oriDrawable);
							icon = loadIconFromFile(context, item, imageLoader,
									options);
						} else {
							// If the archive yields no icon, this falls back to loadIcon, which
							// tries the installed package and then the default icon.
							icon = loadIcon(context, item, imageLoader, options);
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

		return icon;
	}
	
}
