/*
 * Receives GD inter-container messages carrying a file and passes the first file path on by
 * broadcast. A single lazily created instance serves as the listener. A message without attachment
 * keys is answered with a service-not-found error. Otherwise an acknowledgement is sent, and the
 * path in dataKeys[0] is broadcast with the good.transfer_file action on the application context.
 * The attachment callbacks do nothing.
 */
package com.hp.eprint.ppl.client.services;

import android.content.Context;
import android.content.Intent;

import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDService;
import com.solmetro.gd.icc.GDServiceError;
import com.solmetro.gd.icc.GDServiceErrorCode;
import com.solmetro.gd.icc.GDServiceException;
import com.solmetro.gd.icc.GDServiceListener;
import com.hp.eprint.ppl.client.data.ApplicationData;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.Log;

/**
 * Implementation of a GD Service provider. See the GDServiceLister
 * documention for details about what events are sent. Files received
 * from other GD-enabled applications are broadcast for preview.
 */		
public class GoodServiceProvider implements GDServiceListener {
    private static GoodServiceProvider _instance;
    	
    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static GoodServiceProvider getInstance() {
    	if(_instance!=null)
    		return _instance;
    	else {
    		_instance = new GoodServiceProvider();
    		return _instance;
    	}
    }

	@Override
	public void onReceivingAttachments(String application, int expectedSize, String service) {
	}

	@Override
	public void onReceivingAttachmentFile(String application, String service, long size, String path) {	
	}

	@Override
	public void onReceiveMessage(String application, String service, String version, 
								 String method, Object data, String[] dataKeys, String requestID) {
		Log.d(Constants.LOG_TAG, "GoodServiceProvider::onReceiveMessage");
		Log.d(Constants.LOG_TAG, "GoodServiceProvider::onReceiveMessage application: " + application);
		Log.d(Constants.LOG_TAG, "GoodServiceProvider::onReceiveMessage service: " + service);
		Log.d(Constants.LOG_TAG, "GoodServiceProvider::onReceiveMessage version: " + version);
		Log.d(Constants.LOG_TAG, "GoodServiceProvider::onReceiveMessage method: " + method);
		Log.d(Constants.LOG_TAG, "GoodServiceProvider::onReceiveMessage requestID: " + requestID);

		if (dataKeys == null || dataKeys.length == 0) {
			Log.e(Constants.LOG_TAG, "No file received!");
			
			// The error reply prefers the peer in the foreground, so the sending application stays
			// in front.
			GDServiceError error = new GDServiceError(GDServiceErrorCode.GDServicesErrorServiceNotFound);
			
			try {
				GDService.replyTo(application, error, GDICCForegroundOptions.PreferPeerInForeground, null, requestID);
			} catch (GDServiceException ex) {
	            Log.e(Constants.LOG_TAG, "GoodServiceProvider error on reply: " + ex.getMessage());
	            return;
	        }
			
			return;
		} else {
		 	Log.d(Constants.LOG_TAG, "GoodServiceProvider::onReceiveMessage attachments: " + dataKeys[0]);

    		//Issue ACK.
    		try {
            	// A null error is the success reply; PreferMeInForeground asks for this app to
            	// come to the front for the broadcast that follows.
            	GDService.replyTo(application, null, GDICCForegroundOptions.PreferMeInForeground, null, requestID);
            } catch (GDServiceException ex) {
                // A failed acknowledgement is only logged; the file is still broadcast.
                Log.e(Constants.LOG_TAG, "GoodServiceProvider ACK error: " + ex.getMessage());
            }
            
            Log.d(Constants.LOG_TAG, "GoodServiceProvider::onReceiveMessage EVERYTHING GOOD");
            Log.d(Constants.LOG_TAG, "GoodServiceProvider::onReceiveMessage calling preview!");
            Context applicationContext = ApplicationData.getInstance().getApplicationContext();
    		Intent intent = new Intent("good.transfer_file");
    		// Only the first key is forwarded; any further attachments are ignored.
    		intent.putExtra("good.transfer_file", dataKeys[0]);
    		applicationContext.sendBroadcast(intent);
		}
	}

	@Override
	public void onMessageSent(String application, String requestID, String[] attachments) {
		Log.d(Constants.LOG_TAG, "GoodServiceProvider::onMessageSent");
	}
}
