package com.obnero.apkmanager.mail;

import a.b.n;

/**
 * Each call to a() builds a new n from the user and password fixed at construction.
 */
class SmtpAuthenticator extends a.b.c_2 {
	private final String user;
	private final String password;

	SmtpAuthenticator(MailSender mailSender, String user, String password) {
		this.mailSender = mailSender;
		this.user = user;
		this.password = password;
	}

	final MailSender mailSender;

	@Override
	protected n a() {
		return new n(user, password);
	}
}
