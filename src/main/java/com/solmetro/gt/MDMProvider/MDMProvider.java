/*
 * Android service that clients bind to in order to ask whether the device is MDM-enrolled and to
 * pass in an enrollment key. It reads all of its state from the MDMProviderControl singleton. The
 * listener supplies the status and failure reason, the shared secret signs the reply, and the
 * notification id decides whether the service runs in the foreground. Calls made before initialize
 * or after shutdown find a null listener, so they answer MDM-OFF or do nothing.
 */
package com.solmetro.gt.MDMProvider;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.garrobex.security.mtd.nao.MtdSecurityUtil;
import com.solmetro.gt.ndkproxy.util.GTLog;

/**
 * MDMProvider Service <br>
 * Started and bound by MDMProviderControl.
 * 
 * @see MDMProviderControl
 * 
 */
public class MDMProvider extends Service {

    @Override
    public void onCreate() {
    	GTLog.logMessage(16, "MDMProvider::onCreate");
    	super.onCreate();
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int notificationID = MDMProviderControl.getInstance().getNotificationId();
		GTLog.logMessage(16, "MDMProvider::onStartCommand:notificationID=" + notificationID);
		// -1 is the unset value that MDMProviderControl keeps until the five-argument initialize
		// supplies an id, and only then is a notification available.
		if (notificationID != -1)
            startForeground(notificationID, MDMProviderControl.getInstance().getNotification());
		// START_STICKY asks the system to recreate the service after it is killed.
		return Service.START_STICKY;
	}

    @Override
    public IBinder onBind(Intent intent) {
        return serviceBinder;
    }

    /**
     * Service stub that answers status requests with the MDM-ON/MDM-OFF status,
     * signed with the shared secret when one is set.
     */
    private final MDMProviderService.MDMProviderServiceStub serviceBinder = new MDMProviderService.MDMProviderServiceStub() {
        @Override
        public final Bundle getStatusUpdate(final byte[] nonce) throws RemoteException {
        	Bundle bundle = new Bundle();
            MDMProviderListener listener = MDMProviderControl.getInstance().getListener();
            byte[] sharedSecret = MDMProviderControl.getInstance().getSharedSecret();
            // Defaults reported when no listener is registered: status MDM-OFF and an empty error
            // reason.
            String statusString = "MDM-OFF";
            String failureString = "";
            
            if (listener != null) {

            	// Get status
				boolean enrollmentStatus = listener.onStatusRequest();
				// Get possible failure reason
				failureString = listener.getEnrollmentFailureReason();
	
				// Convert to string
				statusString = enrollmentStatus ? "MDM-ON" : "MDM-OFF";
				
				// Extended status, takes precedence when provided
				MDMStatus mdmStatus = listener.onStatusRequestV2();
	
				// A non-null V2 status replaces both the flag and the failure reason from the
				// older calls, even when its string is null.
				if(mdmStatus != null) {
					enrollmentStatus = mdmStatus.getMDMStatusFlag();
					statusString = enrollmentStatus ? "MDM-ON" : "MDM-OFF";
					
					failureString = mdmStatus.getMDMStatusString();
				}
				
				// check failure reason
				if(failureString == null){
					// After this, the errorreason entry is never null on either branch.
					failureString = "";
				}
            }
            else {
            	GTLog.logMessage(13, "MDMProvider::getStatusUpdate provider listener not initialized.");
            }
			
			// The signed message is the nonce followed by the status string in the platform
			// default charset. For example, a 16-byte nonce plus MDM-ON (6 bytes) gives a 22-byte
			// message.
			byte[] message = new byte[nonce.length + statusString.getBytes().length];
			
			// message to sign: nonce followed by the status string
			System.arraycopy(nonce, 0, message, 0, nonce.length);
			System.arraycopy(statusString.getBytes(), 0, message, nonce.length, statusString.getBytes().length);
			
			// A signature is added only when both the secret and a listener are set, so a reply
			// built without a listener is never signed.
			if (sharedSecret != null && listener != null) {
				bundle.putByteArray("signature", MtdSecurityUtil.sign(message, sharedSecret));
			}
			
			// The bundle carries both inputs of the signed message, the nonce and the status, next
			// to the optional signature.
			bundle.putByteArray("nonce", nonce);
			bundle.putString("status", statusString);
			bundle.putString("errorreason", failureString);
			
			return bundle;
		}
		
		@Override
        public final void sendEnrollmentKey(final String key, final String sasUrl, final String realm) throws RemoteException {
			MDMProviderListener listener = MDMProviderControl.getInstance().getListener();
			 // Without a listener the key is dropped, and the caller gets no error.
			 if (listener != null) {
				 listener.onEnrollmentKey(key, sasUrl, realm);
			 }
		 }
    };
}
