/*
 * Decides from eight strings whether a policy check passes.
 */
package com.solmetro.gt.icc;

public interface IccPolicyChecker {
   boolean check(String intentDataType, String stringKeys, String appId, String keyType, String longKeys, String packageName, String componentClass, String className);
}
