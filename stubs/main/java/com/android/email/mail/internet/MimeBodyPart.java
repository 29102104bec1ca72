package com.android.email.mail.internet;

import com.android.email.mail.MessagingException;
import com.android.email.mail.Part;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import javax.mail.internet.ContentType;

/**
 * Stand-in for the mail library of the platform's e-mail application: the API that services.EmailService
 * and email.EmailDashboard call, doing its work over javax.mail (com.sun.mail:javax.mail).
 * A part over the javax.mail part it reads.
 */
public class MimeBodyPart implements Part {

    protected final javax.mail.Part part;

    public MimeBodyPart(javax.mail.Part part) {
        this.part = part;
    }

    public String getMimeType() throws MessagingException {
        try {
            return new ContentType(part.getContentType()).getBaseType().toLowerCase(Locale.US);
        } catch (javax.mail.MessagingException e) {
            throw new MessagingException(e.getMessage(), e);
        }
    }

    public String getFileName() throws MessagingException {
        try {
            return part.getFileName();
        } catch (javax.mail.MessagingException e) {
            throw new MessagingException(e.getMessage(), e);
        }
    }

    public InputStream getInputStream() throws MessagingException {
        try {
            return part.getInputStream();
        } catch (javax.mail.MessagingException | IOException e) {
            throw new MessagingException(e.getMessage(), e);
        }
    }
}
