/*
 * Gathers helpers for storage state and free space, a second storage volume path, available RAM,
 * and file existence, directory creation, deletion and copying. The free-space methods multiply
 * StatFs block size by available block count in long arithmetic. getExternalAvailableSize and
 * getPathAvailableSize return 0 when external storage is not mounted. copyFile moves data between
 * FileChannels in bounded chunks.
 */
package com.obnero.apkmanager.parse;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class StorageUtils {

	/**
	 * Returns whether external storage is mounted
	 */
	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static String getSecondaryStoragePath(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
			String[] storageVolumeList;

			try {
				// getVolumePaths is not public API, so it is reached by reflection, and any
				// failure leaves the list null.
				Method getVolumePathList = storageManager.getClass().getMethod("getVolumePaths");
				storageVolumeList = (String[]) getVolumePathList.invoke(storageManager);
			} catch (Throwable throwable) {
				throwable.printStackTrace();
				storageVolumeList = null;
			}

			if (storageVolumeList != null && storageVolumeList.length >= 1) {

				File primaryExternalStorage = Environment.getExternalStorageDirectory();

				for (int i = 0; i < storageVolumeList.length; i++) {
					// Returns the first volume whose path differs, ignoring case, from the primary
					// external directory. For example, with volumes /storage/sdcard0 and
					// /storage/sdcard1 and primary /storage/sdcard0 the result is
					// /storage/sdcard1. A device with only the primary volume gives null.
					if (!storageVolumeList[i].equalsIgnoreCase(primaryExternalStorage.getPath())) {
						return storageVolumeList[i];
					}
				}
			}
		}
		return null;
	}

	public static long getAvailableMemory(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		// availMem is in bytes.
		return memoryInfo.availMem;
	}

	public static long getExternalAvailableSize() {
		long fileSpace = 0;

		if (isExternalStorageMounted()) {
			File path = Environment.getExternalStorageDirectory();
			String fullExternalPath = path.getPath();
			StatFs statFs = new StatFs(fullExternalPath);
			long blockSize = statFs.getBlockSize();
			// blockSize is a long, so the product is computed in long. For example, 4096 bytes ×
			// 1,000,000 blocks = 4,096,000,000, which would overflow an int.
			fileSpace = blockSize * statFs.getAvailableBlocks();
		}
		return fileSpace;
	}

	public static long getPathAvailableSize(Context context, String path) {
		long fileSpace = 0;

		// Requires mounted external storage even when path lies elsewhere. An empty path, or a
		// StatFs exception on a bad path, gives 0.
		if (isExternalStorageMounted() && !TextUtils.isEmpty(path)) {
			try {
				StatFs statFs = new StatFs(path);
				long blockSize = statFs.getBlockSize();
				fileSpace = blockSize * statFs.getAvailableBlocks();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return fileSpace;
	}

	public static long getExternalFreeSize() {
		File path = Environment.getExternalStorageDirectory();
		String fullExternalPath = path.getPath();
		StatFs statFs = new StatFs(fullExternalPath);
		long blockSize = statFs.getBlockSize();
		// Four blocks are held back. For example, 4096-byte blocks with 100 available give 4096 ×
		// 96 = 393,216. There is no mount check here, so callers should check
		// isExternalStorageMounted first.
		return blockSize * (statFs.getAvailableBlocks() - 4L);
	}

	public static boolean isExternalStorageReady() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static boolean fileExists(String filePath) {
		return new File(filePath).exists();
	}

	public static boolean ensureDirectory(String directoryPath) {
		File directory = new File(directoryPath);

		if (!directory.exists()) {
			// The mkdirs result is not checked. The return value reports the final state: a
			// directory that is both readable and writable.
			directory.mkdirs();
		}

		return directory.isDirectory() && directory.canWrite() && directory.canRead();
	}

	public static void deleteFile(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Copies in chunks of at most 2 MiB (2,097,152 bytes) and forces each chunk to the device
	 * before the next read. An existing target is overwritten. Returns false after an error, with
	 * the partial target removed.
	 */
	public static boolean copyFile(File sourceFile, File targetFile) {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		FileChannel inputChannel = null;
		FileChannel outputChannel = null;

		try {
			fis = new FileInputStream(sourceFile);
			fos = new FileOutputStream(targetFile);
			inputChannel = fis.getChannel();
			outputChannel = fos.getChannel();

			int perSize = 1024 * 1024 * 2;
			while (true) {
				// The end test runs at the top of each pass, so an empty source returns true at
				// once.
				if (inputChannel.position() == inputChannel.size()) {
					inputChannel.close();
					outputChannel.close();
					return true;
				}
				// The last chunk shrinks to the remaining bytes. For example, a 5 MiB file is
				// copied as 2, 2 and 1 MiB.
				if ((inputChannel.size() - inputChannel.position()) < perSize) {
					perSize = (int) (inputChannel.size() - inputChannel.position());
				} else {
					perSize = 1024 * 1024 * 2;
				}

				ByteBuffer byteBuffer = ByteBuffer.allocateDirect(perSize);
				inputChannel.read(byteBuffer);
				byteBuffer.flip();
				outputChannel.write(byteBuffer);
				// force(false) pushes the file content, but not its metadata, to the device.
				outputChannel.force(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			targetFile.delete();
			return false;
		} finally {
			// Closing a stream or channel that is already closed has no effect, so these calls are
			// harmless after the success path.
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (inputChannel != null) {
				try {
					inputChannel.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (outputChannel != null) {
				try {
					outputChannel.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
