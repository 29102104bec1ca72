/*
 * Keeps one lazily created instance that sends requests and commands through an IccRequestSender
 * supplied by a pluggable ServiceClientProvider. A listener given before any provider exists is
 * stored and handed to the provider when setProvider runs. Both send methods throw
 * GDNotAuthorizedError while no provider is set, and call connect before getClient on every call.
 * sendRequest checks the request type and payload type, wraps the payload in an Android Bundle
 * under a type marker, and converts ICCException into GDServiceException.
 */
package com.garrobex.security.mtd.bridge2;

import android.os.Bundle;

import com.solmetro.gd.error.GDNotAuthorizedError;
import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDServiceClientListener;
import com.solmetro.gd.icc.GDServiceErrorCode;
import com.solmetro.gd.icc.GDServiceErrorHandler;
import com.solmetro.gd.icc.GDServiceException;
import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gt.icc.ICCException;
import com.solmetro.gt.icc.IccManager;
import com.solmetro.gt.icc.IccRequestSender;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public final class GoodServiceClient {
	
	private static GoodServiceClient instance;
	
	ServiceClientProvider provider;
	
	/**
	 * Filled only by setListener while no provider is set; each later setProvider passes it on.
	 * Once a provider exists, setListener skips this field.
	 */
	GDServiceClientListener listener;
	
	private GoodServiceClient() {
		super();
	}
	
	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized GoodServiceClient getInstance() {
		GoodServiceClient result = instance;
		if( result == null ) {
			result = instance = new GoodServiceClient();
		}
		return result;
	}
	
	/**
	 * Replaces any earlier provider and pushes the stored listener into the new one, so listener
	 * registration does not depend on call order.
	 */
	public final void setProvider( ServiceClientProvider provider ) {
		this.provider = provider;
		if( listener != null ) {
			this.provider.setListener( listener );
		}
	}
	
	/**
	 * Returns whatever the sender's sendAndGet returns. The provider is connected before the
	 * request type is checked, so a null request type still triggers connect before failing with
	 * invalid params.
	 */
	public final String sendRequest( String requestType, String targetApp, String action, String xmlData, Object bundle, String[] xmlParts, GDICCForegroundOptions foregroundOption ) throws GDServiceException, GDNotAuthorizedError {
		if( provider == null ) {
			throw new GDNotAuthorizedError("Application not authorized");
		}
		provider.connect();
		IccRequestSender sender = provider.getClient();
		if(requestType == null) {
			throw GDServiceErrorHandler.GDServiceException( GDServiceErrorCode.GDServicesErrorInvalidParams, null );
		}
		// Allowed payloads are null, Boolean, Double, Integer, Map, ArrayList, String and byte[];
		// for example a Long or a LinkedList fails here with invalid params.
		if( bundle != null && !( bundle instanceof Boolean ) && !( bundle instanceof Double ) && !( bundle instanceof Integer ) &&
			!( bundle instanceof Map<?, ?> ) && !( bundle instanceof ArrayList<?> ) && !( bundle instanceof String ) && !( bundle instanceof byte[] ) ) {
			throw GDServiceErrorHandler.GDServiceException( GDServiceErrorCode.GDServicesErrorInvalidParams, null );
		}
		Bundle message = new Bundle();
		// The receiver reads the type marker to tell an object payload apart; a null payload is
		// still sent under this marker.
		message.putSerializable( "GDServicesBundleTypeKey", "GDBundleTypeObject" );
		message.putSerializable( "GDBundlePayLoad", (Serializable)bundle );
		try {
			// The foreground preference is picked by the ordinal of foregroundOption, so both
			// enums must list their values in the same order.
			return sender.sendAndGet( requestType, targetApp, action, xmlData, message, xmlParts, IccManager.ForegroundPreference.fromValue( foregroundOption.ordinal() ) );
		} catch ( ICCException e ) {
			// Logs the failure before converting it, so the original ICCException text is kept
			// even if the converted exception drops it.
			GDLog.logMessage(12, "Exception = " + e.getMessage() + " error = " + e.toString());
			throw GDServiceErrorHandler.GDServiceException( e );
		}
	}
	
	/**
	 * Sends only the request type, with no payload, options or validation; a null value is passed
	 * to dispatch as is.
	 */
	public final void sendCommand( String requestType ) throws GDServiceException, GDNotAuthorizedError {
		if( provider == null ) {
			throw new GDNotAuthorizedError("Application not authorized");
		}
		provider.connect();
		IccRequestSender sender = provider.getClient();
		try {
			sender.dispatch(requestType);
		} catch ( ICCException e ) {
			throw GDServiceErrorHandler.GDServiceException( e );
		}
	}
	
	/**
	 * Passes the listener to the provider, or keeps it until a provider is set.
	 */
	public final void setListener( GDServiceClientListener listener ) throws GDServiceException, GDNotAuthorizedError {
		if( provider != null ) {
			provider.setListener( listener );
		} else {
			this.listener = listener;
		}
	}
	
}
