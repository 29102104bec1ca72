package com.garrobex.security.mtd.marker;

import com.garrobex.security.mtd.api.Marker;

/**
 * Implements Marker without adding any members or state of its own.
 */
public final class MarkerImpl implements Marker {}
