package com.android.email.mail.internet;

import com.android.email.mail.MessagingException;
import com.android.email.mail.Part;

import java.io.IOException;
import java.util.ArrayList;

import javax.mail.Multipart;

/**
 * Stand-in for the mail library of the platform's e-mail application: the API that services.EmailService
 * and email.EmailDashboard call, doing its work over javax.mail (com.sun.mail:javax.mail).
 */
public class MimeUtility {

    /**
     * Puts the leaves of the part's tree in order: those the sender attached (or named) into attachments,
     * the others into viewables.
     */
    public static void collectParts(Part part, ArrayList<Part> viewables, ArrayList<Part> attachments,
                                    Object alternatives) throws MessagingException {
        javax.mail.Part mailPart = ((MimeBodyPart) part).part;
        try {
            if (mailPart.isMimeType("multipart/*")) {
                Multipart multipart = (Multipart) mailPart.getContent();
                for (int i = 0; i < multipart.getCount(); i++) {
                    collectParts(new MimeBodyPart(multipart.getBodyPart(i)), viewables, attachments, alternatives);
                }
            } else if (javax.mail.Part.ATTACHMENT.equalsIgnoreCase(mailPart.getDisposition())
                    || mailPart.getFileName() != null) {
                attachments.add(part);
            } else {
                viewables.add(part);
            }
        } catch (javax.mail.MessagingException | IOException e) {
            throw new MessagingException(e.getMessage(), e);
        }
    }

    /** The first leaf of the part's tree with that type, or null. */
    public static Part findFirstPartByMimeType(Part part, String mimeType) throws MessagingException {
        javax.mail.Part mailPart = ((MimeBodyPart) part).part;
        try {
            if (mailPart.isMimeType("multipart/*")) {
                Multipart multipart = (Multipart) mailPart.getContent();
                for (int i = 0; i < multipart.getCount(); i++) {
                    Part found = findFirstPartByMimeType(new MimeBodyPart(multipart.getBodyPart(i)), mimeType);
                    if (found != null) {
                        return found;
                    }
                }
                return null;
            }
            return mailPart.isMimeType(mimeType) ? part : null;
        } catch (javax.mail.MessagingException | IOException e) {
            throw new MessagingException(e.getMessage(), e);
        }
    }
}
