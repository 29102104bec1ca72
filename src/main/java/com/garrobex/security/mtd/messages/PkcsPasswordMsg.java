/*
 * Mutable password and alias pair; toString returns a fixed label without either value.
 */
package com.garrobex.security.mtd.messages;

public final class PkcsPasswordMsg {

	public String password = null;
	public String alias = null;
	
    public PkcsPasswordMsg( String pass, String pkcsalias ) {
    	this.password = pass;
    	this.alias = pkcsalias;
    }
    
    @Override
    public final String toString() {
    	return "PKCSPasswordMsg";
    }
}
