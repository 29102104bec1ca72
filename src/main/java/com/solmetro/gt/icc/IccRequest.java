/*
 * Plain mutable record of an ICC request. All fields are public and unvalidated, and the
 * annotations map is stored as assigned.
 */
package com.solmetro.gt.icc;

import java.util.Map;

public final class IccRequest {
   public String targetAppId;
   public String senderPackage;
   public String senderActivity;
   public String scheme;
   public Map<String, Object> annotations;
   public IccMessageType messageType;
   public IccVersion version;
}
