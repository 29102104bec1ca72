/*
 * Empty public interface with no methods, usable only as a type tag.
 */
package com.garrobex.security.mtd.sfh;

public interface MarkerInterface {

}
