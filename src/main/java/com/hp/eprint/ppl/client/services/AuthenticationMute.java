/*
 * Performs a silent enrollment for the enterprise server whose stored info matches the type named
 * in the intent extra. onHandleIntent checks that info, probes the server's security and writes
 * the SSL type and state into ApplicationSettings before calling AuthenticationBase. Success is
 * reported through mHandler, which onCreate creates on the main thread, and through a local
 * broadcast; failures are only logged.
 */
package com.hp.eprint.ppl.client.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hp.epe.security.network.SslAnalyzerImpl;
import com.hp.epe.security.network.SslType;
import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.components.AuthenticationBase;
import com.hp.eprint.ppl.client.core.networking.Server;
import com.hp.eprint.ppl.client.data.ApplicationData;
import com.hp.eprint.ppl.client.data.application.ApplicationSettings;
import com.hp.eprint.ppl.client.data.application.ServerInfo;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.Log;
import com.hp.eprint.ppl.client.util.Util;

import java.net.URL;

/**
 * Handles intents one at a time on a worker thread. It probes HTTPS/HTTP and keeps the trust it
 * finds, runs fast enrollment with the stored server info for the given type, then on success
 * shows a toast and sends a local broadcast.
 */
@SuppressWarnings("deprecation")
public class AuthenticationMute extends IntentService {

    AuthenticationBase mAuthenticationBase;
    /**
     * Timeout handed to tryHTTPSConnection; the HTTP fallback is called without one.
     */
    final int DEFAULT_TIMEOUT = 20000;
    /**
     * Reset for each handled intent from ApplicationData, by server type.
     */
    ServerInfo mServerInfo;
    /**
     * Bound to the main thread in onCreate so the worker thread can post UI work such as the
     * Toast.
     */
    Handler mHandler;

    public AuthenticationMute() {
        super("MuteAuthentication");

        Log.d(Constants.LOG_TAG, "AuthenticationMute:AuthenticationMute ");

        mAuthenticationBase = new AuthenticationBase();

        mServerInfo = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.d(Constants.LOG_TAG, "AuthenticationMute:onHandleIntent ");

        // An intent with no extras makes getExtras() return null, so every caller must supply this
        // extra.
        String serverType = (String) intent.getExtras().getString("ePrint_DetailsFromServerInfo");

        // Whatever comes back, null included, goes through the validity check next.
        mServerInfo = ApplicationData.getInstance().getServerInfoByType(serverType);

        if (isValidServerInfoForMuteAuthentication(mServerInfo)) {
            // Determine the connection type; the enrolment is sent with the trust it gives
            SslType isHTTPs = SslType.unknown;
            URL url = Util.getValidatedServerUrl( mServerInfo.getBaseURL() );
            SslAnalyzerImpl sslAnalyzer = new SslAnalyzerImpl();
            isHTTPs = sslAnalyzer.tryHTTPSConnection(url, DEFAULT_TIMEOUT, true);
            // If it can't specifically connect due to HTTPS, try HTTP for further analysis
            if( ( isHTTPs == SslType.could_not_connect ) || ( isHTTPs == SslType.unknown ) ) {
                isHTTPs = new SslAnalyzerImpl().tryHTTPConnection(url);
            }
            // The type and the Server's state derived from it are both saved in
            // ApplicationSettings, so settings change even if the enrollment below fails.
            Server server = new Server(mServerInfo.getBaseURL(), isHTTPs);
            server.setSslStateBySslType(isHTTPs);
            ApplicationSettings appSettings = ApplicationData.getInstance().getApplicationSettings();
            appSettings.setEnterpriseSslType(isHTTPs);
            appSettings.setEnterpriseSSLState(server.getServerSslState());

            // Only SUCCESS triggers the toast and broadcast; any other answer is just logged.
            AuthenticationBase.FastEnrollmentAnswer answer = mAuthenticationBase
                    .userTagRequestFastEnrollment(mServerInfo);

            if (answer == AuthenticationBase.FastEnrollmentAnswer.SUCCESS) {

                Log.d(Constants.LOG_TAG, "AuthenticationMute:onHandleIntent authenticated! ");

                // Posted because onHandleIntent runs on a worker thread and the Toast must be
                // shown from the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(Constants.LOG_TAG, "AuthenticationMute:onHandleIntent authenticated via AuthenticateMute! ");
                        Toast.makeText(AuthenticationMute.this, R.string.authentication_request_activation_success, Toast.LENGTH_LONG).show();
                    }
                });

                // Delivered only to receivers inside this process; no broadcast is sent for a
                // failed enrollment or invalid server info.
                Intent localIntent = new Intent(Constants.AUTENTICATION_MUTE);
                localIntent.putExtra(Constants.STATUS, Constants.SUCCESS);
                LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);

            } else {
                Log.d(Constants.LOG_TAG, "AuthenticationMute:onHandleIntent authentication error: " + answer.toString());
            }
        } else {
            Log.d(Constants.LOG_TAG, "AuthenticationMute:onHandleIntent MuteAuthentication is not configured on the Good Control Server.");
        }
    }

    /**
     * Valid only when the info is non-null and its base URL, user email and token are each
     * non-null with length above zero.
     */
    private boolean isValidServerInfoForMuteAuthentication(ServerInfo si) {
        boolean isValidServerInfo = true;

        if ((si == null) || (si.getBaseURL() == null) || (si.getBaseURL().length() <= 0)
                ||  (si.getUserEmail() == null) || (si.getUserEmail().length() <= 0)
                ||  (si.getToken() == null) || (si.getToken().length() <= 0)) {
            isValidServerInfo = false;
        }
        Log.d(Constants.LOG_TAG, "MuteAuthentication:isValidServerInfoForMuteAuthentication " + isValidServerInfo);
        Log.d(Constants.LOG_TAG, "MuteAuthentication:isValidServerInfoForMuteAuthentication " + si);
        return isValidServerInfo;
    }

    @Override
    public void onCreate() {
        Log.d(Constants.LOG_TAG, "MuteAuthentication:onCreate ");
        // Created before super.onCreate on the main thread, so the handler exists before
        // IntentService delivers any intent to onHandleIntent.
        mHandler = new Handler();
        super.onCreate();
    }
}
