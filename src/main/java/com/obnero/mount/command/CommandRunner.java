/*
 * Each execute() call starts a new su process and feeds it the command's lines. It then returns at
 * once while a background thread streams the output to the command and finally calls finish. The
 * shared instance holds no state, so concurrent calls each get their own shell.
 */
package com.obnero.mount.command;

import com.obnero.mount.exception.MountException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.util.concurrent.TimeoutException;

/**
 * Runs each command in a root shell of its own (su): the lines are written to the shell, its output
 * (errors included) is read on a thread of its own until the shell exits.
 */
public class CommandRunner {
	private static CommandRunner instance;

	/**
	 * A lazily created singleton. The method is synchronized so two first callers don't build two
	 * instances.
	 */
	public static synchronized CommandRunner getInstance() {
		if (instance == null) {
			instance = new CommandRunner();
		}
		return instance;
	}

	/**
	 * Starts the command and returns it; waitFor() waits for its end. A shell that can't be
	 * started throws IOException.
	 */
	public Command execute(final Command command) throws IOException, TimeoutException, MountException {
		// Merging stderr into stdout lets one reader collect everything, so error text reaches
		// onOutput too.
		final Process shell = new ProcessBuilder("su").redirectErrorStream(true).start();
		Writer in = new OutputStreamWriter(shell.getOutputStream(), "UTF-8");
		try {
			for (String line : command.lines) {
				in.write(line + "\n");
			}
			// The trailing exit and the closing of stdin make the shell end after the last line,
			// which lets the reader see end of stream.
			in.write("exit\n");
			in.close();
		} catch (IOException e) {
			// the shell ended before reading its lines (root refused): its output tells why
		}
		new Thread() {
			@Override
			public void run() {
				int exitCode = -1;
				try {
					BufferedReader out = new BufferedReader(new InputStreamReader(shell.getInputStream(), "UTF-8"));
					// Blocks this background thread, not the caller, until the shell closes its
					// output.
					for (String line = out.readLine(); line != null; line = out.readLine()) {
						command.onOutput(command.id, line);
					}
					// Called after the output is drained, so a full pipe cannot keep the shell
					// from exiting.
					exitCode = shell.waitFor();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached after any Exception too, with -1, so waitFor callers are woken.
				command.finish(exitCode);
			}
		}.start();
		return command;
	}
}
