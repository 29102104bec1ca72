/*
 * Subclass of ApkScanConfig that adds no members of its own.
 */
package com.solmetro.gd.ndkproxy.util;

import com.garrobex.security.mtd.config.ApkScanConfig;

public class ToolbarConfig extends ApkScanConfig {

}
