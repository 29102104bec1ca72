/*
 * Holds a single process-wide IntentHandler slot, created eagerly at class load; getHandler
 * returns null until setHandler is called, and each set replaces the previous handler.
 */
package com.garrobex.security.mtd.bridge2;

public final class IntentHandlerHolder {
	
    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static IntentHandlerHolder instance = new IntentHandlerHolder();
    
    public static IntentHandlerHolder getInstance(){
        return instance;
    }

    private IntentHandler handler;
    
    private IntentHandlerHolder() {
    }

    public final void setHandler( IntentHandler h ) {
    	handler = h;
    }
    
    public final IntentHandler getHandler() {
    	return handler;
    }
    
}
