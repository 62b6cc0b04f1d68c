/*
 * A checked exception that carries only a message; remount catches it when running the command.
 */
package com.obnero.mount.exception;

public class MountException extends Exception {

	public MountException(String msg) {
		super(msg);
	}
}
