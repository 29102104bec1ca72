/*
 * Runs discovery, login and logout against either an access-control server or a printer: doAction
 * picks the operation from AuthenticationType and delegates the request to an IAccessControl.
 * Discovery results are kept in fields and later used to build the login and logout URLs, so each
 * discovery should run before its login and logout. Without it, server login and logout send
 * nothing and return null, while printer login and logout fall back to a fixed request path over
 * plain http. Login stores the session id that the next logout sends. One instance carries this
 * mutable state across calls.
 */
package com.hp.ttauthlib.service;

import android.text.TextUtils;
import android.util.Log;

import com.hp.ttauthlib.AccessControlServiceCommunication;
import com.hp.ttauthlib.AccessControlServiceCommunication.HttpClientType;
import com.hp.ttauthlib.AuthenticationResponse;
import com.hp.ttauthlib.DiscoveryResponse;
import com.hp.ttauthlib.IAccessControl;
import com.hp.ttauthlib.IServiceResponse;
import com.hp.ttstarlib.common.IConnectionAction;
import com.hp.ttstarlib.handoverselect.IHandoverSelectUtilities;
import com.hp.ttstarlib.handoverselect.PrinterConnectionInfo;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class AuthenticationAction implements IConnectionAction<IServiceResponse, AuthenticationAction.AuthenticationType, AccessControlServiceCommunication.HttpClientType> {

    private static final String TAG = AuthenticationAction.class.getSimpleName();

    /**
     * Fixed path appended to the configured server's host for server discovery.
     */
    private static final String HPAC_DISCOVERY_URI = "/AD-Authenticator/HPMobile.svc/discoveryTree";

    /**
     * Default path for both printer login and logout, used while printer discovery has not
     * supplied both override paths.
     */
    private static final String PRINTER_AUTHENTICATION_REQUEST_URI = "/hp/device/HPACMobile/request";
    private static final String PRINTER_DISCOVERY_URI = "/hp/device/HPACMobile/discoveryTree";

    private static final String HTTP_PREFIX = "http://";
    private static final String HTTPS_PREFIX = "https://";
    private static final String COLON = ":";
    private static final String HTTPS_SCHEME = "https";

    /**
     * Set only by a successful hpacDiscovery; while empty, hpacLogin and hpacLogout make no
     * request and return null.
     */
    private String mHpacLoginRequestUri;
    private String mHpacLogoutRequestUri;

    /**
     * Port strings from discovery; null or empty leaves ":port" out of the URL, so the scheme's
     * default port applies.
     */
    private String mHpacLoginRequestPort;
    private String mHpacLogoutRequestPort;

    private boolean mUseSecureHPACLoginConnection;
    private boolean mUseSecureHPACLogoutConnection;

    /**
     * Null until printerDiscovery receives both a login and a logout URI; getPrinterLoginUri and
     * getPrinterLogoutUri fall back to PRINTER_AUTHENTICATION_REQUEST_URI while null.
     */
    private String mPrinterLoginRequestUriOverride;
    private String mPrinterLogoutRequestUriOverride;

    private String mPrinterLoginRequestPort;
    private String mPrinterLogoutRequestPort;

    private boolean mUseSecurePrinterLoginConnection;
    private boolean mUseSecurePrinterLogoutConnection;

    IAccessControl mPrinterAccessControl;
    IAccessControl mHpServerAccessControl;
    IHandoverSelectUtilities mHsUtils;
    /**
     * Null when the constructor's string fails to parse; every server operation then returns a
     * DiscoveryResponse with error 17, and printer discovery uses http.
     */
    URI mServerAddress;
    /**
     * A single slot written by whichever login ran last, server or printer, and sent by both
     * logout methods.
     */
    String mSessionId;
    String mUserId;

    /**
     * A malformed serverAddress leaves mServerAddress null instead of failing construction; a null
     * string is not caught here, because new URI(null) throws NullPointerException.
     */
    public AuthenticationAction(IAccessControl printerAccessControl, IAccessControl serverAccessControl, IHandoverSelectUtilities hsUtils,
            final String serverAddress, final String userId) {
        mPrinterAccessControl = printerAccessControl;
        mHpServerAccessControl = serverAccessControl;
        mHsUtils = hsUtils;
        try {
            mServerAddress = new URI(serverAddress);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        mUserId = userId;
    }

    /**
     * Returns null for a null entity. The data argument is passed unchanged to the access-control
     * call, which uses it to choose the HTTP client type.
     */
    @Override
    public IServiceResponse doAction(AuthenticationType entity, HttpClientType data) {

        IServiceResponse actionResult = null;

        if (null != entity) {

            // A locale such as en_US becomes en-US, the hyphenated form sent with login and
            // logout; discovery does not use it.
            String systemlocale = Locale.getDefault().toString();
            systemlocale = systemlocale.replace('_', '-');

            if (entity == AuthenticationType.HPAC_SERVER_DISCOVERY) {

                actionResult = hpacDiscovery(mHpServerAccessControl, data);

            } else if (entity == AuthenticationType.PRINTER_DISCOVERY) {

                actionResult = printerDiscovery(mPrinterAccessControl, data);

            } else if (entity == AuthenticationType.HPAC_SERVER_LOGIN) {
                // Printer addresses and UUID are read fresh from the handover utilities at every
                // login.
                List<PrinterConnectionInfo> printerAddresses = mHsUtils.getPrinterAddresses();
                UUID printerUUID = mHsUtils.getPrinterUUID();

                actionResult = hpacLogin(mHpServerAccessControl, systemlocale, printerAddresses, printerUUID, data);

            } else if (entity == AuthenticationType.HPAC_SERVER_LOGOUT) {

                actionResult = hpacLogout(mHpServerAccessControl, systemlocale, data);

            } else if (entity == AuthenticationType.PRINTER_LOGIN) {
                List<PrinterConnectionInfo> printerAddresses = mHsUtils.getPrinterAddresses();
                UUID printerUUID = mHsUtils.getPrinterUUID();
                actionResult = printerLogin(mPrinterAccessControl, systemlocale, printerAddresses, printerUUID, data);

            } else if (entity == AuthenticationType.PRINTER_LOGOUT) {

                actionResult = printerLogout(mPrinterAccessControl, systemlocale, data);

            }
        }

        return actionResult;

    }

    /**
     * Server discovery targets the configured server host with a fixed path and, on an error-free
     * response, stores the login and logout paths, ports and secure flags for later server calls.
     */
    private IServiceResponse hpacDiscovery(IAccessControl accessControl, HttpClientType data) {
        IServiceResponse actionResult = null;

        if (checkEmptyServer()) {
            actionResult = new DiscoveryResponse(Integer.valueOf(17),"no Server address");
        } else {
            String url;
            boolean useHttps = mServerAddress.getScheme() != null && mServerAddress.getScheme().equals(HTTPS_SCHEME);
            String port = (mServerAddress.getPort() != -1) ? Integer.toString(mServerAddress.getPort()) : null;
            url = getUrlString(mServerAddress.getHost(), useHttps, port, HPAC_DISCOVERY_URI);

            Log.i(TAG, "HPAC discovery URI: " + url);

            actionResult = accessControl.discover(url, data);
            // Assumes discover returns a DiscoveryResponse; a null result casts without error and
            // the check below then skips storing.
            DiscoveryResponse response = (DiscoveryResponse) actionResult;

            // Stored values are overwritten only when both error id and message are null; after a
            // failed discovery the earlier values remain.
            if (null != actionResult && null == response.getErrorId() && null == response.getErrorMessage()) {

                mHpacLoginRequestUri = response.getOperationLoginUri();
                mHpacLogoutRequestUri = response.getOperationLogoutUri();

                mHpacLoginRequestPort = response.getOperationLoginPort();
                mHpacLogoutRequestPort = response.getOperationLogoutPort();

                mUseSecureHPACLoginConnection = response.getSecureLoginConnection();
                mUseSecureHPACLogoutConnection = response.getSecureLogoutConnection();

                Log.i(TAG, "HPAC discovery login URI: " + mHpacLoginRequestUri);
                Log.i(TAG, "HPAC discovery logout URI: " + mHpacLogoutRequestUri);
                Log.i(TAG, "HPAC discovery login port: " + mHpacLoginRequestPort);
                Log.i(TAG, "HPAC discovery logout port: " + mHpacLogoutRequestPort);
                Log.i(TAG, "HPAC discovery use secure login connection: " + mUseSecureHPACLoginConnection);
                Log.i(TAG, "HPAC discovery use secure logout connection: " + mUseSecureHPACLogoutConnection);

            }
        }

        return actionResult;
    }

    private IServiceResponse hpacLogin(IAccessControl accessControl, String systemlocale, List<PrinterConnectionInfo> printerAddresses,
            UUID printerUUID, HttpClientType data) {
        IServiceResponse actionResult = null;

        if (checkEmptyServer()) {
            actionResult = new DiscoveryResponse(Integer.valueOf(17),"no Server address");
        } else {
            if (!TextUtils.isEmpty(mHpacLoginRequestUri)) {

                // The host comes from the configured address, but the scheme and port come from
                // discovery, not from the configured URI.
                String url = getUrlString(mServerAddress.getHost(), mUseSecureHPACLoginConnection, mHpacLoginRequestPort, mHpacLoginRequestUri);

                Log.i(TAG, "HPAC login URI: " + url);

                actionResult = accessControl.authenticate(url, systemlocale, printerAddresses, printerUUID, mUserId, data);

                if (null != actionResult) {
                    AuthenticationResponse response = (AuthenticationResponse) actionResult;

                    // The session id is taken from any non-null response, even one carrying an
                    // error, and may be null; it replaces any earlier id.
                    mSessionId = response.getSessionId();

                    Log.i(TAG, "HPAC Session ID: " + mSessionId);

                }
            }
        }

        return actionResult;
    }

    private IServiceResponse hpacLogout(IAccessControl accessControl, String systemlocale, HttpClientType data) {
        IServiceResponse actionResult = null;

        if (checkEmptyServer()) {
            actionResult = new DiscoveryResponse(Integer.valueOf(17),"no Server address");
        } else {
            //If the URI has no content - nothing to be done
            if (!TextUtils.isEmpty(mHpacLogoutRequestUri)) {

                String url = getUrlString(mServerAddress.getHost(), mUseSecureHPACLogoutConnection, mHpacLogoutRequestPort, mHpacLogoutRequestUri);

                Log.i(TAG, "HPAC logout URI: " + url);

                // mSessionId is null here if no login has stored one.
                actionResult = accessControl.logout(url, systemlocale, mSessionId, data);

                if (null != actionResult) {

                    AuthenticationResponse response = (AuthenticationResponse) actionResult;
                    // The id is cleared only when both error id and message are set; a successful
                    // logout, or an error with just one of them set, keeps the stored id.
                    if (null != response.getErrorId() && null != response.getErrorMessage()) {

                        //Session info is dropped when the logout reports an error
                        mSessionId = null;

                    }
                }
            }
        }

        return actionResult;
    }

    private IServiceResponse printerDiscovery(IAccessControl accessControl, HttpClientType data) {
        IServiceResponse actionResult;

        // Printer discovery borrows the configured server's scheme, so with no server address it
        // uses http; no port is given, so the scheme's default port applies.
        boolean useHttps = !checkEmptyServer() && mServerAddress.getScheme() != null && mServerAddress.getScheme().equals(HTTPS_SCHEME);

        // All printer operations use the printer's Wi-Fi address from the handover utilities as
        // the host, never the configured server.
        String url = getUrlString(mHsUtils.getPrinterWifiAddress().getHostAddress(), useHttps, null, PRINTER_DISCOVERY_URI);

        Log.i(TAG, "Printer discovery URI: " + url);

        actionResult = accessControl.discover(url, data);
        DiscoveryResponse response = (DiscoveryResponse) actionResult;

        if (null != actionResult && null == response.getErrorId() && null == response.getErrorMessage()) {

            // Overrides, ports and secure flags are taken only when both login and logout URIs are
            // present, so the two printer paths always come from the same discovery.
            if (null != response.getOperationLoginUri() && null != response.getOperationLogoutUri()) {
                mPrinterLoginRequestUriOverride = response.getOperationLoginUri();
                mPrinterLogoutRequestUriOverride = response.getOperationLogoutUri();

                mPrinterLoginRequestPort = response.getOperationLoginPort();
                mPrinterLogoutRequestPort = response.getOperationLogoutPort();

                mUseSecurePrinterLoginConnection = response.getSecureLoginConnection();
                mUseSecurePrinterLogoutConnection = response.getSecureLogoutConnection();

                Log.i(TAG, "Printer discovery login URI: " + mPrinterLoginRequestUriOverride);
                Log.i(TAG, "Printer discovery logout URI: " + mPrinterLogoutRequestUriOverride);
                Log.i(TAG, "Printer discovery login port: " + mPrinterLoginRequestPort);
                Log.i(TAG, "Printer discovery logout port: " + mPrinterLogoutRequestPort);
                Log.i(TAG, "Printer discovery use secure login connection: " + mUseSecurePrinterLoginConnection);
                Log.i(TAG, "Printer discovery use secure logout connection: " + mUseSecurePrinterLogoutConnection);

            }
        }

        return actionResult;
    }

    private IServiceResponse printerLogin(IAccessControl accessControl, String systemlocale, List<PrinterConnectionInfo> printerAddresses,
            UUID printerUUID, HttpClientType data) {
        IServiceResponse actionResult;

        String url = getUrlString(mHsUtils.getPrinterWifiAddress().getHostAddress(), mUseSecurePrinterLoginConnection, mPrinterLoginRequestPort, getPrinterLoginUri());

        Log.i(TAG, "Printer login URI: " + url);

        actionResult = accessControl.authenticate(url, systemlocale, printerAddresses, printerUUID, mUserId, data);

        if (null != actionResult) {
            AuthenticationResponse response = (AuthenticationResponse) actionResult;
            // Writes the same session slot as server login, replacing any server session id.
            mSessionId = response.getSessionId();

        }
        return actionResult;
    }

    private IServiceResponse printerLogout(IAccessControl accessControl, String systemlocale, HttpClientType data) {
        IServiceResponse actionResult;

        // Uses the logout override, port and secure flag from printer discovery, or the default
        // path over http if discovery supplied none.
        String url = getUrlString(mHsUtils.getPrinterWifiAddress().getHostAddress(), mUseSecurePrinterLogoutConnection, mPrinterLogoutRequestPort, getPrinterLogoutUri());

        Log.i(TAG, "Printer logout URI: " + url);

        actionResult = accessControl.logout(url, systemlocale, mSessionId, data);

        if (null != actionResult) {

            AuthenticationResponse response = (AuthenticationResponse) actionResult;
            if (null != response.getErrorId() && null != response.getErrorMessage()) {
                //Session info is dropped when the logout reports an error
                mSessionId = null;

            }
        }

        return actionResult;
    }

    /**
     * True only when the constructor could not parse the server address.
     */
    private boolean checkEmptyServer() {
        return mServerAddress == null;
    }

    private String getPrinterLoginUri() {
        return (null == mPrinterLoginRequestUriOverride) ? PRINTER_AUTHENTICATION_REQUEST_URI : mPrinterLoginRequestUriOverride;
    }

    private String getPrinterLogoutUri() {
        return (null == mPrinterLogoutRequestUriOverride) ? PRINTER_AUTHENTICATION_REQUEST_URI : mPrinterLogoutRequestUriOverride;
    }

    private String getUrlString(final String host, final boolean isSecureConnection, final String port, final String uri) {
        StringBuilder url = new StringBuilder();

        if (isSecureConnection) {
            url.append(HTTPS_PREFIX);
        } else {
            url.append(HTTP_PREFIX);
        }

        url.append(host);

        if (!TextUtils.isEmpty(port)) {
            url.append(COLON);
            url.append(port);
        }

        url.append(uri);

        return url.toString();
    }

    /**
     * Operations doAction can run; server types use mHpServerAccessControl and the configured
     * server host, printer types use mPrinterAccessControl and the printer's Wi-Fi address.
     */
    public enum AuthenticationType {
        HPAC_SERVER_DISCOVERY,
        PRINTER_DISCOVERY,
        HPAC_SERVER_LOGIN,
        HPAC_SERVER_LOGOUT,
        PRINTER_LOGIN,
        PRINTER_LOGOUT,
    }
}
