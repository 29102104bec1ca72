package com.android.email.mail;

import com.solmetro.gd.apache.android.commons.io.TransferMonitor;

import javax.mail.internet.MimeMessage;

/**
 * Stand-in for the mail library of the platform's e-mail application: the API that services.EmailService
 * and email.EmailDashboard call, doing its work over javax.mail (com.sun.mail:javax.mail).
 * A folder of a store, over the javax.mail folder it reads.
 */
public class Folder {

    public enum OpenMode {
        READ_WRITE, READ_ONLY
    }

    public interface MessageRetrievalListener {
        void messageRetrieved(Message message);
    }

    private final javax.mail.Folder folder;

    public Folder(javax.mail.Folder folder) {
        this.folder = folder;
    }

    public void open(OpenMode mode, Object callbacks) throws MessagingException {
        try {
            folder.open(mode == OpenMode.READ_ONLY ? javax.mail.Folder.READ_ONLY : javax.mail.Folder.READ_WRITE);
        } catch (javax.mail.MessagingException e) {
            throw new MessagingException(e.getMessage(), e);
        }
    }

    public void close(boolean expunge) throws MessagingException {
        try {
            if (folder.isOpen()) {
                folder.close(expunge);
            }
        } catch (javax.mail.MessagingException e) {
            throw new MessagingException(e.getMessage(), e);
        }
    }

    public boolean isOpen() {
        return folder.isOpen();
    }

    public int getMessageCount() throws MessagingException {
        try {
            return folder.getMessageCount();
        } catch (javax.mail.MessagingException e) {
            throw new MessagingException(e.getMessage(), e);
        }
    }

    /** The messages numbered start to end (from 1), each handed to the listener if there is one. */
    public Message[] getMessages(int start, int end, MessageRetrievalListener listener) throws MessagingException {
        try {
            javax.mail.Message[] found = folder.getMessages(start, end);
            Message[] messages = new Message[found.length];
            for (int i = 0; i < found.length; i++) {
                messages[i] = new Message(found[i]);
                if (listener != null) {
                    listener.messageRetrieved(messages[i]);
                }
            }
            return messages;
        } catch (javax.mail.MessagingException e) {
            throw new MessagingException(e.getMessage(), e);
        }
    }

    /**
     * Fetches what the profile names for the messages, then hands each to the listener in their order.
     * ENVELOPE: the headers; STRUCTURE: the parts' types; BODY: the whole message, which the listener
     * gets as a new message read from memory. The monitor is not reported to.
     */
    public void fetch(Message[] messages, FetchProfile profile, MessageRetrievalListener listener,
                      TransferMonitor monitor) throws MessagingException {
        javax.mail.FetchProfile mailProfile = new javax.mail.FetchProfile();
        if (profile.contains(FetchProfile.Item.ENVELOPE)) {
            mailProfile.add(javax.mail.FetchProfile.Item.ENVELOPE);
        }
        if (profile.contains(FetchProfile.Item.STRUCTURE)) {
            mailProfile.add(javax.mail.FetchProfile.Item.CONTENT_INFO);
        }
        javax.mail.Message[] mailMessages = new javax.mail.Message[messages.length];
        for (int i = 0; i < messages.length; i++) {
            mailMessages[i] = messages[i].getMessage();
        }
        try {
            folder.fetch(mailMessages, mailProfile);
            for (int i = 0; i < messages.length; i++) {
                Message message = messages[i];
                if (profile.contains(FetchProfile.Item.BODY)) {
                    message = new Message(new MimeMessage((MimeMessage) mailMessages[i]));
                }
                listener.messageRetrieved(message);
            }
        } catch (javax.mail.MessagingException e) {
            throw new MessagingException(e.getMessage(), e);
        }
    }
}
