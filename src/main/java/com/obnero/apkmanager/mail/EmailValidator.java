/*
 * Checks a single address against one fixed pattern.
 */
package com.obnero.apkmanager.mail;

import java.util.regex.Pattern;

public class EmailValidator {
	/**
	 * matches() needs the whole text to fit, so two addresses joined by a comma are rejected and
	 * must be split first. The last domain label must be two or more letters.
	 */
	private static final Pattern ADDRESS =
			Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");

	/** Whether the text is one e-mail address of the form name@domain.tld. */
	public static boolean isValid(String address) {
		return address != null && ADDRESS.matcher(address).matches();
	}
}
