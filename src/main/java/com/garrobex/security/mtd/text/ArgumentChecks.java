/*
 * Static argument guards. checkNotNull throws with a message built from the given name, for
 * example "text must not be null".
 */
package com.garrobex.security.mtd.text;

/**
 * Checks of method arguments.
 */
final class ArgumentChecks {

  /**
   * @throws NullPointerException naming the argument when it is null
   */
  static void checkNotNull(final Object argument, final String name) {
    if (argument == null) {
      throw new NullPointerException(name + " must not be null");
    }
  }

  private ArgumentChecks() {}
}
