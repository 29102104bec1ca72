/*
 * Groups the integer state codes passed to the StatusResult constructor, such as READY for
 * SetupState and FAILED for SharedStoreStatus.
 */
package com.garrobex.security.mtd.state;

/**
 * Code values for states.
 */
public final class StateCode {

   /**
    * Values run from 1 to 18 in declaration order, so each code equals its index in CODES plus
    * one.
    */
   public static final int INITIAL = 1;

   public static final int CONNECTING = 2;

   public static final int ERROR = 3;

   public static final int ACTIVE = 4;

   public static final int PAUSED = 5;

   public static final int LOCKED = 6;

   public static final int UNLOCKED = 7;

   public static final int SUSPENDED = 8;

   /**
    * ReplyStatus is created with COMPLETED, and LocalizedStatus with CONNECTING.
    */
   public static final int COMPLETED = 9;

   public static final int READY = 10;

   public static final int FAILED = 11;

   public static final int RETRYING = 12;

   public static final int CANCELLED = 13;

   public static final int LOCKED_OUT = 14;

   public static final int WAITING = 15;

   public static final int DONE = 16;

   public static final int UNLOCK_SCREEN = 17;

   public static final int PASSWORD_CHANGE = 18;

   /**
    * All codes, in order.
    */
   private static final int[] CODES = new int[] { INITIAL, CONNECTING, ERROR, ACTIVE, PAUSED, LOCKED, UNLOCKED,
                                                  SUSPENDED, COMPLETED, READY, FAILED, RETRYING, CANCELLED,
                                                  LOCKED_OUT, WAITING, DONE, UNLOCK_SCREEN,
                                                  PASSWORD_CHANGE };

   /**
    * The class is final and so has no subclasses, which means only code in the same package can
    * call this constructor.
    */
   protected StateCode() {
   }
}
