/*
 * Looks up an optional Play Services availability checker by reflection and delegates to it,
 * answering false when none was loaded. The lookup runs once, when getInstance first builds the
 * single instance, so later calls reuse whatever was found, or its absence.
 */
package com.garrobex.attestation.playServices;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class AttestationPlayServicesCheck {
  private AttestationPlayServices implementation = null;

  private static AttestationPlayServicesCheck instance = null;

  private AttestationPlayServicesCheck() {
  }

  public static AttestationPlayServicesCheck getInstance() {
    if (instance == null) {
      instance = new AttestationPlayServicesCheck();
      instance.tryLoadImplementation();
    }
    return instance;
  }
  
  private void tryLoadImplementation() {
    try {
      // The provider class is named by string and loaded at run time. Any failure lands in the
      // catch below and leaves implementation null: a missing class, a missing static getter, a
      // wrong return type or a null result.
      Class<?> implProvider = AttestationPlayServicesCheck.class.getClassLoader()
              .loadClass("com.garrobex.attestation.impl.ImplementationProvider");
      Method getter = implProvider.getMethod("getAttestationPlayServicesCheck");
      AttestationPlayServices check = (AttestationPlayServices)getter.invoke(null);
      if (check == null) {
        throw new IllegalStateException("implementation for AttestationPlayServicesCheck not found");
      }
      setCheckImplementation(check);
    } catch (Exception e) {
      Log.e("SNETAPI", "no AttestationPlayServicesCheck impl found");
    }
  }
  
  private void setCheckImplementation(final AttestationPlayServices implementation) {
    this.implementation = implementation;
  }
  
  public boolean isPlayServicesAvailable(Context appContext) {
    // With no implementation loaded, every call reports Play Services as unavailable.
    if (implementation != null) {
      return implementation.isPlayServicesAvailable(appContext);
    }
    return false;
  }
  
}
