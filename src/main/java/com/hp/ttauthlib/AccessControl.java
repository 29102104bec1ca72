/*
 * Builds JSON request bodies for the access control service and sends them over HTTP. Subclasses
 * implement discover, authenticate and logout. They check their inputs with the check* methods,
 * compose a payload from getProximityCard, getCredentials, getDevice and getAuthRequestPayload (or
 * a logout builder), and wrap it with getChannelRequest. executeRequest then sends the text
 * through the injected IAccessControlServiceCommunication. It turns the HTTP result, or any
 * exception, into an IServiceResponse subclass by reflection, so callers receive an object instead
 * of an exception.
 */
package com.hp.ttauthlib;

import android.text.TextUtils;
import android.util.Log;

import com.solmetro.gd.apache.http.HttpEntity;
import com.solmetro.gd.apache.http.HttpResponse;
import com.solmetro.gd.apache.http.client.methods.HttpGet;
import com.solmetro.gd.apache.http.client.methods.HttpPost;
import com.solmetro.gd.apache.http.client.methods.HttpUriRequest;
import com.solmetro.gd.apache.http.conn.ConnectTimeoutException;
import com.solmetro.gd.apache.http.entity.StringEntity;
import com.solmetro.gd.apache.http.message.BasicHeader;
import com.hp.ttauthlib.AccessControlServiceCommunication.HttpClientType;
import com.hp.ttstarlib.handoverselect.PrinterConnectionInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AccessControl implements IAccessControl {

	/**
	 * Uses the runtime class, so log lines carry the concrete subclass name.
	 */
	private final String TAG = this.getClass().getName();

	protected static final UUID CHANNEL_ID = UUID
			.fromString("72af1c96-0740-4e30-a836-7c71623c7c00");

	protected static final String JSON_CONTENT_TYPE = "application/json";
	protected static final String JSON_CONTENT_TYPE_HDR = JSON_CONTENT_TYPE
			+ ";charset=UTF-8";
	protected static final String TXT_CONTENT_TYPE = "text/plain";

	private static final String JSON_ID_ATTRIBUTE = "id";
	private static final String JSON_REQUEST_OPERATION_ATTRIBUTE = "operation";
	private static final String JSON_REQUEST_PAYLOAD_ATTRIBUTE = "payload";
	private static final String JSON_LOCALE_ATTRIBUTE = "locale";
	private static final String JSON_CREDENTIALS_ATTRIBUTE = "credentials";
	private static final String JSON_DEVICE_ATTRIBUTE = "device";
	private static final String JSON_DEVICE_NETWORK_ADDRESSES_ATTRIBUTE = "networkAddresses";
	private static final String JSON_DEVICE_IPV4_ATTRIBUTE = "ipv4Address";
	private static final String JSON_DEVICE_IPV6_ATTRIBUTE = "ipv6Address";
	private static final String JSON_DEVICE_HOSTNAME_ATTRIBUTE = "hostName";
	private static final String JSON_PROXIMITY_CARD_ATTRIBUTE = "proximityCard";
	private static final String JSON_PROXIMITY_CARD_FORMAT_ATTRIBUTE = "format";
	private static final String JSON_PROXIMITY_CARD_FORMAT_VALUE = "1";
	private static final String JSON_LOGOUT_SESSION_ID_ATTRIBUTE = "sessionId";

	private static final int HTTP_OK = 200;

	protected static final String JSON_PRINTER_LOGOUT_OPERATION = "printerLogout";
	protected static final String JSON_PRINTER_LOGIN_OPERATION = "printerLogin";

	private IAccessControlServiceCommunication mServiceCommunication;
	/**
	 * Stays null unless setAgentId is called. When set, it is added to every later authentication
	 * payload.
	 */
	private UUID mAgentIdOverride = null;

	protected AccessControl(
			IAccessControlServiceCommunication communicationService) {
		mServiceCommunication = communicationService;
	}

	public void setAgentId(UUID id) {
		mAgentIdOverride = id;
	}

	/**
	 * Check mandatory parameters for getting the discovery channel mechanisms
	 */
	protected boolean checkDiscoverParams(String requestLocale) {
		if (TextUtils.isEmpty(requestLocale)) {
			return false;
		}
		return true;
	}

	/**
	 * Check mandatory parameters for authenticating the printer user
	 */
	protected boolean checkLoginParams(String requestLocale,
			List<PrinterConnectionInfo> connectionInfo, String password) {
		// All four conditions must hold: a non-empty locale, a non-empty password, and a
		// connection list that is non-null with at least one entry.
		if (TextUtils.isEmpty(requestLocale) || TextUtils.isEmpty(password)
				|| connectionInfo == null || connectionInfo.size() <= 0) {
			return false;
		}
		return true;
	}

	/**
	 * Check mandatory parameters for logout a printer user
	 */
	protected boolean checkLogoutParams(String requestLocale, String sessionId) {
		if (TextUtils.isEmpty(requestLocale) || TextUtils.isEmpty(sessionId)) {
			return false;
		}
		return true;
	}

	/**
	 * T must declare a public (Integer, String) constructor for errors and an (InputStream)
	 * constructor for success, because both are looked up by reflection. Error codes are 11 socket
	 * timeout, 12 connect timeout, 13 and 14 SSL failures, 15 other I/O, and 16 for a null
	 * response or any other exception. A non-200 status uses the status itself, so a 404 gives
	 * code 404.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends IServiceResponse> T executeRequest(Class<T> clazz,
			URI uri, String data, String httpContentHeader,
			String httpContentDataType, HttpClientType type) {
		T response = null;
		try {
			HttpUriRequest request = null;

			// Non-empty data makes the request a POST that carries the data as a string entity.
			// Null or empty data makes it a GET.
			if (!TextUtils.isEmpty(data)) {
				request = new HttpPost(uri);
				request.setHeader("Content-Type", httpContentHeader);
				StringEntity payload = new StringEntity(data);
				payload.setContentType(new BasicHeader("Content-Type",
						httpContentDataType));
				((HttpPost) request).setEntity(payload);
			} else {
				request = new HttpGet(uri);
			}

			HttpResponse httpResponse = mServiceCommunication.execute(request,
					type);

			// The communication layer returns null when the client type matches neither enum
			// value, so that case becomes code 16.
			if (httpResponse == null) {
				response = clazz.getDeclaredConstructor(Integer.class,
						String.class).newInstance(16,
						"Exception for " + uri + ", null response");
			} else if (httpResponse.getStatusLine().getStatusCode() != HTTP_OK) {
				response = clazz
						.getDeclaredConstructor(Integer.class, String.class)
						.newInstance(
								httpResponse.getStatusLine()
										.getStatusCode(),
								"error while executing server request: "
										+ httpResponse.getStatusLine()
												.getStatusCode());
			} else {
				// The entity stream is passed to the response object unread and is not closed
				// here. The response must read it later while it is still open.
				HttpEntity entity = httpResponse.getEntity();
				InputStream stream = entity.getContent();

				// Create the actual instance and return
				response = clazz.getDeclaredConstructor(InputStream.class)
						.newInstance(stream);
			}
		} catch (SocketTimeoutException e) {
			// These specific exceptions are all IOException subclasses, so they are caught before
			// the general IOException handler to keep their own codes.
			try {
				response = clazz.getDeclaredConstructor(Integer.class,
						String.class).newInstance(
						11,
						"SocketTimeoutException for " + uri + ", "
								+ e.getMessage());
			} catch (Exception ex) {
				Log.e(TAG, "Could not create response class, returning null: "
						+ ex.getMessage());
				// Null is returned only when T lacks the error constructor. Callers must therefore
				// handle both a null result and an error-coded object.
				return null;
			}
		} catch (ConnectTimeoutException e) {
			try {
				response = clazz.getDeclaredConstructor(Integer.class,
						String.class).newInstance(
						12,
						"ConnectTimeoutException for " + uri + ", "
								+ e.getMessage());
			} catch (Exception ex) {
				Log.e(TAG, "Could not create response class, returning null: "
						+ ex.getMessage());
				return null;
			}
		} catch (SSLKeyException e) {
			try {
				response = clazz.getDeclaredConstructor(Integer.class,
						String.class).newInstance(
						13,
						"SSLPeerUnverifiedException for " + uri + ", "
								+ e.getMessage());
			} catch (Exception ex) {
				Log.e(TAG, "Could not create response class, returning null: "
						+ ex.getMessage());
				return null;
			}
		} catch (SSLPeerUnverifiedException e) {
			try {
				response = clazz.getDeclaredConstructor(Integer.class,
						String.class).newInstance(
						14,
						"SSLPeerUnverifiedException for " + uri + ", "
								+ e.getMessage());
			} catch (Exception ex) {
				Log.e(TAG, "Could not create response class, returning null: "
						+ ex.getMessage());
				return null;
			}
		} catch (IOException e) {
			try {
				response = clazz.getDeclaredConstructor(Integer.class,
						String.class).newInstance(15,
						"IOException for " + uri + ", " + e.getMessage());
			} catch (Exception ex) {
				Log.e(TAG, "Could not create response class, returning null: "
						+ ex.getMessage());
				return null;
			}
		} catch (Exception e) {

			// Also catches reflection failures from the success path. A T whose InputStream
			// constructor fails is retried as a code 16 error object.
			try {
				response = clazz.getDeclaredConstructor(Integer.class,
						String.class).newInstance(16,
						"Exception for " + uri + ", " + e.getMessage());
			} catch (Exception ex) {
				Log.e(TAG, "Could not create response class, returning null: "
						+ ex.getMessage());
				return null;
			}
		}
		return response;
	}

	@Override
	public abstract DiscoveryResponse discover(String locale, HttpClientType type);

	@Override
	public abstract AuthenticationResponse authenticate(String proximityCard,
			String pinCode, List<PrinterConnectionInfo> connectionInfo,
			UUID printerId, String locale, HttpClientType type);

	@Override
	public abstract AuthenticationResponse logout(String loginId,
			String locale, String password, HttpClientType type);

	/**
	 * Returns null for a null map, and also when JSONObject construction throws
	 * NullPointerException, which is logged.
	 */
	private JSONObject getJSONObject(Map<String, ?> dataMap) {
		JSONObject json = null;
		try {
			if (dataMap != null) {
				json = new JSONObject(dataMap);
			}
		} catch (NullPointerException e) {
			Log.e(TAG,
					"Map key(s) cannot be null. Could not create JSON object from Map: "
							+ e.getMessage());
		}
		return json;
	}

	/**
	 * Only non-null or non-empty parts are added. For example, an id with an empty operation and a
	 * null payload gives just the "id" member. When all three are absent the map is empty and null
	 * is returned instead of "{}".
	 */
	String getChannelRequest(UUID id, String operation, String payload) {
		Map<String, Object> root = new HashMap<String, Object>(3);
		if (id != null) {
			root.put(JSON_ID_ATTRIBUTE, id);
		}
		if (!TextUtils.isEmpty(operation)) {
			root.put(JSON_REQUEST_OPERATION_ATTRIBUTE, operation);
		}
		if (payload != null) {
			root.put(JSON_REQUEST_PAYLOAD_ATTRIBUTE, payload);
		}
		return !root.isEmpty() ? getJSONObject(root).toString() : null;
	}

	/**
	 * Returns null unless the locale is non-empty and both nested objects are present. The
	 * optional "overrideAgentId" member carries the UUID set by setAgentId as text.
	 */
	JSONObject getAuthRequestPayload(String locale, JSONObject credentials,
			JSONObject device) {
		JSONObject payload = null;
		if (!TextUtils.isEmpty(locale) && credentials != null && device != null) {
			Map<String, Object> root = new HashMap<String, Object>(3);
			root.put(JSON_LOCALE_ATTRIBUTE, locale);
			root.put(JSON_CREDENTIALS_ATTRIBUTE, credentials);
			root.put(JSON_DEVICE_ATTRIBUTE, device);
			if (mAgentIdOverride != null) {
				root.put("overrideAgentId", mAgentIdOverride.toString());
			}
			payload = getJSONObject(root);
		}
		return payload;
	}

	/**
	 * Wraps the card object under "proximityCard". A null card gives null, which in turn makes
	 * getAuthRequestPayload return null.
	 */
	JSONObject getCredentials(JSONObject proximityCard) {
		JSONObject credentials = null;
		if (proximityCard != null) {
			Map<String, Object> root = new HashMap<String, Object>(1);
			root.put(JSON_PROXIMITY_CARD_ATTRIBUTE, proximityCard);
			credentials = getJSONObject(root);
		}
		return credentials;
	}

	JSONObject getDevice(List<PrinterConnectionInfo> connectionInfo,
			UUID printerId) {
		JSONObject device = null;

		// Builds a device when there is at least one connection or a printer id. With an empty
		// list and a null id it returns null. With one entry holding only hostname "p1" and no id
		// it returns {"networkAddresses":[{"hostName":"p1"}]}.
		if (connectionInfo != null && !connectionInfo.isEmpty()
				|| printerId != null) {
			Map<String, Object> root = new HashMap<String, Object>(3);
			Map<String, Object> addressMap;
			JSONObject json;
			JSONArray addressArray = new JSONArray();

			if (connectionInfo != null) {
				for (PrinterConnectionInfo entry : connectionInfo) {
					InetAddress ipv4 = entry.getIpv4Address();
					InetAddress ipv6 = entry.getIpv6Address();
					String hostName = entry.getHostname();

					addressMap = new HashMap<String, Object>();
					if (ipv4 != null) {
						addressMap.put(JSON_DEVICE_IPV4_ATTRIBUTE,
								ipv4.getHostAddress());
					}
					if (ipv6 != null) {
						addressMap.put(JSON_DEVICE_IPV6_ATTRIBUTE,
								ipv6.getHostAddress());
					}
					if (hostName != null) {
						addressMap.put(JSON_DEVICE_HOSTNAME_ATTRIBUTE, hostName);
					}
					// An entry with no IPv4 address, IPv6 address or host name adds nothing. If
					// every entry is like that, "networkAddresses" is omitted entirely.
					if (!addressMap.isEmpty()) {
						json = getJSONObject(addressMap);
						addressArray.put(json);
					}
				}
			}
			if (addressArray.length() > 0) {
				root.put(JSON_DEVICE_NETWORK_ADDRESSES_ATTRIBUTE, addressArray);
			}

			if (printerId != null) {
				root.put(JSON_ID_ATTRIBUTE, printerId.toString());
			}
			device = getJSONObject(root);
		}

		return device;
	}

	/**
	 * The "format" member is always the constant "1". An empty or null id gives null.
	 */
	JSONObject getProximityCard(String id) {
		JSONObject proximityCard = null;
		if (!TextUtils.isEmpty(id)) {
			Map<String, Object> root = new HashMap<String, Object>(2);
			root.put(JSON_ID_ATTRIBUTE, id);
			root.put(JSON_PROXIMITY_CARD_FORMAT_ATTRIBUTE,
					JSON_PROXIMITY_CARD_FORMAT_VALUE);

			JSONObject jproximityCard = getJSONObject(root);
			proximityCard = jproximityCard;
		}
		return proximityCard;
	}

	/**
	 * Requires both a non-empty locale and a non-empty session id, and otherwise returns null.
	 */
	JSONObject getPrinterLogout(String requestLocale, String sessionId) {
		JSONObject jrequest = null;
		if (!TextUtils.isEmpty(requestLocale) && !TextUtils.isEmpty(sessionId)) {
			Map<String, Object> root = new HashMap<String, Object>(2);
			root.put(JSON_LOCALE_ATTRIBUTE, requestLocale);
			root.put(JSON_LOGOUT_SESSION_ID_ATTRIBUTE, sessionId);
			jrequest = getJSONObject(root);
		}
		return jrequest;
	}

	/**
	 * Builds the same two members, locale and sessionId, as getPrinterLogout, under the same
	 * non-empty requirements.
	 */
	JSONObject getServerLogout(String requestLocale, String sessionId) {
		JSONObject jrequest = null;
		if (!TextUtils.isEmpty(requestLocale) && !TextUtils.isEmpty(sessionId)) {
			Map<String, Object> root = new HashMap<String, Object>(3);
			root.put(JSON_LOCALE_ATTRIBUTE, requestLocale);
			root.put(JSON_LOGOUT_SESSION_ID_ATTRIBUTE, sessionId);
			jrequest = getJSONObject(root);
		}
		return jrequest;
	}
}
