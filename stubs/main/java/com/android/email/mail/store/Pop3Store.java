package com.android.email.mail.store;

import android.content.Context;

import com.android.email.mail.MessagingException;
import com.android.email.mail.Store;

/**
 * Stand-in for the mail library of the platform's e-mail application: the API that services.EmailService
 * calls. Placeholder: the e-mail issue (9) puts javax.mail under it.
 */
public abstract class Pop3Store extends Store {

    public static Store newInstance(String uri, Context context, Object callbacks) throws MessagingException {
        throw new MessagingException("no mail store yet");
    }
}
