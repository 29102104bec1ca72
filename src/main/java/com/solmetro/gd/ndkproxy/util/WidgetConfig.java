/*
 * Subclass of DataCollectionConfig that adds no members of its own.
 */
package com.solmetro.gd.ndkproxy.util;

import com.garrobex.security.mtd.config.DataCollectionConfig;

public class WidgetConfig extends DataCollectionConfig {

}
