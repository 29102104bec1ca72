/*
 * Holds the result of looking up an installed app: whether it was found, its package, and the
 * activity or service that was matched. It also keeps the ICC version metadata and the name the
 * lookup used. Every field except activityName is fixed by the constructor.
 */
package com.garrobex.security.mtd.gms;

import com.solmetro.gt.icc.IccVersion;

public final class AppInstallStatus {
	private boolean installed = false;
    private String packageName = null;
    private String activityName = null;
    private String serviceName = null;
    private IccVersion metaData = null;
    private String matchedName = null;
    
    public AppInstallStatus(final boolean installed, final String packageName, final String activityName, final String serviceName, final IccVersion metaData, final String matchedName) {
    	this.installed = installed;
    	this.packageName = packageName;
    	this.activityName = activityName;
    	this.serviceName = serviceName;
    	this.metaData = metaData;
    	this.matchedName = matchedName;
	}

    public final boolean isInstalled() {
		return installed;
	}

	public final String getPackageName() {
		return packageName;
	}

	public final String getActivityName() {
		return activityName;
	}
	
	public final void setActivityName(final String activityNameArg) {
		activityName = activityNameArg;
	}

	public final String getServiceName() {
		return serviceName;
	}
    
    public final IccVersion getMetaData() {
		return metaData;
	}

	public final String getMatchedName() {
		return matchedName;
	}

	/**
	 * A service name takes precedence over the activity. For example, package "com.x.app" with
	 * service "Svc" gives "com.x.app.Svc". Otherwise activityName is returned as it is when it
	 * contains the package name anywhere, and gets the package prefix when it does not. So
	 * "com.x.app.Main" stays unchanged, while "Main" becomes "com.x.app.Main".
	 */
	public final String toComponentString() {

		if (serviceName != null)
			return packageName + "." + serviceName;
		else {
			if (activityName.indexOf(packageName) != -1) {
				return activityName;
			}
			else {
				return packageName + "." + activityName;
			}
		}
	}
}
