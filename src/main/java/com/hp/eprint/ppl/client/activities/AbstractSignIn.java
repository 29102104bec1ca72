/*
 * Runs the sign-in as a chain of callbacks. onCreate asks the subclass to bind, and each service
 * connection starts signIn. signIn gathers its inputs on the UI thread, shows a progress dialog
 * and runs server discovery, then login, on a background thread. The response comes back to the UI
 * thread, where showAnswer records the attempt, dismisses the progress dialog and holds the result
 * dialog until OK finishes the screen. onDestroy unbinds mConnectionManagerServiceConnection, so
 * the subclass must bind with that same object.
 */
package com.hp.eprint.ppl.client.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.nfc.FormatException;
import android.os.Bundle;
import android.os.IBinder;

import androidx.fragment.app.FragmentActivity;

import com.hp.epe.security.network.ServerType;
import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.core.networking.Server;
import com.hp.eprint.ppl.client.data.ApplicationData;
import com.hp.eprint.ppl.client.data.application.ApplicationSettings;
import com.hp.keystorewrapper.SeedManager;
import com.hp.ttauthlib.AccessControl;
import com.hp.ttauthlib.AccessControlClient;
import com.hp.ttauthlib.AccessControlServiceCommunication;
import com.hp.ttauthlib.AccessControlServiceCommunication.HttpClientType;
import com.hp.ttauthlib.AuthenticationResponse;
import com.hp.ttauthlib.IServiceResponse;
import com.hp.ttauthlib.network.SavedSslState;
import com.hp.ttauthlib.service.AuthenticationAction;
import com.hp.ttauthlib.service.AuthenticationAction.AuthenticationType;
import com.hp.ttauthlib.service.BaseConnectionManagerService;
import com.hp.ttstarlib.common.StringUtil;
import com.hp.ttstarlib.handoverselect.HandoverSelectUtilities;

import java.io.IOException;

/**
 * Base of the touch-to-authenticate sign-in: the screen binds the connection manager service
 * when it is created and, once bound, signs the phone in at the printer of the tag (extra
 * NFC_MESSAGE_BYTES) through the HPAC server of the settings. The phone's card id is the key
 * store seed. The answer is shown; OK closes the screen.
 */
public abstract class AbstractSignIn extends FragmentActivity {

    /**
     * Passed as both timeout arguments of getHttpClientConnection.
     */
    private static final int TIMEOUT = 30000;

    /**
     * Null until the service connects and again after it disconnects; signIn copies it into a
     * local so the worker thread never reads the field.
     */
    protected BaseConnectionManagerService.LocalBinder mConnectionManager;

    private ProgressDialog mProgressDialog;

    /**
     * Every connection starts a sign-in, so a reconnect runs another attempt with another progress
     * dialog.
     */
    protected ServiceConnection mConnectionManagerServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mConnectionManager = (BaseConnectionManagerService.LocalBinder) service;
            signIn();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mConnectionManager = null;
        }
    };

    /**
     * Must bind the connection manager service using mConnectionManagerServiceConnection, because
     * onDestroy unbinds that connection without checking.
     */
    protected abstract void bindToService();

    protected abstract boolean allowSwitchToWifi();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindToService();
    }

    @Override
    protected void onDestroy() {
        unbindService(mConnectionManagerServiceConnection);
        super.onDestroy();
    }

    private void signIn() {
        // All inputs are read here on the UI thread and held in finals for the worker thread.
        final byte[] message = getIntent().getByteArrayExtra("NFC_MESSAGE_BYTES");
        final Server server = ApplicationData.getInstance().getApplicationSettings().getServer(ServerType.hpac);
        // The key store seed, rendered as a hex string, serves as the card id sent to the server.
        final String cardId = StringUtil.bytesToHexString(SeedManager.getInstance().getSeed(), null, false);
        final BaseConnectionManagerService.LocalBinder connectionManager = mConnectionManager;
        // Indeterminate progress dialog; showAnswer dismisses it, which is why it is stored in a
        // field before the thread starts.
        mProgressDialog = ProgressDialog.show(this, getString(R.string.hpac_tts), getString(R.string.checking), true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                IServiceResponse response;
                try {
                    // A server certificate the user allowed needs the client that trusts any.
                    SavedSslState ssl = server.getServerSslState() == null ? null : server.getServerSslState().getSavedSslState();
                    // A null saved state, meaning none was recorded, also falls to
                    // STANDARD_CLIENT, as does any state other than the two user-allowed ones.
                    HttpClientType type = ssl == SavedSslState.user_allowed_always || ssl == SavedSslState.user_allowed_once
                            ? HttpClientType.TRUST_ALL_CLIENT : HttpClientType.STANDARD_CLIENT;
                    // The single AccessControlClient is passed as both access-control arguments of
                    // AuthenticationAction.
                    AccessControl accessControl = new AccessControlClient(new AccessControlServiceCommunication(
                            connectionManager.getHttpClientConnection(TIMEOUT, TIMEOUT)));
                    AuthenticationAction action = new AuthenticationAction(accessControl, accessControl,
                            new HandoverSelectUtilities(message), server.getUrl(), cardId);
                    // Login runs only when discovery returned neither an error id nor an error
                    // message; otherwise the discovery response is what gets shown.
                    response = action.doAction(AuthenticationType.HPAC_SERVER_DISCOVERY, type);
                    if (response.getErrorId() == null && response.getErrorMessage() == null) {
                        response = action.doAction(AuthenticationType.HPAC_SERVER_LOGIN, type);
                    }
                } catch (IOException | FormatException e) {
                    // Network and NDEF format failures become an AuthenticationResponse built from
                    // 15 and the exception message, so the UI thread always receives an answer.
                    response = new AuthenticationResponse(15, e.getMessage());
                }
                final IServiceResponse answer = response;
                // Dialogs may only be touched on the UI thread, hence the post back.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAnswer(answer);
                    }
                });
            }
        }, "HPACSignIn").start();
    }

    private void showAnswer(IServiceResponse answer) {
        ApplicationData appData = ApplicationData.getInstance();
        ApplicationSettings appSettings = appData.getApplicationSettings();
        // The attempt is recorded and persisted whatever the outcome, before the progress dialog
        // goes away.
        appSettings.setHaveAttemptedTouchToSignIn(true);
        appData.persist(ApplicationData.PersistenceType.SETTINGS);

        mProgressDialog.dismiss();
        // Text precedence: a null response gives the can't-connect string; an
        // AuthenticationResponse with a display message shows that message; anything else shows
        // its error message.
        String text = answer == null ? getString(R.string.hpac_cant_connect)
                : answer instanceof AuthenticationResponse && ((AuthenticationResponse) answer).getDisplayMessage() != null
                ? ((AuthenticationResponse) answer).getDisplayMessage() : answer.getErrorMessage();
        // Not cancelable, so OK, which finishes the screen, is the only way out.
        new AlertDialog.Builder(this).setTitle(R.string.hpac_tts).setMessage(text).setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }
}
