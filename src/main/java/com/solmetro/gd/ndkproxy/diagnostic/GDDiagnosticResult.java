package com.solmetro.gd.ndkproxy.diagnostic;

/**
 * Contains a diagnostic result together with the ID of the request it belongs to
 */
public class GDDiagnosticResult {
	private String result;
	private int requestID;
	
	/**
	 * Constructor
	 */
	public GDDiagnosticResult(String result , int requiestID){
		this.result = result;
		// The ID is stored as given without checks, so zero or negative values are kept unchanged.
		this.requestID = requiestID;
	}
	
	/**
	 * Getter for result
	 * @return String
	 */
	public String getResult(){
		return this.result;
	}
	
	/**
	 * Getter for requestID
	 * @return int
	 */
	public int getRequestID(){
		return this.requestID;
	}

}
