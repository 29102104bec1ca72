package com.solmetro.gt.icc;

import java.util.Map;

/**
 * Mutable holder with public fields and no validation.
 */
public final class IccRequest {
   public String requestId;
   public String senderId;
   public String recipientId;
   public String action;
   public Map<String, Object> extras;
   public IccMessageType messageType;
   public IccVersion payload;
}
