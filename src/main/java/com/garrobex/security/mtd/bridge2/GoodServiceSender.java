/*
 * Keeps one lazily created instance that dispatches actions and messages through an IccDispatcher
 * supplied by a pluggable ServiceProvider, with the same deferred listener handoff, authorization
 * check and connect-then-getClient order as the client side. sendMessage also accepts a
 * GDServiceError payload and flattens it into error keys in the Bundle. If dispatch fails because
 * the sending app is in the background, the call returns normally and one retry of the bare action
 * runs on a new thread a second later. Other ICCExceptions are converted into GDServiceException.
 */
package com.garrobex.security.mtd.bridge2;

import android.os.Bundle;

import com.solmetro.gd.error.GDNotAuthorizedError;
import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDServiceError;
import com.solmetro.gd.icc.GDServiceErrorCode;
import com.solmetro.gd.icc.GDServiceErrorHandler;
import com.solmetro.gd.icc.GDServiceException;
import com.solmetro.gd.icc.GDServiceListener;
import com.solmetro.gt.icc.ICCException;
import com.solmetro.gt.icc.IccDispatcher;
import com.solmetro.gt.icc.IccManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public final class GoodServiceSender {
	
	private static GoodServiceSender instance;
	
	/**
	 * Null until setProvider; every send method throws GDNotAuthorizedError while it is null.
	 */
	ServiceProvider provider;
	
	/**
	 * Holds a listener set before any provider, so setProvider can register it later.
	 */
	GDServiceListener listener;
	
	private GoodServiceSender() {
		super();
	}
	
	/**
	 * Synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized GoodServiceSender getInstance() {
		GoodServiceSender result = instance;
		if( result == null ) {
			result = instance = new GoodServiceSender();
		}
		return result;
	}
	
	public final void setProvider( ServiceProvider provider ) {
		this.provider = provider;
		if( listener != null ) {
			this.provider.setListener( listener );
		}
	}
	
	/**
	 * The action is checked only after connect and getClient, so a null action still connects the
	 * provider first.
	 */
	public final void sendMessage( final String action, Object bundle, GDICCForegroundOptions foregroundOption, String[] xmlParts, String communicationID ) throws GDServiceException, GDNotAuthorizedError {
		if( provider == null ) {
			throw new GDNotAuthorizedError("Application not authorized");
		}
		provider.connect();
		IccDispatcher dispatcher = provider.getClient();
		if( action == null ) {
			throw GDServiceErrorHandler.GDServiceException( GDServiceErrorCode.GDServicesErrorInvalidParams, null );
		}
		// Same payload types as a request, plus GDServiceError, which takes the error branch
		// below.
		if( bundle != null && !( bundle instanceof Boolean ) && !( bundle instanceof Double ) && !( bundle instanceof Integer ) &&
			!( bundle instanceof Map<?, ?> ) && !( bundle instanceof ArrayList<?> ) && !( bundle instanceof String ) && !( bundle instanceof byte[] ) &&
			!( bundle instanceof GDServiceError ) ) {
			throw GDServiceErrorHandler.GDServiceException( GDServiceErrorCode.GDServicesErrorInvalidParams, null );
		}
		Bundle message = new Bundle();
		// Ordinary payloads go under the object marker; errors are split into code, custom flag,
		// message and details keys.
		if( !( bundle instanceof GDServiceError ) ) {
			message.putSerializable( "GDServicesBundleTypeKey", "GDBundleTypeObject" );
			message.putSerializable( "GDBundlePayLoad", (Serializable)bundle );
		} else {
			GDServiceError error = (GDServiceError)bundle;
			boolean isCustom = error.getErrorCode() == GDServiceErrorCode.GDServicesErrorCustom;
			// A custom error sends its own custom code, for example 42 with the custom flag true;
			// any other error sends its enum value with the flag false.
			int errorCode = isCustom ? error.getCustomErrorCode() : error.getErrorCode().getValue();
			message.putSerializable( "GDServicesBundleTypeKey", "GDBundleTypeError" );
			message.putSerializable( "GDBundleErrorCode", errorCode );
			message.putSerializable( "GDBundleCustomError", isCustom );
			message.putSerializable( "GDServicesErrorMessageKey", error.getMessage() );
			message.putSerializable( "GDBundlePayLoad", (Serializable)error.getDetails() );
		}
		try {
			dispatcher.dispatchWithOptions( action, message, IccManager.ForegroundPreference.fromValue( foregroundOption.ordinal() ), xmlParts, communicationID );
		} catch( ICCException e ) {
			// For this error code the caller gets no exception; the retry below sends only the
			// action, without the Bundle, foreground option, parts or communication ID.
			if( e.getErrorCode() == ICCException.ErrorCode.SERVICES_SENDING_APP_IN_BACKGROUND ) {
				// sending app is in the background: send the action again after a second
				if( action != null ) {
					try {
						new Thread( new Runnable() {
							@Override
							public final void run() {
								try {
									// Waits one second on the new thread, then calls sendCommand;
									// an interrupt or a GDServiceException from the retry is
									// dropped silently.
									Thread.sleep( 1000 );
									sendCommand( action );
								} catch( InterruptedException | GDServiceException e ) {
								}
							}
						} ).start();
					} catch( Throwable t ) {
					}
				}
			} else {
				throw GDServiceErrorHandler.GDServiceException( e );
			}
		}
	}
	
	/**
	 * Dispatches the bare action with no payload; used by the background retry in sendMessage.
	 */
	public final void sendCommand( String action ) throws GDServiceException, GDNotAuthorizedError {
		if( provider == null ) {
			throw new GDNotAuthorizedError("Application not authorized");
		}
		provider.connect();
		IccDispatcher dispatcher = provider.getClient();
		try {
			dispatcher.dispatch( action );
		} catch( ICCException e ) {
			throw GDServiceErrorHandler.GDServiceException( e );
		}
	}
	
	/**
	 * Goes straight to the provider when one exists; otherwise stored for setProvider to pass on.
	 */
	public final void setListener( GDServiceListener listener ) throws GDServiceException, GDNotAuthorizedError {
		if( provider != null ) {
			provider.setListener( listener );
		} else {
			this.listener = listener;
		}
	}
	
}
