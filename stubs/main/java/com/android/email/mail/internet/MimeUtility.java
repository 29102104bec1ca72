package com.android.email.mail.internet;

import com.android.email.mail.MessagingException;
import com.android.email.mail.Part;

import java.util.ArrayList;

/**
 * Stand-in for the mail library of the platform's e-mail application: the API that services.EmailService
 * calls. Placeholder: the e-mail issue (9) puts javax.mail under it.
 */
public class MimeUtility {

    public static void collectParts(Part part, ArrayList<Part> viewables, ArrayList<Part> attachments,
                                    Object alternatives) throws MessagingException {
        throw new MessagingException("no mail parts yet");
    }

    public static Part findFirstPartByMimeType(Part part, String mimeType) throws MessagingException {
        throw new MessagingException("no mail parts yet");
    }
}
