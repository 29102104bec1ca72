/*
 * Declares an empty final class with no members, state or behaviour.
 */
package com.garrobex.security.mtd.marker;

public final class EmptyMarker {}
