package com.garrobex.security.mtd.api;

/**
 * Marker interface.
 */
public interface Marker { }
