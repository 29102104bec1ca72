package com.android.email.mail;

/**
 * Stand-in for the mail library of the platform's e-mail application: the API that services.EmailService
 * calls. Placeholder: the e-mail issue (9) puts javax.mail under it.
 */
public class MessagingException extends Exception {

    public MessagingException(String message) {
        super(message);
    }
}
