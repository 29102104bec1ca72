/*
 * Holds the session id and IccVersion for one session; the constructor stores its
 * destinationDevice argument as the id, and neither value changes afterwards.
 */
package com.solmetro.gt.ndkproxy.icc;

import com.solmetro.gt.icc.IccVersion;

public final class IccSession {

    private String sessionId;
    private IccVersion version;

    public IccSession(String destinationDevice, IccVersion version){
        this.sessionId = destinationDevice;
        this.version = version;
    }

    public final String getSessionId() {
        return sessionId;
    }

    public final IccVersion getVersion(){
        return version;
    }
}
