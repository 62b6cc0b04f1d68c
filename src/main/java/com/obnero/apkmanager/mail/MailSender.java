/*
 * Builds and sends one MIME mail over SMTP from the fields of a MailMessage. The constructor sets
 * up a Session for Gmail's SMTP server on port 587 with STARTTLS, asks for authentication when a
 * user is set, and gives it an SmtpAuthenticator built from the same user and password. send then
 * assembles a mixed multipart message from an HTML body part and one part per attachment path,
 * sets the sender and recipients, and hands it to Transport.
 */
package com.obnero.apkmanager.mail;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import java.util.List;
import java.util.Properties;

public class MailSender extends Authenticator {
    private MailMessage config;
    private Session session;

    public MailSender(MailMessage config) {
        this.config = config;
        Properties props = new Properties();
        props.put("mail.smtp.host", "smtp.gmail.com");
        props.put("mail.smtp.port", "587");

        if (config.user != null) {
            props.put("mail.smtp.auth", "true");
        }

        props.put("mail.smtp.user", config.user);
        props.put("mail.smtp.password", config.password);
        props.put("mail.smtp.starttls.enable", "true");

        session = Session.getInstance(props, new SmtpAuthenticator(config.user, config.password));
    }

    /**
     * Synchronized so that concurrent calls on one sender build and send their messages one at a
     * time.
     */
    public synchronized void send() throws MessagingException {
        MimeMessage msg = new MimeMessage(session);
        msg.setFrom(new InternetAddress(config.user));
        msg.setSubject(config.subject);
        // The body is declared as gb2312 HTML, while attachment file names are labelled UTF-8 in
        // buildAttachmentPart.
        String filecharset = "gb2312";
        Multipart multipart = new MimeMultipart("mixed");
        MimeBodyPart bodyPart = new MimeBodyPart();
        bodyPart.setContent(config.body, "text/html;charset=" + filecharset);
        // The body part is added before any attachment, and attachments follow in list order.
        multipart.addBodyPart(bodyPart);
        // An exception while adding attachments or setting the content is only printed, and the
        // method still goes on to set the recipients and send.
        try {
            List<String> attachments = config.attachments;
            for (int i = 0; i < attachments.size(); i++) {
                multipart.addBodyPart(buildAttachmentPart(attachments.get(i)));
            }
            msg.setContent(multipart);
            msg.saveChanges();
        } catch (Exception ex) {
            System.out.print(ex.getMessage());
        }
        
        String recipient = config.recipient;

        // a comma means a list of addresses
        if (recipient.indexOf(',') > 0) {
            msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipient));
        } else {
            msg.setRecipient(Message.RecipientType.TO, new InternetAddress(recipient));
        }

        // A failed send reaches the caller, which reports it.
        Transport.send(msg);
    }

    // builds an attachment part whose file name is a Base64 encoded-word
    private static MimeBodyPart buildAttachmentPart(String filePath) throws MessagingException {
        MimeBodyPart part = new MimeBodyPart();
        String charset = "UTF-8";
        // The part's data comes from the file at this path, read through the DataHandler.
        FileDataSource source = new FileDataSource(filePath);
        part.setDataHandler(new DataHandler(source));
        // The name is the last element of the path, so "/sdcard/out/list.txt" is encoded as
        // "list.txt" inside =?UTF-8?B?...?=.
        part.setFileName("=?" + charset + "?B?"
                + new Base64Encoder().encodeToString(source.getName().getBytes())
                + "?=");
        return part;
    }

}
