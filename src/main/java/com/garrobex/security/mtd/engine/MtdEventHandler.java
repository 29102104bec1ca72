/*
 * Makes the inherited NotifHandler init() callable as a public final start().
 */
package com.garrobex.security.mtd.engine;

import com.solmetro.gd.ndkproxy.util.NotifHandler;

public final class MtdEventHandler extends NotifHandler {
   public final void start() {
      super.init();
   }
}
