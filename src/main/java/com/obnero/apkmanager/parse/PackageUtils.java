/*
 * Reads an APK's label and icon, either from a PackageInfo already obtained or by parsing the
 * archive with PackageParser. The resources are loaded through a new AssetManager pointed at the
 * file. It also fetches an installed app's icon and hex-encodes the MD5 of this app's first
 * signing certificate, which reportSignature hands to b_2.a. Lookups catch their errors and return
 * null or an empty string.
 */
package com.obnero.apkmanager.parse;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.b.a.b_2;

import java.io.File;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;

public class PackageUtils {
	public static ApplicationInfo getApplicationInfo(Context context, PackageInfo packageInfo, File apkFile) {
		ApplicationInfo appInfo = null;
		// A given packageInfo wins, and the archive is parsed only when it is null. A failed parse
		// leaves the result null.
		if (packageInfo != null) {
			appInfo = packageInfo.applicationInfo;
		} else {
			PackageParser.Package parsedPackage = parsePackage(apkFile);
			if (parsedPackage != null) {
				appInfo = parsedPackage.applicationInfo;
			}
		}
		return appInfo;
	}

	public static PackageInfo getPackageArchiveInfo(Context context, String archivePath) {
		return queryArchiveInfo(context.getPackageManager(), archivePath);
	}

	public static PackageInfo queryArchiveInfo(PackageManager packageManager, String archivePath) {
		// PackageManager returns null when the file cannot be parsed as an archive.
		return packageManager.getPackageArchiveInfo(archivePath, PackageManager.GET_META_DATA);
	}
	
	/**
	 * Catching Throwable also turns linkage errors such as NoSuchMethodError into a null result.
	 * Parsing uses flags 0.
	 */
	public static PackageParser.Package parsePackage(File apkFile){
		PackageParser.Package apkPackage = null;
		try{

			PackageParser packageParser = new PackageParser();
			apkPackage = packageParser.parsePackage(apkFile, 0);
		}catch(Throwable t){
			t.printStackTrace();
		}
		return apkPackage;
	}

	public static String getAppLabel(Context context, PackageInfo packageInfo, File apkFile) {
		String resultLabel = null;
		ApplicationInfo applicationInfo = getApplicationInfo(context, packageInfo, apkFile);
		if (applicationInfo != null) {
			// apkFile is needed here even when packageInfo is given, because the label resource is
			// read from the archive's path.
			String archivePath = apkFile.getAbsolutePath();
			CharSequence label = null;
			Resources contextResources = context.getResources();
			AssetManager assets = new AssetManager();
			assets.addAssetPath(archivePath);
			// The archive's resource table is combined with this app's display metrics and
			// configuration, so labelRes resolves against the APK for the current locale.
			Resources appResources = new Resources(assets, contextResources.getDisplayMetrics(), contextResources.getConfiguration());

			if (applicationInfo.labelRes != 0) {
				try {
					label = appResources.getText(applicationInfo.labelRes);
				} catch (Resources.NotFoundException e) {
				}

			}
			assets.close();

			if (label == null) {
				// Fallback order is resource label, then nonLocalizedLabel, then packageName, so
				// any non-null applicationInfo with a package name gives a label.
				label = (applicationInfo.nonLocalizedLabel != null) ? applicationInfo.nonLocalizedLabel : applicationInfo.packageName;
			}

			resultLabel = label.toString();
		}

		return resultLabel;
	}

	public static Drawable getAppIcon(Context context, PackageInfo packageInfo, File apkFile) {
		Drawable resultIcon = null;
		ApplicationInfo appInfo = getApplicationInfo(context, packageInfo, apkFile);
		if (appInfo != null) {
			String archivePath = apkFile.getAbsolutePath();
			Resources pmRes = context.getResources();
			AssetManager appAssetManager = new AssetManager();
			appAssetManager.addAssetPath(archivePath);
			Resources appRes = new Resources(appAssetManager, pmRes.getDisplayMetrics(), pmRes.getConfiguration());

			if (appInfo.icon != 0) {
				try {
					// appRes uses this app's display metrics, so the icon variant matches the
					// current screen density.
					resultIcon = appRes.getDrawable(appInfo.icon);
				} catch (Resources.NotFoundException e) {
				}
			}
			appAssetManager.close();

			if (resultIcon == null) {
				PackageManager pm = context.getPackageManager();
				// Falls back to the system default activity icon, so only a null appInfo gives a
				// null result.
				resultIcon = pm.getDefaultActivityIcon();
			}

		}

		return resultIcon;
	}

	public static Drawable getInstalledAppIcon(Context context, String pkg) {
		Drawable icon = null;
		try {
			PackageManager pm = context.getPackageManager();
			// A package that is not installed throws here, and the catch turns that into a null
			// icon.
			icon = pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA).loadIcon(pm);
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return icon;
	}

	public static String getSignatureMd5(Context context) {
		try {

			String packageName = context.getPackageName();
			PackageManager pkgMr = context.getPackageManager();
			PackageInfo pkgInfo = pkgMr.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			// Only the first signing certificate is hashed.
			byte[] cert = pkgInfo.signatures[0].toByteArray();
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(cert);
			byte[] digest = md.digest();
			String certStrings = "";
			for (byte curByte : digest) {
				// The & 0xFF mask maps a signed byte to 0 to 255. For example, byte -1 becomes
				// "ff" and byte 10 becomes "a", padded to "0a". The 16-byte digest therefore gives
				// 32 hex characters.
				String curByteHex = Integer.toHexString(curByte & 0xFF);
				if (curByteHex.length() == 1) {
					certStrings += "0" + curByteHex;
				} else {
					certStrings += curByteHex;
				}

			}
			certStrings = certStrings.toLowerCase(Locale.ENGLISH);
			return certStrings;

		} catch (Exception e) {
			e.printStackTrace();
		}
		// On any failure the empty string is returned, and reportSignature sends it unchanged.
		return "";
	}

	public static void reportSignature(Context context) {
		HashMap<String, String> sigHashMap = new HashMap<String, String>();
		sigHashMap.put("sign", getSignatureMd5(context));
		b_2.a(context, "UMENG_EVENT_PKGSIGN", sigHashMap);
	}
}
