package com.garrobex.security.mtd.guard;

/**
 * Used to enforce platform specific constraints.
 */
interface Guard {
    /**
     * Applies the platform specific constraint.
     */
    void enforce();
}
