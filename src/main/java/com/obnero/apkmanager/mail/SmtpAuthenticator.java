package com.obnero.apkmanager.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Each call builds a new PasswordAuthentication from the user and password fixed at construction.
 */
class SmtpAuthenticator extends Authenticator {
	private final String user;
	private final String password;

	SmtpAuthenticator(String user, String password) {
		this.user = user;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}
}
