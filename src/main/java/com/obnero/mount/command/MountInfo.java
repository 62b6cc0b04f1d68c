/*
 * An immutable record of one mount. All four values are set in the constructor and only read
 * through getters.
 */
package com.obnero.mount.command;

import java.io.File;

/**
 * One line of the mount table: device, mount point, file system type and options.
 */
public class MountInfo {
	private final File device;
	private final File mountPoint;
	private final String type;
	/**
	 * The option text as passed in, not parsed.
	 */
	private final String options;

	public MountInfo(File device, File mountPoint, String type, String options) {
		this.device = device;
		this.mountPoint = mountPoint;
		this.type = type;
		this.options = options;
	}

	public File getDevice() {
		return device;
	}

	public File getMountPoint() {
		return mountPoint;
	}

	public String getType() {
		return type;
	}

	public String getOptions() {
		return options;
	}
}
