/*
 * Keeps app icons as square PNG files named pkg + ".png" in the app's private files directory and
 * reads them back as drawables. saveDrawable turns any drawable into a bitmap, and saveBitmap
 * scales it and writes it at most once per package. loadDrawable decodes the stored file.
 */
package com.obnero.apkmanager.parse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class BitmapCache {

	public static HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

	// 从磁盘加载图标
	public static Drawable loadDrawable(Context context, String pkg) {

		// decodeFile returns null when the file is missing or cannot be decoded, so a null result
		// means no usable icon is stored for pkg.
		Bitmap bitmap = loadBitmapFile(context, pkg);
		if (bitmap != null) {
			return new BitmapDrawable(bitmap);
		}
		return null;
	}

	private static void saveBitmap(Context context, String pkg, Bitmap bitmap) {

		// An existing file is never rewritten, so a package keeps the first icon stored for it
		// until the file is removed.
		if (isBitmapSaved(context, pkg)) {
			return;
		}

		int scaledSize = DimensionUtils.dipToPx(context, 48.0F);
		// Width and height are both scaledSize, so every stored icon is square whatever the
		// source's aspect ratio.
		Bitmap scaledBitmap = scaleBitmap(bitmap, scaledSize, scaledSize);
		FileOutputStream fos = null;
		try {
			// openFileOutput with MODE_PRIVATE writes into getFilesDir(), the same directory that
			// isBitmapSaved and loadBitmapFile look in. All three must keep the same pkg + ".png"
			// name.
			fos = context.openFileOutput(pkg + ".png", Context.MODE_PRIVATE);
			scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos); // 将Bitmap压缩成PNG编码，质量为100%存储
			fos.flush();
		} catch (Exception e) { // possible exceptions are FileNotFoundException
								// and IOException
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 判断之前是否存过这个png
	 */
	private static boolean isBitmapSaved(Context context, String pkg) {

		StringBuffer buffer = new StringBuffer();
		buffer.append(context.getFilesDir().getAbsolutePath()).append(File.separator).append(pkg).append(".png");
		String filePath = buffer.toString();

		return StorageUtils.fileExists(filePath);
	}

	// 保持图标到磁盘
	public static void saveDrawable(Context context, String pkg, Drawable icon) {
		// A BitmapDrawable gives its bitmap; any other drawable is drawn into a bitmap of its
		// intrinsic size.
		Bitmap bitmap;
		if (icon instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) icon).getBitmap();
		} else {
			// The drawable must report a positive intrinsic width and height, because createBitmap
			// rejects zero or negative sizes.
			bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// draw() paints into the drawable's current bounds, so without setBounds it would not
			// fill the new bitmap.
			icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			icon.draw(canvas);
		}
		saveBitmap(context, pkg, bitmap);
	}

	// 存储时文件名为 pkg + .png
	private static Bitmap loadBitmapFile(Context context, String pkg) {
		String filePath = context.getFilesDir() + File.separator + pkg + ".png";
		return BitmapFactory.decodeFile(filePath, new BitmapFactory.Options());
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int scaledWidth, int scaledHeight) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// The float cast avoids integer division. For example, a 96x72 bitmap scaled to 48x48
		// gives scaleW 0.5 and scaleH about 0.667.
		float scaleW = ((float) scaledWidth) / w;
		float scaleH = ((float) scaledHeight) / h;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleW, scaleH);
		// 得到新的图片
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}
}
