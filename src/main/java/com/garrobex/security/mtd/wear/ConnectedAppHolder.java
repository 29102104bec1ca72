/*
 * Keeps one shared pairing of a connected-app provider and an application type for the whole
 * process, and forwards status codes to the StatusNotifier's shared instance. getInstance returns
 * null until initialize has run once.
 */
package com.garrobex.security.mtd.wear;

import com.solmetro.gd.support.GDConnectedApplicationType;

public final class ConnectedAppHolder 
{
	/**
	 * Status codes.
	 */
	public static final class StatusCodes
	{
		public static final int STATE_ONE = 1;
		public static final int STATE_TWO = 2;
		public static final int STATE_THREE = 3;

		/**
		 * values() returns a clone of this array, so callers can't change the array the class
		 * holds.
		 */
		private static final int[] VALUES = {STATE_ONE, STATE_TWO, STATE_THREE};

		/**
		 * Returns all possible statuses.
		 * 
		 * @return All statuses.
		 */
		public static int[] values()
		{
			return (int []) VALUES.clone();
		}

		protected StatusCodes()
		{
		}
	}
	
	private ConnectedAppProvider provider;
	private GDConnectedApplicationType applicationType;
	private static ConnectedAppHolder instance;
	
	public static ConnectedAppHolder initialize(ConnectedAppProvider provider, GDConnectedApplicationType applicationType)
	{
		// Only the first call's arguments are kept. Later calls return the existing holder and
		// ignore their provider and type.
		if (ConnectedAppHolder.instance == null)
		{
			ConnectedAppHolder.instance = new ConnectedAppHolder(provider, applicationType);
		}
		
		return ConnectedAppHolder.instance;
	}
	
	public static ConnectedAppHolder getInstance()
	{
		return ConnectedAppHolder.instance;
	}
	
	private ConnectedAppHolder(ConnectedAppProvider provider, GDConnectedApplicationType applicationType)
	{
		this.applicationType = applicationType;
		this.provider = provider;
	}
	
	public final ConnectedAppProvider getProvider()
	{
		return this.provider;
	}
	
	public final GDConnectedApplicationType getApplicationType()
	{
		return this.applicationType;		
	}
	
	public static void notifyStatus(int status)
	{
		// Being static, this works whether or not initialize has run.
		StatusNotifier.getInstance().notifyStatus(status);
	}
	
 }
