package com.android.email.mail;

import com.android.email.mail.internet.MimeBodyPart;

import java.util.Date;

import javax.mail.internet.InternetAddress;

/**
 * Stand-in for the mail library of the platform's e-mail application: the API that services.EmailService
 * and email.EmailDashboard call, doing its work over javax.mail (com.sun.mail:javax.mail).
 * A message of a folder, over the javax.mail message it reads.
 */
public class Message extends MimeBodyPart {

    public enum RecipientType {
        TO, CC, BCC
    }

    public Message(javax.mail.Message message) {
        super(message);
    }

    javax.mail.Message getMessage() {
        return (javax.mail.Message) part;
    }

    public Date getSentDate() throws MessagingException {
        try {
            return getMessage().getSentDate();
        } catch (javax.mail.MessagingException e) {
            throw new MessagingException(e.getMessage(), e);
        }
    }

    public Date getReceivedDate() throws MessagingException {
        try {
            return getMessage().getReceivedDate();
        } catch (javax.mail.MessagingException e) {
            throw new MessagingException(e.getMessage(), e);
        }
    }

    public Address[] getFrom() throws MessagingException {
        try {
            return toAddresses(getMessage().getFrom());
        } catch (javax.mail.MessagingException e) {
            throw new MessagingException(e.getMessage(), e);
        }
    }

    public Address[] getRecipients(RecipientType type) throws MessagingException {
        javax.mail.Message.RecipientType mailType = type == RecipientType.TO ? javax.mail.Message.RecipientType.TO
                : type == RecipientType.CC ? javax.mail.Message.RecipientType.CC : javax.mail.Message.RecipientType.BCC;
        try {
            return toAddresses(getMessage().getRecipients(mailType));
        } catch (javax.mail.MessagingException e) {
            throw new MessagingException(e.getMessage(), e);
        }
    }

    public String getSubject() throws MessagingException {
        try {
            return getMessage().getSubject();
        } catch (javax.mail.MessagingException e) {
            throw new MessagingException(e.getMessage(), e);
        }
    }

    /**
     * A null array from javax.mail, as for a message with no header of that kind, gives an empty
     * array here rather than null; an address that is not an InternetAddress keeps its toString as
     * the address and gets no name.
     */
    private static Address[] toAddresses(javax.mail.Address[] mailAddresses) {
        Address[] addresses = new Address[mailAddresses == null ? 0 : mailAddresses.length];
        for (int i = 0; i < addresses.length; i++) {
            if (mailAddresses[i] instanceof InternetAddress) {
                InternetAddress address = (InternetAddress) mailAddresses[i];
                addresses[i] = new Address(address.getAddress(), address.getPersonal());
            } else {
                addresses[i] = new Address(mailAddresses[i].toString(), null);
            }
        }
        return addresses;
    }
}
