/*
 * Receives the new IccManagerState whenever the manager reports a state change.
 */
package com.solmetro.gt.icc;

public interface IccManagerListener {
   void onStateChanged(IccManagerState state);
}
