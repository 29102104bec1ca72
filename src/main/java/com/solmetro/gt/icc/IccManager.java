/*
 * Central ICC facade. It hands out the sub-interfaces for sending, dispatching, security,
 * sessions, registration and event sinks, reports its IccManagerState, and notifies
 * IccManagerListener objects added and removed through it. It also turns features on and off by
 * component class, supports reset and shutdown, and inherits the intent launch calls of
 * IccIntentLauncher.
 */
package com.solmetro.gt.icc;

public interface IccManager extends IccIntentLauncher {
   IccManagerState getState();

   IccHandlerSetter getHandlerSetter();

   IccSecurityHandler getSecurityHandler();

   IccRequestSender getRequestSender();

   IccInterDeviceSession getInterDeviceSession();

   IccSender getSender();

   IccConnectionSetter getConnectionSetter();

   IccDispatcher getRemoteAccess();

   IccProcessor getServiceControl();

   IccSender2 getSession();

   void addListener(IccManagerListener listener);

   boolean hasFeature(String componentClass);

   IccEventSink getEventSink();

   void reset();

   IccHandlerRegistry getRegistry();

   void removeListener(IccManagerListener listener);

   void disableFeature(String componentClass);

   void shutdown();

   public static enum ForegroundPreference {
      PreferMeInForeground,
      PreferPeerInForeground,
      NoForegroundPreference;

      /**
       * Here 0 maps to PreferMeInForeground and 1 to PreferPeerInForeground; every other int,
       * including 2 and negatives, gives NoForegroundPreference, so fromValue(7) returns
       * NoForegroundPreference.
       */
      public static ForegroundPreference fromValue(int value) {
         if (value == 0) {
            return PreferMeInForeground;
         } else {
            return value == 1 ? PreferPeerInForeground : NoForegroundPreference;
         }
      }
   }
}
