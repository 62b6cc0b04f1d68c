/*
 * Every operation goes through run(). run() sends one line to a fresh root shell via
 * CommandRunner, blocks until the shell exits, and packs the exit code and printed text into an
 * InstallResult. Package operations also require pm's Success text, while system app removal is
 * judged by whether the file is gone. The singleton holds no state.
 */
package com.obnero.root;

import com.obnero.mount.MountUtils;
import com.obnero.mount.command.Command;
import com.obnero.mount.command.CommandRunner;
import com.obnero.root.result.InstallResult;

import java.io.File;

/**
 * Installs and removes apps through a root shell: the device's pm for packages, and the file
 * itself for a system app, after its partition is remounted read-write.
 */
public class InstallManager {
	private static InstallManager instance;

	public static synchronized InstallManager getInstance() {
		if (instance == null) {
			instance = new InstallManager();
		}
		return instance;
	}

	/** Whether the root shell runs as root. */
	public boolean requestRoot() {
		// id prints uid=0 only when the shell runs as root. A shell that fails to start yields a
		// message without it, so the answer is false.
		InstallResult result = run("id");
		return result.getMessage().contains("uid=0");
	}

	public InstallResult installApp(String apkPath) {
		// The path is quoted so spaces survive, and -r replaces an existing install.
		return pmResult(run("pm install -r \"" + apkPath + "\""));
	}

	public InstallResult uninstallApp(String packageName) {
		return pmResult(run("pm uninstall " + packageName));
	}

	public InstallResult uninstallSystemApp(String path) {
		MountUtils.remount(path, "rw");
		// rm -f is silent when the file is missing, so the file check below decides success rather
		// than the exit code.
		InstallResult result = run("rm -f \"" + path + "\"");
		return new InstallResult(!new File(path).exists(), result.getMessage());
	}

	/** pm prints Success when it has done the work, and Failure with a reason when not. */
	private static InstallResult pmResult(InstallResult result) {
		// Requires both exit code 0 and the word Success in the output.
		return new InstallResult(result.isSuccess() && result.getMessage().contains("Success"),
				result.getMessage());
	}

	/** Runs the line in the root shell; a shell that can't be had is a failure. */
	private static InstallResult run(String line) {
		final StringBuilder output = new StringBuilder();
		// A one-element array, so the anonymous Command can write to it. It stays -1 if execute
		// throws before the shell runs.
		final int[] exitCode = { -1 };
		try {
			CommandRunner.getInstance().execute(new Command(line) {
				@Override
				public void onOutput(int id, String text) {
					output.append(text).append('\n');
				}

				@Override
				public void onExit(int code) {
					exitCode[0] = code;
				}
			}).waitFor();
		} catch (Exception e) {
			// An exception's message becomes the result text. When execute fails, the code stays
			// -1, so the result is a failure.
			output.append(e.getMessage());
		}
		// Trimmed so the newline added after each line doesn't end the message.
		return new InstallResult(exitCode[0] == 0, output.toString().trim());
	}
}
