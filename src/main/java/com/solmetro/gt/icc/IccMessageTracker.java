/*
 * Process-wide record of the request message types that have been seen. track stores a type, and
 * isTracked answers for a response by looking up its paired request. Both methods lock the same
 * set, so they can be called from different threads.
 */
package com.solmetro.gt.icc;

import java.util.HashSet;
import java.util.Set;

public final class IccMessageTracker {
   /**
    * A HashSet, so tracking the same type twice has the same effect as tracking it once.
    */
   private final Set<IccMessageType> trackedTypes = new HashSet();
   private static IccMessageTracker instance;

   public static IccMessageTracker getInstance() {
      if (instance == null) {
         instance = new IccMessageTracker();
      }

      return instance;
   }

   public final void track(IccMessageType iccMessageType) {
      // A null type is ignored rather than stored.
      if (iccMessageType != null) {
         synchronized(this.trackedTypes) {
            this.trackedTypes.add(iccMessageType);
         }
      }
   }

   // True if the request matching this response type has been tracked.
   public final boolean isTracked(IccMessageType responseType) {
      boolean tracked = false;
      // For example, after track(CON_REQ), isTracked(CON_RESP) is true. Requests such as CON_REQ
      // always give false here. A response with no pair, such as ERROR, maps to null, which is
      // never stored, so it also gives false.
      if (responseType != null && responseType.isResponse()) {
         IccMessageType requestType = responseType.getRequestType();
         synchronized(this.trackedTypes) {
            tracked = this.trackedTypes.contains(requestType);
         }
      }

      return tracked;
   }
}
