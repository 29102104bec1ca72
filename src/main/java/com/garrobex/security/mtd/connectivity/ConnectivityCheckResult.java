package com.garrobex.security.mtd.connectivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The class ConnectivityCheckResult defines the result of a network connectivity check.<br><br>
 * This class is passed as an argument to the method {@link ConnectivityListener#dataConnectivityCheckResult(ConnectivityCheckResult)}.<br>
 *
 */
public final class ConnectivityCheckResult {
	private boolean connected;
    private Date timestamp;
    private String sessionId;
    private NetworkState state;

    /**
     * It is used to create an object of the class.
     *
     * @param t Date and Time of the check.
     * @param s session ID.
     * @param ds state of the network connectivity.
     *
     */
    ConnectivityCheckResult(Date t, String s, NetworkState ds) {
        // The Date is stored as given, not copied, so callers that share it will see later
        // changes.
        this.timestamp = t;
        this.sessionId = s;
        this.state = ds;
        // This is fixed at construction. Only a captive portal counts as disconnected, so
        // DC_UNKNOWN reports true.
        this.connected = ds != NetworkState.DC_CAPTIVE_PORTAL;
    }

    /**
     * <p>
     *     True unless the network state is a captive portal.
     * </p>
     * @return boolean
     */
    public final boolean isConnected() {
        return connected;
    }

    /**
     * <p>
     *     Get Date and Time information contained in the result of the check.
     * </p>
     * @return String
     */
    public final String formatTimestamp() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. Z
        // writes the offset without a colon, for example +0000 for UTC.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        format.setTimeZone(TimeZone.getDefault());
        return format.format(timestamp);
    }

    /**
     * <p>
     *     Get the label of the network connectivity state.
     * </p>
     * @return String
     */
    public final String getStateLabel() {
        // Throws NullPointerException if the result was built with a null state.
        return state.getLabel();
    }
    
    /**
     * <p>
     *     Get the state of the network connectivity.
     * </p>
     * @return NetworkState
     */
    public final NetworkState getState() {
        return state;
    }

    /**
     * <p>
     *     Get the session ID.
     * </p>
     * @return String
     */
    public final String getSessionId() {
        return sessionId;
    }
}
