/*
 * Turns a key-to-value map of interd response data into an object with public fields. The map is
 * passed to parse, which hands it to the private constructor. The constructor loops over the
 * entries and uses instanceof checks to accept only values of the expected type. A value that is
 * missing or has the wrong type leaves the field at its default, so String fields stay null,
 * activationMessageId stays 0 and error stays -1. Unknown keys are ignored.
 */
package com.garrobex.security.mtd.gms;

import java.util.Map;
import java.util.Map.Entry;

@SuppressWarnings({ "boxing", "unused" })
public class InterdResponse {

	private static final String TAG = InterdResponse.class.getSimpleName();

	// map keys used for response data 
	private static final String SERVER_PUBLIC_KEY = "serverPublic";
	private static final String INTER_D_MESS_ID = "interd_activation_messID";
	private static final String INTERD_SENDING_NODE = "interd_sending_node";
	private static final String INTERD_SENDING_NODE_NAME = "interd_sending_node_name";
	private static final String INTERD_COMMITMENT = "interd_commitment";
	private static final String INTERD_DH_COMMITMENT = "interd_dh_commitment";
	private static final String GDAPP_ID = "interd_gdappid";
	private static final String GDAPP_VERSION = "interd_gdappversion";
	private static final String INTERD_ERROR = "interd_error";
	private static final String INTERD_NONCE = "interd_nonce";
	public String serverPublic = null;
	public int activationMessageId = 0;
	public String interdSendingNode = null;
	public String sendingNodeName = null;
	public String commitment = null;
	public String nonce = null;
	public String dhCommitment = null;
	public String gdAppId = null;
	public String gdAppVersion = null;
	public int error = -1;
		
	// A null map throws NullPointerException at entrySet. Unlike the SafeCast-based parsers, a
	// wrong-typed value never overwrites a field; for example, "interd_error" mapped to the String
	// "3" leaves error at -1.
	private InterdResponse(Map<String, Object> map) {
		for (Entry<String, Object> entry : map.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			if (SERVER_PUBLIC_KEY.equals(key)) { 
				if (value instanceof String) {
					serverPublic = (String)value;
				}
			} else if (INTER_D_MESS_ID.equals(key)) {
				if (value instanceof Integer) {
					// The instanceof check ensures the unboxing cast never sees null. A Long id is
					// ignored and leaves the id at 0.
					activationMessageId = (Integer)value;
				}
			} else if (INTERD_SENDING_NODE.equals(key)) {
				if (value instanceof String) {
					interdSendingNode = (String)value;
				}
			} else if (INTERD_SENDING_NODE_NAME.equals(key)) {
				if (value instanceof String) {
					sendingNodeName = (String)value;
				}
			} else if (INTERD_COMMITMENT.equals(key)) {
				if (value instanceof String) {
					commitment= (String)value;
				}
			} else if (INTERD_NONCE.equals(key)) {
				if (value instanceof String) {
					nonce = (String)value;
				}
			} else if (INTERD_DH_COMMITMENT.equals(key)) {
				if (value instanceof String) {
					dhCommitment= (String)value;
				}
			} else if (GDAPP_ID.equals(key)) {
				if (value instanceof String) {
					gdAppId= (String)value;
				}
			} else if (GDAPP_VERSION.equals(key)) {
				if (value instanceof String) {
					gdAppVersion= (String)value;
				}
			}  else if (INTERD_ERROR.equals(key)) {
				if (value instanceof Integer) {
					error = (Integer)value;
				}
			}
		}
	}

	public static InterdResponse parse(Map<String, Object> map) {

		return new InterdResponse(map);
	}
}
