/*
 * Wraps one mail message with the header texts shown for it and the list of its printable parts.
 * The message is fixed when the object is built and may not be null. Headers and parts are filled
 * in afterwards through the setters and addPart, in whatever order the caller reads them.
 */
package com.hp.eprint.ppl.client.data.email;

import com.android.email.mail.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * A mail message as the inbox shows it: its header texts and its printable parts.
 */
public class EmailInfo {

    private final Message message;
    private final List<EmailPart> parts = new ArrayList<EmailPart>();
    private String date;
    private String from;
    private String to;
    private String subject;

    public EmailInfo(Message message) {
        // Rejects null at once, so getMessage never returns null.
        if (message == null) {
            throw new IllegalArgumentException("message cannot be null");
        }
        this.message = message;
    }

    public Message getMessage() { return message; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getFrom() { return from; }
    public void setFrom(String from) { this.from = from; }
    public String getTo() { return to; }
    public void setTo(String to) { this.to = to; }
    public String getSubject() { return subject; }
    public void setSubject(String subject) { this.subject = subject; }
    /**
     * Returns the live list, so changes made through it and through addPart go to the same list.
     */
    public List<EmailPart> getParts() { return parts; }

    public void addPart(EmailPart part) {
        parts.add(part);
    }
}
