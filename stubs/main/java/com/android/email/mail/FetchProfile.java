package com.android.email.mail;

import java.util.ArrayList;

/**
 * Stand-in for the mail library of the platform's e-mail application: the API that services.EmailService
 * and email.EmailDashboard call, doing its work over javax.mail (com.sun.mail:javax.mail).
 */
public class FetchProfile extends ArrayList<FetchProfile.Item> {

    public enum Item {
        ENVELOPE, STRUCTURE, BODY_SANE, BODY
    }
}
