package com.solmetro.gt.MDMProvider;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.solmetro.gt.deviceid.DeviceIdCallback;
import com.solmetro.gt.deviceid.DeviceIdManager;
import com.solmetro.gt.ndkproxy.util.GTLog;
import com.garrobex.security.mtd.nao.MtdSecurityUtil;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Controls the MDMProvider service<br>
 * 
 * {@link MDMProviderListener} <br>
 * 
 * @see MDMProvider
 * 
 */
public class MDMProviderControl implements DeviceIdCallback
{
    /**
     * A single instance is shared by the service and its callers. Only getInstance is
     * synchronized.
     */
    private static MDMProviderControl instance;
    private MDMProviderListener listener;
    private MDMProviderKeyCreationListener keyCreationListener;
    private byte[] sharedSecret;
    /**
     * -1 means there is no foreground notification. Service start, the service's startForeground
     * call and service stop all check it.
     */
    private int notificationId = -1;
    private Notification notification = null;
    /**
     * These flags record which pending requests the next onDeviceID answers. Both may be set, and
     * one callback then serves both.
     */
    private boolean keyPairRequested = false;
    private boolean deviceIdRequested = false;

    public static synchronized MDMProviderControl getInstance()
    {
        if (instance == null) {
            instance = new MDMProviderControl();
        }
        return instance;
    }

    
	/**
	 * 
	 * Requests a device key pair and certificate. The result is passed back via the
	 * listener provided; null is passed if the keys or the signature could not be created.
	 * 
	 * @param keyCreationListener                           Callback which is notified of the result.
	 */
	public void requestCreationKeyPairAndCert(final MDMProviderKeyCreationListener keyCreationListener) {
		// A null listener is ignored and no device ID is requested.
		if(keyCreationListener == null){
			return;
		}
		// Only one key request is tracked. A second call before the callback replaces the
		// listener, and only the newest listener is notified.
		this.keyCreationListener = keyCreationListener;
		keyPairRequested = true;
		new DeviceIdManager();
		DeviceIdManager.registerCallback(this, false); // device id is needed as part of the certificate creation data.
	}
	
	private void buildKeyPairAndCert(String deviceId){
		byte[][] keysAndCerts;
		byte[] signature;
		keysAndCerts = MtdSecurityUtil.createKeyPairAndCerts();
		signature = MtdSecurityUtil.signWithKeys(keysAndCerts, deviceId);
		// Success needs at least two non-empty arrays and a non-empty signature. Otherwise the
		// listener receives null.
		if(keysAndCerts.length < 2||
		   keysAndCerts[0] ==null ||
		   keysAndCerts[1] ==null ||
		   keysAndCerts[0].length == 0 ||
		   keysAndCerts[1].length == 0 ||
		   signature == null || 
		   signature.length == 0){
			keyCreationListener.onKeyPairAndCertCreated(null);
		}
		else{
			// Keys 0 and 1 hold the first two arrays from createKeyPairAndCerts. Key 2 holds the
			// signature over the device ID.
			HashMap<Integer, byte[]> result = new HashMap<Integer, byte[]>();
			result.put(0, keysAndCerts[0]);
			result.put(1, keysAndCerts[1]);
			result.put(2, signature);
			//Notify the listener
			keyCreationListener.onKeyPairAndCertCreated(result);
		}

	}
    /**
     * initialize
     * Starts and binds the MDMProvider service.
     * 
     * @param context
     *            The context which initiates the MDMProviderService.
     *
     * @param listener
     *            The listener which responds to callbacks from the MDMProviderService.
     * 
     * @param sharedSecret
     *            The shared secret used to sign the status sent by the MDMProviderService
     *            
     * @param notification
     *            The notification which will be used as a foreground notification
     * 
     * @param notificationID
     *            The notification Id of the notification being passed in.
     */
    public void  initialize(final Context context, final MDMProviderListener listener, byte[] sharedSecret, Notification notification, int notificationID)
    {
        // These are set before the three-argument initialize, so bindMdmService sees the id and
        // starts the service in the foreground.
        this.notificationId = notificationID;
        this.notification = notification;
        initialize(context, listener, sharedSecret);  
    }

    /**
     * initialize
     * Starts and binds the MDMProvider service.
     * 
     * @param context
     *            The context which initiates the MDMProviderService.
     *
     * @param listener
     *            The listener which responds to callbacks from the MDMProviderService.
     *
     * @param sharedSecret
     *            The shared secret used to sign the status sent by the MDMProviderService
     */
    public void  initialize(final Context context, final MDMProviderListener listener, byte[] sharedSecret)
    {
        // The array is kept without copying, so shutdown zeroes the caller's array too.
        this.sharedSecret = sharedSecret;
        this.listener = listener;

        Intent intent = new Intent(context.getApplicationContext(), MDMProvider.class);
        bindMdmService(context, intent);
    }
    
    /**
     * shutdown
     * Unbinds and stops the MDMProvider service and clears the shared secret.
     * 
     * @param context
     *            The context which initiates the MDMProviderService.
     */
    public void shutdown(final Context context) {
        Intent intent = new Intent(context.getApplicationContext(), MDMProvider.class);
        unbindMdmService(context, intent);
    	GTLog.logMessage(16, "MDMProviderControl::shutdown: provider service stopped.");
    	// The reset keeps a later three-argument initialize from starting the service in the
    	// foreground.
    	if (notificationId != -1) {
    		notificationId = -1;
            notification = null;
    	}
    	if (sharedSecret != null) {
    		// The contents are zeroed before the reference is dropped, so the secret does not stay
    		// in this array.
    		Arrays.fill(sharedSecret, (byte) 0);
    		sharedSecret = null;
    	}
    	listener = null;
    }

	/**
	 * Requests the BlackBerry Device ID (BBDeviceID).
	 * The result is delivered via onDeviceID() in MDMProviderListener.
	 * 
	 * @param containerError		passed on to the device ID request
	 * 
	 */
	public void requestBBDDeviceID(boolean containerError) {
		deviceIdRequested = true;
		new DeviceIdManager();
		DeviceIdManager.registerCallback(this, containerError);
	}

    /**
     * Consume the compliance status change from container side.
     * @param status
     */
    public void notifyComplianceChange(ComplianceStatus status) {
    	// status must not be null, because it is read here before the listener check.
    	GTLog.logMessage(16, "MDMProviderControl::notifyComplianceChange status is " + status.getComplianceStatus() + "\n");
		if (listener != null) {
			GTLog.logMessage(14, "MDMProviderControl::notifyComplianceChange status - complianceType : " + status.getComplianceType() + "compliance Info : " + status.getComplianceInfo() + "\n");
			listener.onComplianceStateChange(status);
		}
    }

	@Override
	public void onDeviceID(String deviceID, String containerError) {
		// Each flag is cleared before its work runs, so each request is answered at most once.
		if (keyPairRequested) {
			keyPairRequested = false;
			buildKeyPairAndCert(deviceID);
		}
		if (deviceIdRequested) {
			deviceIdRequested = false;
			if(listener != null)
				listener.onDeviceID(deviceID);
		}
	}

    final MDMProviderListener getListener() {
        return listener;
    }

    final byte[] getSharedSecret() {
        return sharedSecret;
    }

    final int getNotificationId() {
    	return notificationId;
    }

    final Notification getNotification() {
    	return notification;
    }

    /**
     * These callbacks only log. The binding itself keeps the service alive.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service)
        {
            GTLog.logMessage(16, "MDMProviderControl ServiceConnection::onServiceConnected " + name + "\n");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            GTLog.logMessage(16, "MDMProviderControl ServiceConnection::onServiceDisconnected " + name + "\n");
        }
    };

    private void bindMdmService(Context context, Intent intent) {
    	// On API 26+ a foreground start is used only when a notification exists, since such a
    	// service must call startForeground. Without one, only the bind keeps it running. Below 26
    	// the service is started and not bound.
    	if (Build.VERSION.SDK_INT >= 26) {
    		if (this.notificationId != -1)
    			context.getApplicationContext().startForegroundService(intent);
    		context.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    	} else {
    		context.getApplicationContext().startService(intent);
    	}
    }

    private void unbindMdmService(Context context, Intent intent) {
    	if (Build.VERSION.SDK_INT >= 26) {
			// The service is stopped only if it was started as a foreground service. Otherwise
			// unbinding alone ends it.
			context.getApplicationContext().unbindService(serviceConnection);
			
			if (this.notificationId != -1) { //stop service only when we started with foreground
				try {
					context.stopService(intent);
				} catch (IllegalStateException e) {
					// IllegalStateException from stopService is logged, not rethrown.
					GTLog.logException("MDMProviderControl::stopMDMService", e);
				}
			}
    	} else {
    		context.stopService(intent);
    	}
    }
}
