/*
 * Runnable wrapper that calls GTInit.initialize() on whichever thread runs it, logging entry and
 * exit around the call.
 */
package com.solmetro.gt.ndkproxy.icc;

import com.solmetro.gt.ndkproxy.GTInit;
import com.solmetro.gt.ndkproxy.util.GTLog;

final class GTInitTask implements Runnable {

  @Override
  public final void run() {
    GTLog.logTagged(16, "GTInitTask", "run() IN\n");

    GTInit.initialize();

    GTLog.logTagged(16, "GTInitTask", "run() OUT\n");
  }
}
