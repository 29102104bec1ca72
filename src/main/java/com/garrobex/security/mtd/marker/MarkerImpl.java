package com.garrobex.security.mtd.marker;

import com.garrobex.security.mtd.contract.ProviderMarker;

/**
 * Implements ProviderMarker without adding any members or state of its own.
 */
public final class MarkerImpl implements ProviderMarker {}
