/*
 * Remounts the file system holding a path with a given option, such as ro or rw. It reads
 * /proc/mounts and walks up from the path to the nearest exact mount point. If that mount lacks
 * the option, it runs a remount through CommandRunner, passing four alternative command lines:
 * busybox, toolbox, plain mount and /system/bin/toolbox. It then reads the mount table again and
 * reports whether the option is now listed. Every lookup re-reads /proc/mounts rather than caching
 * it.
 */
package com.obnero.mount;

import com.obnero.mount.command.CommandRunner;
import com.obnero.mount.command.MountInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

import com.obnero.mount.exception.MountException;

/**
 * 重新挂载指定路径为读写，或读类的操作。首先判断要重挂载的路径是否已经被挂载过，如果是，则根据路径得到相应的MountInfo，然后重新挂载。
 * 如果没有，则从该路径依次找到其父目录，当找到的目录已在mount列表中，重新挂载。
 *
 */
public class MountUtils {

	/**
	 *
	 * @param path
	 *            要重新挂载的路径
	 * @param mountOpt
	 *            重新挂载选项，如ro、rw
	 * @return 若成功重新挂载，返回true;若挂载失败，则返回false;
	 *
	 *
	 * */
	public static boolean remount(String path, String mountOpt) {
		// Strips a trailing slash so "/system/" matches the mount point "/system"; the root "/" is
		// kept as it is.
		if (path.endsWith("/") && !path.equals("/")) {
			path = path.substring(0, path.lastIndexOf("/"));
		}
		MountInfo targetMount = null;
		// null means /proc/mounts could not be opened.
		List<MountInfo> mounts = readMountTable();
		if (mounts == null || mounts.isEmpty()) {
			return false;
		}
		boolean isMountPoint = false;
		// Climbs one parent at a time until the path is a mount point; for example
		// "/system/app/x.apk" becomes "/system/app" and then "/system".
		while (!isMountPoint) {
			for (MountInfo mount : mounts) {
				if (path.equals(mount.getMountPoint().toString())) {
					isMountPoint = true;
					break;
				}
			}
			if (!isMountPoint) {
				path = new File(path).getParent();
			}
		}
		targetMount = findMountPoint(path);

		// 跳过已具有该挂载选项的分区 (whole options only: "errors=remount-ro" is not "ro")
		if (!Arrays.asList(targetMount.getOptions().split(",")).contains(
				mountOpt.toLowerCase(Locale.getDefault()))) {
			// The option is lowercased; with "RW", device /dev/block/a and mount point /system,
			// the first form is "busybox mount -o remount,rw /dev/block/a /system".
			RemountCommand remountCommand = new RemountCommand("busybox mount -o remount,"
					+ mountOpt.toLowerCase(Locale.getDefault())
					+ " "
					+ targetMount.getDevice().getAbsolutePath()
					+ " "
					+ targetMount.getMountPoint().getAbsolutePath(),
					"toolbox mount -o remount,"
					+ mountOpt.toLowerCase(Locale.getDefault())
					+ " "
					+ targetMount.getDevice().getAbsolutePath()
					+ " "
					+ targetMount.getMountPoint().getAbsolutePath(),
					"mount -o remount,"
					+ mountOpt.toLowerCase(Locale.getDefault())
					+ " "
					+ targetMount.getDevice().getAbsolutePath()
					+ " "
					+ targetMount.getMountPoint().getAbsolutePath(),
					"/system/bin/toolbox mount -o remount,"
					+ mountOpt.toLowerCase(Locale.getDefault())
					+ " "
					+ targetMount.getDevice().getAbsolutePath()
					+ " "
					+ targetMount.getMountPoint().getAbsolutePath());
			try {
				// waitFor blocks the caller until the command ends; failures are only printed,
				// because the outcome is judged by re-reading the table below.
				CommandRunner.getInstance()
						.execute(remountCommand).waitFor();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (TimeoutException e) {
				e.printStackTrace();
			} catch (MountException e) {
				e.printStackTrace();
			}
		}
		// Reads /proc/mounts again, so the result reflects the state after the command. The option
		// must be one of the comma-separated options.
		return Arrays.asList(findMountPoint(path).getOptions().split(",")).contains(
				mountOpt.toLowerCase(Locale.getDefault()));

	}

	/**
	 *
	 * 遍历mount表，找到第一条mountPoint为指定目录的mount信息。
	 *
	 * @param fileDir
	 *            要挂载的文件 或目录。
	 * @return 挂载信息，为MountInfo对象
	 *
	 * @see MountInfo
	 * */
	private static MountInfo findMountPoint(String fileDir) {
		// The file is read afresh on each call, so the result reflects remounts made in between.
		List<MountInfo> mounts = readMountTable();
		if (mounts == null || mounts.isEmpty()) {
			return null;
		}
		File file = new File(fileDir);
		// 若mount表中没有该目录，则依次查找其父目录
		while (file != null) {
			for (MountInfo mountInfo : mounts) {
				// File.equals compares path strings, so only an identically spelled mount point
				// matches.
				if (mountInfo.getMountPoint().equals(file)) {
					return mountInfo;
				}
			}
			// Gives up and returns null only after going past the root, whose parent is null.
			file = file.getParentFile();
		}
		return null;
	}

	/**
	 *
	 * read current mount table info
	 *
	 * @return a list of MountInfo
	 * */
	private static List<MountInfo> readMountTable() {
		LineNumberReader lnr;
		try {
			lnr = new LineNumberReader(new FileReader("/proc/mounts"));

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		String line = null;
		List<MountInfo> mounts = new ArrayList<MountInfo>();
		try {
			while ((line = lnr.readLine()) != null) {
				// A /proc/mounts line holds fields separated by spaces: device, mount point, type
				// and options come first, and only those four are used.
				String[] mountInfo = line.split(" ");
				mounts.add(new MountInfo(new File(mountInfo[0]), new File(
						mountInfo[1]), mountInfo[2], mountInfo[3]));
			}
			lnr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If reading fails partway, the entries parsed before the failure are still returned.
		return mounts;
	}
}
