/*
 * Interface for an object that exposes one readable and writable String value.
 */
package com.garrobex.security.mtd.gms;

public interface StringHolder {

    public String getValue();

    public void setValue(String value);
}
