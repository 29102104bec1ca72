package com.android.email.mail;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.mail.Session;

/**
 * Stand-in for the mail library of the platform's e-mail application: the API that services.EmailService
 * and email.EmailDashboard call, doing its work over javax.mail (com.sun.mail:javax.mail).
 * A mail store, connected when it is made from its URI: protocol[+ssl|+tls][+trustallcerts]://user:password@host:port.
 * +ssl connects over SSL, +tls asks for STARTTLS and refuses to go on without it, +trustallcerts trusts
 * any certificate the server shows.
 */
public abstract class Store {

    private final javax.mail.Store store;

    protected Store(String uri) throws MessagingException {
        try {
            URI parsed = new URI(uri);
            List<String> scheme = Arrays.asList(parsed.getScheme().split("\\+"));
            String protocol = scheme.get(0);
            String prefix = "mail." + protocol + ".";
            Properties properties = new Properties();
            if (scheme.contains("ssl")) {
                properties.setProperty(prefix + "ssl.enable", "true");
            }
            if (scheme.contains("tls")) {
                properties.setProperty(prefix + "starttls.enable", "true");
                properties.setProperty(prefix + "starttls.required", "true");
            }
            if (scheme.contains("trustallcerts")) {
                properties.setProperty(prefix + "ssl.trust", "*");
            }
            String userInfo = parsed.getUserInfo();
            int colon = userInfo.indexOf(':');
            store = Session.getInstance(properties).getStore(protocol);
            store.connect(parsed.getHost(), parsed.getPort(), userInfo.substring(0, colon), userInfo.substring(colon + 1));
        } catch (URISyntaxException | javax.mail.MessagingException e) {
            throw new MessagingException(e.getMessage(), e);
        }
    }

    public Folder getFolder(String name) throws MessagingException {
        try {
            return new Folder(store.getFolder(name));
        } catch (javax.mail.MessagingException e) {
            throw new MessagingException(e.getMessage(), e);
        }
    }
}
