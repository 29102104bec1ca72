package com.hp.eprint.ppl.client.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.fragment.app.FragmentActivity;

import com.hp.ttauthlib.service.BaseConnectionManagerService;

/**
 * Base of the touch-to-authenticate sign-in: the screen binds the connection manager service
 * when it is created and keeps its binder while bound.
 */
public abstract class AbstractSignIn extends FragmentActivity {

    protected BaseConnectionManagerService.LocalBinder mConnectionManager;

    protected ServiceConnection mConnectionManagerServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mConnectionManager = (BaseConnectionManagerService.LocalBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mConnectionManager = null;
        }
    };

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
}
