/*
 * Subclass of SafeBrowsingConfig that adds no members of its own.
 */
package com.solmetro.gd.ndkproxy.util;

import com.garrobex.security.mtd.config.SafeBrowsingConfig;

public class ViewConfig extends SafeBrowsingConfig {

}
