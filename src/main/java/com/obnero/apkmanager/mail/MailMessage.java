/*
 * A plain holder. The constructor stores each argument as given, with no checks, and every field
 * stays public and writable afterwards.
 */
package com.obnero.apkmanager.mail;

import java.util.List;

/**
 * What MailSender sends: the SMTP account, the recipient (one address, or several split by
 * commas), the subject, the HTML body and the paths of the files to attach.
 */
public class MailMessage {
	public String user;
	public String password;
	public String recipient;
	public String subject;
	public String body;
	/**
	 * The caller's list itself is kept, not a copy, so later changes to it show here.
	 */
	public List<String> attachments;

	public MailMessage(String user, String password, String recipient, String subject, String body,
			List<String> attachments) {
		this.user = user;
		this.password = password;
		this.recipient = recipient;
		this.subject = subject;
		this.body = body;
		this.attachments = attachments;
	}
}
