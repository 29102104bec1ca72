package com.android.email.mail.store;

import android.content.Context;

import com.android.email.mail.MessagingException;
import com.android.email.mail.Store;

/**
 * Stand-in for the mail library of the platform's e-mail application: the API that services.EmailService
 * and email.EmailDashboard call, doing its work over javax.mail (com.sun.mail:javax.mail).
 */
public class Pop3Store extends Store {

    private Pop3Store(String uri) throws MessagingException {
        super(uri);
    }

    public static Store newInstance(String uri, Context context, Object callbacks) throws MessagingException {
        return new Pop3Store(uri);
    }
}
