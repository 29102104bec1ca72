/*
 * Holds one mail account's settings, read from and written to XML, with every element optional.
 * Protocol and security are plain ints with the meanings in the class comment, and
 * EmailAccountList filters on the security values. Two accounts count as the same when address and
 * protocol match. So one address over POP3 and over IMAP makes two accounts, while a changed
 * server, port or password does not make a new one.
 */
package com.hp.eprint.ppl.client.data.email;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.util.Objects;

/**
 * A mail account to print from. Protocol: 0 POP3, 1 IMAP. Security: 0 none, 1 SSL,
 * 2 SSL trusting every certificate, 3 TLS, 4 TLS trusting every certificate.
 */
@Root(name = "emailaccount", strict = false)
public class EmailAccount {

    @Element(required = false)
    private String accountName;
    @Element(required = false)
    private String email;
    @Element(required = false)
    private String password;
    @Element(required = false)
    private String server;
    @Element(required = false)
    private int port;
    @Element(required = false)
    private int protocol;
    @Element(required = false)
    private int security;
    @Element(required = false)
    private boolean androidAccount;

    /** Set when the user changed the account, so that the mail service connects again. */
    private boolean settingsChanged;

    public String getAccountName() { return accountName; }
    public void setAccountName(String accountName) { this.accountName = accountName; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getServer() { return server; }
    public void setServer(String server) { this.server = server; }
    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }
    public int getProtocol() { return protocol; }
    public void setProtocol(int protocol) { this.protocol = protocol; }
    public int getSecurity() { return security; }
    public void setSecurity(int security) { this.security = security; }
    public boolean isAndroidAccount() { return androidAccount; }
    public void setAndroidAccount(boolean androidAccount) { this.androidAccount = androidAccount; }
    public boolean isSettingsChanged() { return settingsChanged; }
    public void setSettingsChanged(boolean settingsChanged) { this.settingsChanged = settingsChanged; }

    /** The same account: the same address over the same protocol. */
    @Override
    public boolean equals(Object o) {
        // Objects.equals counts two null addresses as equal, so two accounts without an address
        // and with the same protocol are the same.
        return o instanceof EmailAccount && Objects.equals(email, ((EmailAccount) o).email)
                && protocol == ((EmailAccount) o).protocol;
    }

    /**
     * Uses the same fields as equals, so equal accounts get equal hashes, as hash-based
     * collections need.
     */
    @Override
    public int hashCode() { return Objects.hash(email, protocol); }
}
