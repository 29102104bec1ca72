/*
 * Keeps the saved mail accounts in XML order, with at most one flagged as the device's account,
 * which setAndroidAccount keeps at the front. add skips an account equal by address and protocol.
 * removeUnsafe drops those with security 2 or 4 and reports how many it dropped.
 */
package com.hp.eprint.ppl.client.data.email;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The mail accounts kept on the device, the device's own Google account among them.
 */
@Root(name = "emailaccounts", strict = false)
public class EmailAccountList {

    @ElementList(inline = true, required = false, entry = "emailaccount")
    private ArrayList<EmailAccount> accounts = new ArrayList<EmailAccount>();

    /** The account taken from the device, or null. */
    public EmailAccount getAndroidAccount() {
        for (EmailAccount account : accounts) {
            if (account.isAndroidAccount()) {
                return account;
            }
        }
        return null;
    }

    /** Puts the device's account in place of the old one; null only removes it. */
    public void setAndroidAccount(EmailAccount account) {
        EmailAccount old = getAndroidAccount();
        if (old != null) {
            accounts.remove(old);
        }
        if (account != null) {
            // Inserted at index 0, so the device's account is always listed first.
            accounts.add(0, account);
        }
    }

    /**
     * Removes the accounts that trust every certificate (security 2 and 4).
     *
     * @return how many were removed
     */
    public int removeUnsafe() {
        int removed = 0;
        // Goes through Iterator.remove, since removing from the list inside a for-each would throw
        // ConcurrentModificationException. For example, securities 0, 2, 4 and 3 leave 0 and 3 and
        // return 2.
        for (Iterator<EmailAccount> it = accounts.iterator(); it.hasNext(); ) {
            int security = it.next().getSecurity();
            if (security == 2 || security == 4) {
                it.remove();
                removed++;
            }
        }
        return removed;
    }

    /** Adds the account at the end, unless it is in the list already. */
    public void add(EmailAccount account) {
        // contains uses EmailAccount.equals, so an account with the same address and protocol but
        // other settings is not added and the old one stays.
        if (!accounts.contains(account)) {
            accounts.add(account);
        }
    }

    public EmailAccount get(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to size() - 1.
        return accounts.get(index);
    }

    public void removeAll() {
        accounts.clear();
    }

    public int size() {
        return accounts.size();
    }
}
