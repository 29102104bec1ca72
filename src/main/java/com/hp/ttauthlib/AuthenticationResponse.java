/*
 * Holds the outcome of an authentication or logout call, built in one of three ways. It can come
 * from the server's response stream, which parseResponse reads once into string fields. It can
 * come from an error code and message produced by AccessControl.executeRequest. Or it can be
 * restored from a Parcel. The getters return only what has been filled in, so a stream-built
 * instance yields nulls until parseResponse runs.
 */
package com.hp.ttauthlib;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationResponse implements IServiceResponse {

	private static final String JSON_RESPONSE_PAYLOAD_ATTRIBUTE = "response";
	private static final String JSON_RESPONSE_SUCCESS_ATTRIBUTE = "SUCCESS";
	private static final String JSON_RESPONSE_DISPLAY_MESSAGE_ATTRIBUTE = "displayMessage";
	private static final String JSON_RESPONSE_SESSION_ID_ATTRIBUTE = "sessionId";
	private static final String JSON_RESPONSE_ERROR_ID_ATTRIBUTE = "errorId";
	private static final String JSON_RESPONSE_ERROR_MESSAGE_ATTRIBUTE = "errorMessage";
	private static final String JSON_AUTHINFO_OBJECT = "authenticatedUserInfo";
	private static final String JSON_AUTHINFO_USERNAME_ATTRIBUTE = "userName";
	private static final String JSON_AUTHINFO_DISPLAYNAME_ATTRIBUTE = "displayName";
	private static final String JSON_AUTHINFO_FULLY_QUALIFIEDUSERNAME_ATTRIBUTE = "fullyQualifiedUserName";
	private static final String JSON_AUTHINFO_BROWSER_COOKIE_ATTRIBUTE = "browserCookie";
	private static final String JSON_AUTHINFO_OPAQUE_AUTHTOKEN_ATTRIBUTE = "opaqueAuthenticationToken";

	
	private final String TAG = AuthenticationResponse.class.getName();

	private String mUserName;
	private String mDisplayName;
	private String mFullyQualifiedUserName;
	private String mBrowserCookie;
	private String mOpaqueAuthenticationToken;
	private String mSuccess;
	private String mDisplayMessage;
	private String mSessionId;
	private String mErrorId;
	private String mErrorMessage;

	/**
	 * Set only by the InputStream constructor, so parseResponse does nothing for error-built or
	 * parcel-built instances.
	 */
	private InputStream mResponseStream;

	/**
	 * Guards against a second read of the stream, which has already been consumed after the first
	 * parse.
	 */
	private boolean mStreamParsed;

	/**
	 * Must read the fields in exactly the order writeToParcel writes them. Adding a field means
	 * changing both methods in step.
	 */
	private AuthenticationResponse(Parcel in) {
		mUserName = in.readString();
		mDisplayName = in.readString();
		mFullyQualifiedUserName = in.readString();
		mBrowserCookie = in.readString();
		mOpaqueAuthenticationToken = in.readString();
		mSuccess = in.readString();
		mDisplayMessage = in.readString();
		mSessionId = in.readString();
		mErrorId = in.readString();
		mErrorMessage = in.readString();
	}

	public AuthenticationResponse(InputStream stream) {
		mResponseStream = stream;
	}

	/**
	 * The numeric code is stored as text, for example 16 becomes "16". A null code leaves mErrorId
	 * null while still keeping the message.
	 */
	public AuthenticationResponse(Integer errorId, String message) {
		if (errorId != null) {
			mErrorId = errorId.toString();
		}
		mErrorMessage = message;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Only the ten string fields are written. The stream and the parse flag are not, so a restored
	 * copy never parses.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mUserName);
		dest.writeString(mDisplayName);
		dest.writeString(mFullyQualifiedUserName);
		dest.writeString(mBrowserCookie);
		dest.writeString(mOpaqueAuthenticationToken);
		dest.writeString(mSuccess);
		dest.writeString(mDisplayMessage);
		dest.writeString(mSessionId);
		dest.writeString(mErrorId);
		dest.writeString(mErrorMessage);
	}

	public static final Parcelable.Creator<AuthenticationResponse> CREATOR = new Parcelable.Creator<AuthenticationResponse>() {
		@Override
		public AuthenticationResponse createFromParcel(Parcel in) {
			return new AuthenticationResponse(in);
		}

		@Override
		public AuthenticationResponse[] newArray(int size) {
			return new AuthenticationResponse[size];
		}
	};

	/**
	 * errorMessage is used only as text inside the locally set error messages (70, 71, 72). It is
	 * not stored on its own when parsing succeeds.
	 */
	void parseResponse(String errorMessage) {
		if (mResponseStream != null) {
			if (!mStreamParsed) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(mResponseStream, Charset.forName("UTF-8")));
				String jsonReply;
				StringBuilder builder = new StringBuilder();

				Log.i(TAG, "Output from Server .... \n");
				try {
					// Lines are joined without separators, which does not change the meaning of
					// valid JSON.
					while ((jsonReply = reader.readLine()) != null) {
						builder.append(jsonReply);
					}

					JSONObject data = new JSONObject(builder.toString());
					// A present, non-null "response" object is treated as the normal reply. Its
					// "authenticatedUserInfo" fields and its top-level fields are each copied only
					// when present.
					if (data.has(JSON_RESPONSE_PAYLOAD_ATTRIBUTE)
							&& !data.isNull(JSON_RESPONSE_PAYLOAD_ATTRIBUTE)) {
						JSONObject responseT = data
								.getJSONObject(JSON_RESPONSE_PAYLOAD_ATTRIBUTE);
						// Some Information are in authinfo Object
						if (responseT.has(JSON_AUTHINFO_OBJECT)
								&& !responseT.isNull(JSON_AUTHINFO_OBJECT)) {
							JSONObject authInfoT = responseT
									.getJSONObject(JSON_AUTHINFO_OBJECT);
							if (authInfoT.has(JSON_AUTHINFO_USERNAME_ATTRIBUTE)) {
								mUserName = authInfoT
										.getString(JSON_AUTHINFO_USERNAME_ATTRIBUTE);
							}
							if (authInfoT
									.has(JSON_AUTHINFO_DISPLAYNAME_ATTRIBUTE)) {
								mDisplayName = authInfoT
										.getString(JSON_AUTHINFO_DISPLAYNAME_ATTRIBUTE);
							}
							if (authInfoT
									.has(JSON_AUTHINFO_FULLY_QUALIFIEDUSERNAME_ATTRIBUTE)) {
								mFullyQualifiedUserName = authInfoT
										.getString(JSON_AUTHINFO_FULLY_QUALIFIEDUSERNAME_ATTRIBUTE);
							}
							if (authInfoT
									.has(JSON_AUTHINFO_BROWSER_COOKIE_ATTRIBUTE)) {
								mBrowserCookie = authInfoT
										.getString(JSON_AUTHINFO_BROWSER_COOKIE_ATTRIBUTE);
							}
							if (authInfoT
									.has(JSON_AUTHINFO_OPAQUE_AUTHTOKEN_ATTRIBUTE)) {
								mOpaqueAuthenticationToken = authInfoT
										.getString(JSON_AUTHINFO_OPAQUE_AUTHTOKEN_ATTRIBUTE);
							}
						}

						if (responseT.has(JSON_RESPONSE_SUCCESS_ATTRIBUTE)) {
							mSuccess = responseT
									.getString(JSON_RESPONSE_SUCCESS_ATTRIBUTE);
						}
						if (responseT
								.has(JSON_RESPONSE_DISPLAY_MESSAGE_ATTRIBUTE)) {
							mDisplayMessage = responseT
									.getString(JSON_RESPONSE_DISPLAY_MESSAGE_ATTRIBUTE);
						}
						if (responseT.has(JSON_RESPONSE_SESSION_ID_ATTRIBUTE)) {
							mSessionId = responseT
									.getString(JSON_RESPONSE_SESSION_ID_ATTRIBUTE);
						}
						if (responseT.has(JSON_RESPONSE_ERROR_ID_ATTRIBUTE)) {
							String t = responseT
									.getString(JSON_RESPONSE_ERROR_ID_ATTRIBUTE);
							// getString turns a JSON null into the text "null", so this check
							// keeps an explicit null from overwriting the field.
							if (t != null && !t.equals("null")) {
								mErrorId = responseT
										.getString(JSON_RESPONSE_ERROR_ID_ATTRIBUTE);
							}
						}

						if (responseT
								.has(JSON_RESPONSE_ERROR_MESSAGE_ATTRIBUTE)) {
							String t = responseT
									.getString(JSON_RESPONSE_ERROR_MESSAGE_ATTRIBUTE);
							if (t != null && !t.equals("null")) {
								mErrorMessage = responseT
										.getString(JSON_RESPONSE_ERROR_MESSAGE_ATTRIBUTE);
							}
						}
					} else {
						// Without a "response" object, a top-level displayMessage, errorId or
						// errorMessage is treated as a server-reported failure. Any other JSON
						// shape gets local code 70.
						if (data.has(JSON_RESPONSE_DISPLAY_MESSAGE_ATTRIBUTE)
								|| data.has(JSON_RESPONSE_ERROR_ID_ATTRIBUTE)
								|| data.has(JSON_RESPONSE_ERROR_MESSAGE_ATTRIBUTE)) {
							// it was already not good
							if (data.has(JSON_RESPONSE_DISPLAY_MESSAGE_ATTRIBUTE)) {
								String t = data
										.getString(JSON_RESPONSE_DISPLAY_MESSAGE_ATTRIBUTE);
								if (t != null && !t.equals("null")) {
									mDisplayMessage = data
											.getString(JSON_RESPONSE_DISPLAY_MESSAGE_ATTRIBUTE);
								}
							}
							if (data.has(JSON_RESPONSE_ERROR_ID_ATTRIBUTE)) {
								String t = data
										.getString(JSON_RESPONSE_ERROR_ID_ATTRIBUTE);
								if (t != null && !t.equals("null")) {
									mErrorId = data
											.getString(JSON_RESPONSE_ERROR_ID_ATTRIBUTE);
								}
							}

							if (data.has(JSON_RESPONSE_ERROR_MESSAGE_ATTRIBUTE)) {
								String t = data
										.getString(JSON_RESPONSE_ERROR_MESSAGE_ATTRIBUTE);
								if (t != null && !t.equals("null")) {
									mErrorMessage = data
											.getString(JSON_RESPONSE_ERROR_MESSAGE_ATTRIBUTE);
								}
							}
						} else {
							// unmanage
							mErrorId = "70";
							mErrorMessage = "No JSON response from server: "
									+ errorMessage;
						}
					}
				} catch (IOException e) {
					// Code 71 marks a failure reading the stream, and 72 marks text that is not
					// valid JSON. Fields set before the failure are kept.
					mErrorId = "71";
					mErrorMessage = "Could not parse JSON stream from server: "
							+ errorMessage + ", " + e.getMessage();
					Log.e(TAG, mErrorMessage);
				} catch (JSONException e) {
					mErrorId = "72";
					mErrorMessage = "JSON message not valid from server: "
							+ errorMessage + ", " + e.getMessage();
					Log.e(TAG, mErrorMessage);
				}
				// The flag is set even after a failure, so a later call never retries and keeps
				// the error already recorded.
				mStreamParsed = true;
			}
		}
	}

	public String getUserName() {
		return mUserName;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public String getFullyQualifiedUserName() {
		return mFullyQualifiedUserName;
	}

	public String getBrowserCookie() {
		return mBrowserCookie;
	}

	public String getOpaqueAuthenticationToken() {
		return mOpaqueAuthenticationToken;
	}

	public String getSuccess() {
		return mSuccess;
	}

	public String getDisplayMessage() {
		return mDisplayMessage;
	}

	public String getSessionId() {
		return mSessionId;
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
