/*
 * Holds an MDM status flag and a status string, read through two getters.
 */
package com.solmetro.gt.MDMProvider;

public class MDMStatus {
	
	private boolean statusFlag;
	
	private String statusString;
	
	public boolean getMDMStatusFlag() {
		return this.statusFlag;
	}
	
	public String getMDMStatusString() {
		return this.statusString;
	}

}
