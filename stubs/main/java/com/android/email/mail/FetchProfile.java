package com.android.email.mail;

import java.util.ArrayList;

/**
 * Stand-in for the mail library of the platform's e-mail application: the API that services.EmailService
 * calls. Placeholder: the e-mail issue (9) puts javax.mail under it.
 */
public class FetchProfile extends ArrayList<FetchProfile.Item> {

    public enum Item {
        ENVELOPE, STRUCTURE, BODY_SANE, BODY
    }
}
