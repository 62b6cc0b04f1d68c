package com.obnero.apkmanager.mail;

import a.b.aa;
import a.b.b.f;
import a.b.b.k;
import a.b.b.l;
import a.b.i;
import a.b.j;
import a.b.r;

import java.util.List;
import java.util.Properties;

public class MailSender extends a.b.c_2 {
    private MailMessage config;
    private r session;

    public MailSender(MailMessage config) {
        this.config = config;
        Properties props = new Properties();
        // Port 587 is paired with the STARTTLS setting below, so the connection is upgraded to TLS
        // before login.
        props.put("mail.smtp.host", "smtp.gmail.com");
        props.put("mail.smtp.port", "587");

        // Authentication is requested only when a user name is present.
        if (config.user != null) {
            props.put("mail.smtp.auth", "true");
        }

        props.put("mail.smtp.user", config.user);
        props.put("mail.smtp.password", config.password);
        props.put("mail.smtp.starttls.enable", "true");

        String username = config.user;
        String password = config.password;
        // The same credentials go both into the properties and to the authenticator created with
        // this sender.
        SmtpAuthenticator auth = new SmtpAuthenticator(this, username, password);
        session = r.a(props, auth);
    }

    public synchronized void send() throws j {
        k msg = new k(session);
        msg.a(new f(config.recipient));
        msg.c(config.subject);
        // The HTML body is labelled gb2312, while attachment names below are encoded as UTF-8.
        String filecharset = "gb2312";
        a.b.k m = new l("mixed");
        a.b.b.j mdp = new a.b.b.j();
        mdp.a((Object) config.body, "text/html;charset=" + filecharset);
        // The body part is passed to m before any attachment, and attachments follow in list
        // order.
        m.a(mdp);
        try {
            a.b.b.j filep = new a.b.b.j();
            List<String> attachments = config.attachments;
            for (int i = 0; i < attachments.size(); i++) {
                a.b.b.j encodeFilePart = encodeSubject(attachments.get(i));
                m.a(encodeFilePart);
            }
            msg.a(m);
            msg.b();
        } catch (Exception ex) {
            System.out.print(ex.getMessage());
        }
        
        // The recipient is set after the content and outside the try, so it is applied even when
        // attachment building fails.
        String recipient = config.recipient;

        // a comma means a list of addresses
        if (recipient.indexOf(44) > 0) {
            msg.a(i.a_2.a, f.b(recipient));
        } else {
            msg.a(i.a_2.a, new f(recipient));
        }

        try {
            aa.a(msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // builds an attachment part whose file name is a Base64 encoded-word
    private static a.b.b.j encodeSubject(String subject) throws j {
        a.b.b.j part = new a.b.b.j();
        String charset = "UTF-8";
        a.a.i source = new a.a.i(subject);
        a.a.d_2 considerDatahandler = new a.a.d_2(source);
        part.a(considerDatahandler);
        String s = null;
        // Uses the encoded-word form =?charset?B?base64?= so that non-ASCII names survive in
        // headers.
        s = "=?" + charset + "?B?"
                + new Base64Encoder().encodeToString(source.c().getBytes())
                + "?=";
        part.c(s);
        return part;
    }

}
