package com.android.email.mail;

import java.io.InputStream;

/**
 * Stand-in for the mail library of the platform's e-mail application: the API that services.EmailService
 * and email.EmailDashboard call, doing its work over javax.mail (com.sun.mail:javax.mail).
 * A part of a message: the message itself, its body or an attachment.
 */
public interface Part {

    /** The type without its parameters, in lower case, such as "text/html". */
    String getMimeType() throws MessagingException;

    /** The file name that the sender gave the part, or null. */
    String getFileName() throws MessagingException;

    /** The content, its transfer encoding undone. */
    InputStream getInputStream() throws MessagingException;
}
