/*
 * Wraps the remount command lines; the output and exit callbacks do nothing, so success is judged
 * by reading the mount table again.
 */
package com.obnero.mount;

import com.obnero.mount.command.Command;

class RemountCommand extends Command {
	RemountCommand(String... command){
		super(command);
	}

	@Override
	public void onOutput(int id, String line) {

	}

	@Override
	public void onExit(int exitCode) {

	}
}
