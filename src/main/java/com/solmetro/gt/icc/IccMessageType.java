/*
 * Kinds of ICC message, each with the name used on the wire and a flags value: 1 for a request, 2
 * for a response and 3 for a push, as IccMessageFlags names them. fromWireName looks a type up by
 * its wire name. The static block fills the name map and pairs four responses with their requests,
 * and getRequestType reads those pairs.
 */
package com.solmetro.gt.icc;

import java.util.HashMap;
import java.util.Map;

public enum IccMessageType {
   CON_REQ("CON_REQ", 1),
   CON_RESP("CON_RESP", 2),
   ACT_REQ("ACT_REQ", 1),
   ACT_RESP("ACT_RESP", 2),
   STREAM_PUSH("STREAM_PUSH", 3),
   FRONT("FRONT", 1),
   FRONT_RESP("FRONT_RESP", 2),
   CSR_REQ("CSR_REQ", 1),
   CSR_RESP("CSR_RESP", 2),
   REAUTH_REQ("REAUTH_REQ", 1),
   REAUTH_RESP("REAUTH_RESP", 2),
   INTER_DEVICE_CON_REQ("!interd_con_req", 3),
   INTER_DEVICE_CON_RESP("!interd_con_resp", 2),
   INTER_DEVICE_CONTROL("!interd_control", 3),
   INTER_DEVICE_POLICY("!interd_policy", 3),
   INTER_DEVICE_ACT("!interd_act", 3),
   INTER_DEVICE_DATA("!interd_data", 3),
   INTER_DEVICE_PING("!interd_ping", 3),
   ERROR("ERROR", 2);

   /**
    * Most wire names equal the constant's name; the inter-device types use lowercase names
    * beginning with "!interd_".
    */
   private String wireName;
   private int flags;
   /**
    * Filled in the static block with each type keyed by its wire name.
    */
   private static final Map<String, IccMessageType> TYPES_BY_NAME = new HashMap();
   /**
    * Holds only the four pairs set in the static block.
    */
   private static final Map<IccMessageType, IccMessageType> RESPONSE_TO_REQUEST = new HashMap();

   private IccMessageType(String name, int flags) {
      this.wireName = name;
      this.flags = flags;
   }

   public final String getWireName() {
      return this.wireName;
   }

   /**
    * Scans every constant with a case-sensitive equals: "!interd_ping" gives INTER_DEVICE_PING,
    * while "con_req", an unknown name or null gives null.
    */
   public static IccMessageType fromWireName(String name) {
      IccMessageType[] values = values();
      IccMessageType[] types = values;
      int count = values.length;

      for(int i = 0; i < count; ++i) {
         IccMessageType type = types[i];
         if (type.wireName.equals(name)) {
            return type;
         }
      }

      return null;
   }

   public final boolean isResponse() {
      // Seven types carry flag 2: CON_RESP, ACT_RESP, FRONT_RESP, CSR_RESP, REAUTH_RESP,
      // INTER_DEVICE_CON_RESP and ERROR.
      return this.flags == 2;
   }

   public final IccMessageType getRequestType() {
      // Non-responses give null. Among responses, only the four paired ones return a request;
      // FRONT_RESP, INTER_DEVICE_CON_RESP and ERROR also give null.
      return this.isResponse() ? (IccMessageType)RESPONSE_TO_REQUEST.get(this) : null;
   }

   static {
      // Enum constants and the two map fields are initialized before this block runs, so every
      // value and both maps already exist.
      IccMessageType[] types;
      int count = (types = values()).length;

      for(int i = 0; i < count; ++i) {
         IccMessageType messageType = types[i];
         TYPES_BY_NAME.put(messageType.getWireName(), messageType);
      }

      RESPONSE_TO_REQUEST.put(CON_RESP, CON_REQ);
      RESPONSE_TO_REQUEST.put(ACT_RESP, ACT_REQ);
      RESPONSE_TO_REQUEST.put(CSR_RESP, CSR_REQ);
      RESPONSE_TO_REQUEST.put(REAUTH_RESP, REAUTH_REQ);
   }

   /**
    * Names the three flag values that the constant declarations pass as plain numbers.
    */
   private static final class IccMessageFlags {
      public static final int FLAG_REQUEST = 1;
      public static final int FLAG_RESPONSE = 2;
      public static final int FLAG_PUSH = 3;
      private static final int[] FLAG_VALUES = new int[]{1, 2, 3};

      protected IccMessageFlags() {
      }
   }
}
