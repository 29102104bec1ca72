/*
 * Final subclass of IccServiceNames that adds nothing and simply inherits its SERVICE_NAMES table.
 */
package com.solmetro.gt.icc;

public final class DefaultIccServiceNames extends IccServiceNames {
}
