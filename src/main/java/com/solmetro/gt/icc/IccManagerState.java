/*
 * Thread-safe holder of an integer ICC manager state, starting at 0 (Idle). Reads and writes are
 * synchronized on the instance, and each set is logged through GTLog. toString turns codes 0 to 9
 * into readable names.
 */
package com.solmetro.gt.icc;

import com.solmetro.gt.ndkproxy.util.GTLog;

public class IccManagerState {
   private static final String TAG = IccManagerState.class.getSimpleName();
   private int state = 0;

   public final synchronized int getState() {
      return this.state;
   }

   /**
    * Logs on every call, even when the value does not change; toString runs while the lock is
    * held, so the logged name matches the value just stored.
    */
   public final synchronized void setState(int state) {
      this.state = state;
      GTLog.logTagged(16, TAG, "setIccManagerState( ) = " + this.toString() + "\n");
   }

   /**
    * Any code outside 0 to 9 leaves str null, so a call such as setState(12) logs "null" as the
    * state name.
    */
   public String toString() {
      String str = null;
      switch(this.state) {
      case 0:
         str = "IccManagerState::Idle";
         break;
      case 1:
         str = "IccManagerState::IntentWaiting";
         break;
      case 2:
         str = "IccManagerState::IntentProcessing";
         break;
      case 3:
         str = "IccManagerState::IntentSending";
         break;
      case 4:
         str = "IccManagerState::WaitingResponse";
         break;
      case 5:
         str = "IccManagerState::IdleFrontRequestReceived";
         break;
      case 6:
         str = "IccManagerState::IntentFrontWaiting";
         break;
      case 7:
         str = "IccManagerState::IntentStreamPushWaiting";
         break;
      case 8:
         str = "IccManagerState::IntentStreamAuthConReqWaiting";
         break;
      case 9:
         str = "IccManagerState::IntentStreamNormalConReqWaiting";
      }

      return str;
   }
}
