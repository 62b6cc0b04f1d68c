/*
 * Subclasses supply the output and exit callbacks. CommandRunner calls onOutput from its reader
 * thread and finish once at the end, which wakes any thread blocked in waitFor.
 */
package com.obnero.mount.command;

import com.obnero.mount.CommandHelper;

/**
 * Shell command lines run together by CommandRunner; each line of output goes to onOutput and the
 * shell's exit code to onExit.
 */
public abstract class Command {
	/**
	 * Taken from CommandHelper at construction and handed back with each onOutput call.
	 */
	final int id;
	final String[] lines;
	private boolean finished = false;

	public Command(String... lines) {
		this.id = CommandHelper.nextCommandId();
		this.lines = lines;
	}

	public abstract void onOutput(int id, String line);

	public abstract void onExit(int exitCode);

	/** Blocks until the command has exited. */
	public synchronized Command waitFor() throws InterruptedException {
		// Loops because wait() can return without a notify.
		while (!finished) {
			wait();
		}
		return this;
	}

	synchronized void finish(int exitCode) {
		// onExit runs before finished is set, so a waitFor caller sees the exit callback's effects
		// when it returns.
		onExit(exitCode);
		finished = true;
		notifyAll();
	}
}
