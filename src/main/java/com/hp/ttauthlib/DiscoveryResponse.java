/*
 * Holds the result of a discovery request and, as a Parcelable, can be passed between components.
 * It is built in one of three ways: around the HTTP reply stream, which stays unread until
 * parseResponse fills the fields from its JSON; from a ready error id and message; or from a
 * Parcel. parseResponse reads the stream at most once and turns every failure into an error id and
 * message instead of throwing, so callers only need to check getErrorId. Only the parsed fields go
 * into a Parcel, never the stream.
 */
package com.hp.ttauthlib;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * The answer to a discovery request: where and how to send the login and logout requests.
 * The JSON reply is {"response":{"loginUri", "logoutUri", "loginPort", "logoutPort",
 * "secureLogin", "secureLogout", "errorId", "errorMessage"}}.
 */
public class DiscoveryResponse implements IServiceResponse {

	private static final String JSON_RESPONSE_PAYLOAD_ATTRIBUTE = "response";
	private static final String JSON_LOGIN_URI_ATTRIBUTE = "loginUri";
	private static final String JSON_LOGOUT_URI_ATTRIBUTE = "logoutUri";
	private static final String JSON_LOGIN_PORT_ATTRIBUTE = "loginPort";
	private static final String JSON_LOGOUT_PORT_ATTRIBUTE = "logoutPort";
	private static final String JSON_SECURE_LOGIN_ATTRIBUTE = "secureLogin";
	private static final String JSON_SECURE_LOGOUT_ATTRIBUTE = "secureLogout";
	private static final String JSON_RESPONSE_ERROR_ID_ATTRIBUTE = "errorId";
	private static final String JSON_RESPONSE_ERROR_MESSAGE_ATTRIBUTE = "errorMessage";

	private final String TAG = DiscoveryResponse.class.getName();
	private String mLoginUri;
	private String mLogoutUri;
	private String mLoginPort;
	private String mLogoutPort;
	private boolean mSecureLogin;
	private boolean mSecureLogout;
	private String mErrorId;
	private String mErrorMessage;
	private InputStream mResponseStream;
	/**
	 * Set once the stream has been read, even when reading failed, so a second parseResponse call
	 * neither rereads a used-up stream nor overwrites the first outcome.
	 */
	private boolean mStreamParsed;

	/**
	 * Reads the fields in exactly the order writeToParcel writes them, and changing one order
	 * without the other mixes up the values. The booleans travel as ints, with any nonzero value
	 * meaning true.
	 */
	private DiscoveryResponse(Parcel in) {
		mLoginUri = in.readString();
		mLogoutUri = in.readString();
		mLoginPort = in.readString();
		mLogoutPort = in.readString();
		mSecureLogin = in.readInt() != 0;
		mSecureLogout = in.readInt() != 0;
		mErrorId = in.readString();
		mErrorMessage = in.readString();
	}

	public DiscoveryResponse(InputStream stream) {
		mResponseStream = stream;
	}

	/**
	 * A null errorId leaves the id null, which means success for an IServiceResponse; 17 becomes
	 * "17".
	 */
	public DiscoveryResponse(Integer errorId, String message) {
		if (errorId != null) {
			mErrorId = errorId.toString();
		}
		mErrorMessage = message;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mLoginUri);
		dest.writeString(mLogoutUri);
		dest.writeString(mLoginPort);
		dest.writeString(mLogoutPort);
		dest.writeInt(mSecureLogin ? 1 : 0);
		dest.writeInt(mSecureLogout ? 1 : 0);
		dest.writeString(mErrorId);
		dest.writeString(mErrorMessage);
	}

	public static final Parcelable.Creator<DiscoveryResponse> CREATOR = new Parcelable.Creator<DiscoveryResponse>() {
		@Override
		public DiscoveryResponse createFromParcel(Parcel in) {
			return new DiscoveryResponse(in);
		}

		@Override
		public DiscoveryResponse[] newArray(int size) {
			return new DiscoveryResponse[size];
		}
	};

	/**
	 * The parameter is only text to quote in the error messages; AccessControlClient passes the
	 * request URL. An instance built from a Parcel or from an error has no stream, so for it this
	 * does nothing.
	 */
	void parseResponse(String errorMessage) {
		if (mResponseStream != null && !mStreamParsed) {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(mResponseStream, Charset.forName("UTF-8")));
			StringBuilder builder = new StringBuilder();
			String line;
			try {
				// Lines are joined without their line breaks, which JSON does not need between
				// tokens.
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				JSONObject data = new JSONObject(builder.toString());
				// A reply that is valid JSON but has no "response" object still counts as a
				// failure, with id 70.
				JSONObject response = data.optJSONObject(JSON_RESPONSE_PAYLOAD_ATTRIBUTE);
				if (response != null) {
					mLoginUri = response.optString(JSON_LOGIN_URI_ATTRIBUTE, null);
					mLogoutUri = response.optString(JSON_LOGOUT_URI_ATTRIBUTE, null);
					mLoginPort = response.optString(JSON_LOGIN_PORT_ATTRIBUTE, null);
					mLogoutPort = response.optString(JSON_LOGOUT_PORT_ATTRIBUTE, null);
					// Flags that are missing read as false.
					mSecureLogin = response.optBoolean(JSON_SECURE_LOGIN_ATTRIBUTE);
					mSecureLogout = response.optBoolean(JSON_SECURE_LOGOUT_ATTRIBUTE);
					// isNull is true both for a missing key and for a JSON null, so an error field
					// is set only when the server sent a real value; otherwise it stays null,
					// which means success.
					if (!response.isNull(JSON_RESPONSE_ERROR_ID_ATTRIBUTE)) {
						mErrorId = response.optString(JSON_RESPONSE_ERROR_ID_ATTRIBUTE, null);
					}
					if (!response.isNull(JSON_RESPONSE_ERROR_MESSAGE_ATTRIBUTE)) {
						mErrorMessage = response.optString(JSON_RESPONSE_ERROR_MESSAGE_ATTRIBUTE, null);
					}
				} else {
					mErrorId = "70";
					mErrorMessage = "No JSON response from server: " + errorMessage;
				}
			} catch (IOException e) {
				mErrorId = "71";
				mErrorMessage = "Could not parse JSON stream from server: " + errorMessage + ", " + e.getMessage();
				Log.e(TAG, mErrorMessage);
			} catch (JSONException e) {
				mErrorId = "72";
				mErrorMessage = "JSON message not valid from server: " + errorMessage + ", " + e.getMessage();
				Log.e(TAG, mErrorMessage);
			}
			mStreamParsed = true;
		}
	}

	public String getOperationLoginUri() {
		return mLoginUri;
	}

	public String getOperationLogoutUri() {
		return mLogoutUri;
	}

	public String getOperationLoginPort() {
		return mLoginPort;
	}

	public String getOperationLogoutPort() {
		return mLogoutPort;
	}

	public boolean getSecureLoginConnection() {
		return mSecureLogin;
	}

	public boolean getSecureLogoutConnection() {
		return mSecureLogout;
	}

	@Override
	public String getErrorId() {
		return mErrorId;
	}

	@Override
	public String getErrorMessage() {
		return mErrorMessage;
	}
}
