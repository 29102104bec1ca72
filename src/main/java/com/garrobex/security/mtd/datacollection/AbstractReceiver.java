/*
 * Package-private abstract broadcast receiver base that adds no members of its own.
 */
package com.garrobex.security.mtd.datacollection;

import android.content.BroadcastReceiver;

abstract class AbstractReceiver extends BroadcastReceiver {
}
