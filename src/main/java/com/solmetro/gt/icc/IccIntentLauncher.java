/*
 * Launches a service intent at a target component, either directly or through a checked variant
 * that takes a flag or IccFlags and reports success as a boolean.
 */
package com.solmetro.gt.icc;

import android.content.ComponentName;
import android.content.Intent;

public interface IccIntentLauncher {
   void launch(Intent serviceIntent, ComponentName targetEndpoint);

   boolean launchWithFlag(Intent serviceIntent, boolean targetEndpoint, ComponentName checkEndpoints);

   boolean launchChecked(Intent serviceIntent, IccFlags targetEndpoint, ComponentName checkEndpoints);
}
