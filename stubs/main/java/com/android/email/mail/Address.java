package com.android.email.mail;

/**
 * Stand-in for the mail library of the platform's e-mail application: the API that services.EmailService
 * and email.EmailDashboard call, doing its work over javax.mail (com.sun.mail:javax.mail).
 */
public class Address {

    private final String address;
    private final String personal;

    public Address(String address, String personal) {
        this.address = address;
        this.personal = personal;
    }

    /** The names, or the addresses of those with none, separated by commas. */
    public static String toFriendly(Address[] addresses) {
        StringBuilder friendly = new StringBuilder();
        for (int i = 0; addresses != null && i < addresses.length; i++) {
            friendly.append(i > 0 ? ", " : "")
                    .append(addresses[i].personal != null ? addresses[i].personal : addresses[i].address);
        }
        return friendly.toString();
    }
}
