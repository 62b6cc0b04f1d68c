/*
 * Fixes the sender account and its SMTP password in the constructor, so callers supply only
 * recipient, subject, HTML body and attachment paths.
 */
package com.obnero.apkmanager.mail;

import java.util.List;

public class AppMailMessage extends MailMessage {
	public AppMailMessage(String recipient, String subject, String body, List<String> attachments) {
		super(
			"sender@mail.example",
			"YOUR_SMTP_PASSWORD",
			recipient, subject, body, attachments);
	}
}
