/*
 * An immutable pair of a success flag and the shell's output, built by InstallManager.
 */
package com.obnero.root.result;

/**
 * The outcome of a root shell action, with what the shell printed.
 */
public class InstallResult {
	private final boolean success;
	private final String message;

	public InstallResult(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}
}
