/*
 * Runs on the IntentService worker thread and asks the enterprise server for the print settings of
 * one directory entry. It always sends exactly one ACTION_PRINT_SETTINGS_RECEIVED broadcast. The
 * settings extra is present only when the request succeeded, so a missing extra signals failure or
 * invalid input.
 */
package com.hp.eprint.ppl.client.services;

import android.app.IntentService;
import android.content.Intent;

import com.hp.eprint.ppl.client.data.ApplicationData;
import com.hp.eprint.ppl.client.data.application.ServerInfo;
import com.hp.eprint.ppl.client.data.settings.model.PrintOptions;
import com.hp.eprint.ppl.client.operations.OperationProcessor;
import com.hp.eprint.ppl.client.operations.OperationResult;
import com.hp.eprint.ppl.client.operations.directory.PrintSettingsEnvelope;
import com.hp.eprint.ppl.client.operations.directory.PrintSettingsGetOperation;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.Log;

public class GetPrintSettingsService extends IntentService {

	public GetPrintSettingsService() {
		super(GetPrintSettingsService.class.getName());
		Log.d(Constants.LOG_TAG, GetPrintSettingsService.class.getSimpleName() + "::created" );
	}
	
	/**
	 * Here we will validate the intent and process it
	 */	
	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(Constants.LOG_TAG, GetPrintSettingsService.class.getSimpleName() + "::onHandleIntent" );
	
		// we will send back a new intent to let the parent activity know what is happening
		Intent actionIntent = new Intent("com.hp.eprint.ppl.client.ACTION_PRINT_SETTINGS_RECEIVED");
	
		if(intent==null || intent.getStringExtra(".EXTRAS_DIRECTORY_ID")==null){
			Log.d(Constants.LOG_TAG, GetPrintSettingsService.class.getSimpleName() + "::intent is not valid!" );
				
		} else {
			String directoryId = intent.getStringExtra(".EXTRAS_DIRECTORY_ID");
			// A bitmask of 0, the default when the extra is absent, skips the request and sends
			// the broadcast without settings.
			int jobBitmask = intent.getIntExtra(".EXTRAS_DIRECTORY_JOBBITMASK", 0);
			
			if(jobBitmask!=0 && directoryId!=null){
				
				// Without an enterprise server entry the broadcast goes out at once without
				// settings.
				ServerInfo serverInfo = ApplicationData.getInstance().getServerInfoByType("ENTERPRISE");
		
				if(serverInfo==null){
					Log.d(Constants.LOG_TAG, GetPrintSettingsService.class.getSimpleName() + "::serverInfo is null" );
					sendBroadcast(actionIntent);
					return;
				}
				
				PrintSettingsGetOperation operation = new PrintSettingsGetOperation(serverInfo, directoryId, jobBitmask);
		
				// Issuing an operation to get print settings
				OperationResult operationResult = OperationProcessor.getInstance().process(operation);
				
				// Each step of the result is checked for null, so any failed or empty response
				// leaves the intent without settings.
				if (operationResult != null && operationResult.getEnvelope() != null
						&& ((PrintSettingsEnvelope)operationResult.getEnvelope()).getBody()!=null) {
							
					PrintOptions settings = ((PrintSettingsEnvelope)operationResult.getEnvelope()).getBody().getSettings();
				
					if(settings!=null){
						actionIntent.putExtra(".KEY_PRINT_SETTINGS", settings);
					}
				}
			}
		}
			
		sendBroadcast(actionIntent);
	}
}
