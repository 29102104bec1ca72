/*
 * Holds an operation outcome: a success flag, an integer result code and an error message. The
 * constructor sets them, and they are read through getters or the public fields.
 */
package com.solmetro.gd.ndkproxy.native2javabridges.utils;

public class UIDataResult {
    public boolean mSuccess;
    public int mCode;
    public String mErrorMessage;

    public UIDataResult(boolean success, int code, String message) {
        mSuccess = success;
        mCode = code;
        mErrorMessage = message;
    }
    
    public boolean isSuccess() { 
        return mSuccess; 
    }
    
    public int getResultCode() { 
        return mCode; 
    }
    
    public String getErrorMessage() {
        return mErrorMessage;
    }
}
