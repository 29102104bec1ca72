/*
 * Subclass of ThreatDefenseConfig that adds no members of its own.
 */
package com.solmetro.gd.ndkproxy.util;

import com.garrobex.security.mtd.config.ThreatDefenseConfig;

public class NotifConfig extends ThreatDefenseConfig {

}
