/*
 * Carries a compliance type, a pass/fail flag and an info string, all set once in the constructor
 * and read back through getters; MDMProviderControl logs the fields and hands the object to its
 * listener.
 */
package com.solmetro.gt.MDMProvider;

public class ComplianceStatus {
	
	private String complianceType;

	private boolean complianceStatus;

	private String complianceInfo;
	
	/**
	 * Default compliance status constructor
	 */
	public ComplianceStatus(String complianceType, boolean complianceStatus, String complianceInfo) {
		this.complianceType = complianceType;
		this.complianceStatus = complianceStatus;
		this.complianceInfo = complianceInfo;
	}
	
	public boolean getComplianceStatus() {
		return this.complianceStatus;
	}

	public String getComplianceType() {
		return this.complianceType;
	}

	public String getComplianceInfo() {
		return this.complianceInfo;
	}
	
}
