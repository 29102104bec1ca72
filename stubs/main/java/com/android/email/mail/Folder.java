package com.android.email.mail;

import com.solmetro.gd.apache.android.commons.io.TransferMonitor;

/**
 * Stand-in for the mail library of the platform's e-mail application: the API that services.EmailService
 * calls. Placeholder: the e-mail issue (9) puts javax.mail under it.
 */
public abstract class Folder {

    public enum OpenMode {
        READ_WRITE, READ_ONLY
    }

    public interface MessageRetrievalListener {
        void messageRetrieved(Message message);
    }

    public abstract void open(OpenMode mode, Object callbacks) throws MessagingException;

    public abstract void close(boolean expunge) throws MessagingException;

    public abstract boolean isOpen();

    public abstract int getMessageCount() throws MessagingException;

    public abstract Message[] getMessages(int start, int end, MessageRetrievalListener listener)
            throws MessagingException;

    public abstract void fetch(Message[] messages, FetchProfile profile, MessageRetrievalListener listener,
                               TransferMonitor monitor) throws MessagingException;
}
