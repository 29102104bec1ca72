/*
 * Lazily created singleton that maps a string address to at most one IccSession. registerSession
 * refuses a second entry for an address, while getSession and removeSession look up and detach
 * entries, returning null when none exists.
 */
package com.solmetro.gt.ndkproxy.icc;

import com.solmetro.gt.ndkproxy.util.GTLog;

import java.util.HashMap;

public final class IccSessionRegistrar {

    private HashMap<String, IccSession> sessions = new HashMap<String, IccSession>(4);
    private static IccSessionRegistrar instance;

    public static synchronized IccSessionRegistrar getInstance() {

        if (instance == null)
            instance = new IccSessionRegistrar();

        return instance;
    }

    protected IccSessionRegistrar() {

        GTLog.logTagged(16, "IccSessionRegistrar::", "IccSessionRegistrar()\n");
    }

    public final void registerSession(String destinationDevice, IccSession session) throws IccSessionRegistrar.DuplicateSessionException {

        // A duplicate throws and leaves the first session in place, so callers must call
        // removeSession before registering again.
        if (sessions.containsKey(destinationDevice))
            throw new IccSessionRegistrar.DuplicateSessionException();
        sessions.put(destinationDevice, session);
    }

    public final IccSession getSession(String address) {
        return sessions.get(address);
    }

    public final IccSession removeSession(String address) {
        return sessions.remove(address);
    }

    public final class DuplicateSessionException extends Exception {
    }
}
