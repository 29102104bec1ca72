package com.android.email.mail;

import java.util.Date;

/**
 * Stand-in for the mail library of the platform's e-mail application: the API that services.EmailService
 * calls. Placeholder: the e-mail issue (9) puts javax.mail under it.
 */
public abstract class Message implements Part {

    public enum RecipientType {
        TO, CC, BCC
    }

    public abstract Date getSentDate() throws MessagingException;

    public abstract Date getReceivedDate() throws MessagingException;

    public abstract Address[] getFrom() throws MessagingException;

    public abstract Address[] getRecipients(RecipientType type) throws MessagingException;

    public abstract String getSubject() throws MessagingException;
}
