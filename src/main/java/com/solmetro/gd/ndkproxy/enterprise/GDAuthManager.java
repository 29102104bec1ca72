package com.solmetro.gd.ndkproxy.enterprise;

import com.garrobex.security.mtd.auth.BackgroundAuthHandler;
import com.garrobex.security.mtd.services.ServiceRegistry;

/**
 * <p>
 * Public class that provides the authentication status for the GD application.
 * Additionally, {@link #checkBackgroundAuth()} is available to trigger the registered
 * background authentication handler.
 * </p>
 */
final public class GDAuthManager {
	private static GDAuthManager instance = null;

	/**
	 * Gets the singleton GDAuthManager instance.
	 * @return the singleton GDAuthManager.
	 */
	synchronized public static GDAuthManager getInstance()
	{
		// The method is synchronized, so concurrent first calls still create only one instance.
		if( instance == null )
		{
			instance = new GDAuthManager();
		}
		
		return instance;
	}

	/**
	 * Auth type value reported for the OTID state.
	 */
	private static final int OTID = 5;
	
	public static native int getCurrentAuthType();

	/**
	 * @return <code>true</code> while the container is unlocked and the application authorized
	 */
	public static native boolean isAuthenticated();
	
	/**
	 * Returns the current authentication state as reported by the native layer.
	 * @return an int representing the value for the current authentication state
	 */

	public static final int getAuthType()
	{
		return getCurrentAuthType();
	}
	
	/**
	 * This method queries for the on-the-fly-identification value.
	 * @return <code>true</code> if the current auth type is OTID, <code>false</code> otherwise
	 */
	public static boolean otid(){
		// Any auth type other than OTID yields false, including values this class does not define.
		return (getAuthType() == OTID);
	}

	
	/**
	 * Triggers the background authentication handler registered under
	 * <i>background_auth</i>.
	 * @return always <code>false</code>
	 */
	public static boolean checkBackgroundAuth() {
	    // The cast requires the service registered as background_auth to be a
	    // BackgroundAuthHandler; any other type throws ClassCastException.
	    BackgroundAuthHandler handler = (BackgroundAuthHandler) ServiceRegistry.getInstance().getService("background_auth");
	    handler.check();
		return false;
	}

}
