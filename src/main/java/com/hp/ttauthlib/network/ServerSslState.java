/*
 * Records one TLS trust decision with the date it was tested. The Simple XML framework reads and
 * writes it, and that framework needs the empty constructor.
 */
package com.hp.ttauthlib.network;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.util.Date;

/**
 * A TLS trust decision and when it was made; kept with the settings.
 */
@Root(strict = false)
public class ServerSslState {

    /**
     * Both elements are optional, so XML that lacks either still loads and leaves that field null;
     * strict = false lets unknown elements through as well.
     */
    @Element(required = false)
    private Date testDate;

    @Element(required = false)
    private SavedSslState savedSslState;

    public ServerSslState() {
    }

    public ServerSslState(Date testDate, SavedSslState savedSslState) {
        this.testDate = testDate;
        this.savedSslState = savedSslState;
    }

    public SavedSslState getSavedSslState() {
        return savedSslState;
    }

    public void setSavedSslState(SavedSslState savedSslState) {
        this.savedSslState = savedSslState;
    }

    /**
     * A decision holds until the server is tested again, except one that was allowed only once or
     * that could not be made.
     */
    public boolean requiresNewTest() {
        // A state that was never stored counts as needing a test.
        return savedSslState == null || savedSslState == SavedSslState.user_allowed_once
                || savedSslState == SavedSslState.could_not_connect;
    }
}
