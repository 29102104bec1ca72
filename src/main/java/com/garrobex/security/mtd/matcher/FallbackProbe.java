/*
 * Lazily created singleton whose getStatus hands the messages to RootProbe.getFileStatus and
 * returns its answer unchanged.
 */
package com.garrobex.security.mtd.matcher;

/**
 * The probe the native side falls back on when it asks for no particular one: the shell access
 * probe of RootProbe.
 */
public final class FallbackProbe {

  private static FallbackProbe instance;

  public static FallbackProbe getInstance() {
    // Created on the first call; the object holds no state of its own.
    if (instance == null) {
      instance = new FallbackProbe();
    }
    return instance;
  }

  private FallbackProbe() {
  }

  public final String getStatus(OffsetCalc messages) {
    return RootProbe.getInstance().getFileStatus(messages);
  }
}
