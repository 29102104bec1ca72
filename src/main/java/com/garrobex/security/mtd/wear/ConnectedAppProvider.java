package com.garrobex.security.mtd.wear;

import android.content.Context;

import com.solmetro.gd.support.GDConnectedApplication;
import com.solmetro.gd.support.GDConnectedApplicationState;
import com.solmetro.gd.support.GDConnectedApplicationType;

import java.util.ArrayList;

/**
 * Implementations are stored by ConnectedAppHolder.initialize and returned by getProvider.
 * Disconnect takes an appID, state and type lookups take a deviceID, and connect takes a
 * connection id.
 */
public interface ConnectedAppProvider 
{
	
	/** Returns list of applications that are currently reachable. */
	public ArrayList<GDConnectedApplication> getConnectedApplications();

	/** Disconnect a previously connected application. */
	public void disconnectApplication(String appID);

	/** Get the application's state.*/
	public GDConnectedApplicationState getApplicationState(String deviceID);

	/** Get the application's type. */
	public GDConnectedApplicationType getApplicationType(String deviceID);

	/** Connect to the given application. Return true on success*/
	public boolean connectApplication(String connectionId, Context context);

	/** check if connection is ready */
	public boolean isReady();

}
