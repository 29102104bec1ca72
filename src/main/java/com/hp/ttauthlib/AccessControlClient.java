/*
 * Sends the three access-control requests through the request machinery it inherits and turns each
 * reply into a response object. Discovery goes to the URL as given, with no body. Login and logout
 * first check their arguments, then build a JSON payload that getChannelRequest wraps with the
 * channel id and the operation. Every non-null reply is parsed at once and given the URL;
 * DiscoveryResponse quotes that URL in its error messages. A null from executeRequest is returned
 * as null.
 */
package com.hp.ttauthlib;

import com.hp.ttauthlib.AccessControlServiceCommunication.HttpClientType;
import com.hp.ttstarlib.handoverselect.PrinterConnectionInfo;

import java.net.URI;
import java.util.List;
import java.util.UUID;

/**
 * Discovery, login and logout with an HPAC server or a printer over the JSON channel of
 * AccessControl. The URL comes first, as AuthenticationAction passes it: discover(url, type),
 * authenticate(url, locale, addresses, printerId, cardId, type), logout(url, locale, sessionId, type).
 */
public class AccessControlClient extends AccessControl {

	public AccessControlClient(IAccessControlServiceCommunication communicationService) {
		super(communicationService);
	}

	@Override
	public DiscoveryResponse discover(String url, HttpClientType type) {
		DiscoveryResponse response = executeRequest(DiscoveryResponse.class, URI.create(url), null,
				JSON_CONTENT_TYPE_HDR, JSON_CONTENT_TYPE, type);
		if (response != null) {
			response.parseResponse(url);
		}
		return response;
	}

	@Override
	public AuthenticationResponse authenticate(String url, String locale,
			List<PrinterConnectionInfo> connectionInfo, UUID printerId, String cardId, HttpClientType type) {
		// When the arguments fail the check, an error response with id 17 comes back and nothing
		// is sent.
		if (!checkLoginParams(locale, connectionInfo, cardId)) {
			return new AuthenticationResponse(17, "no printer address or card");
		}
		String payload = getAuthRequestPayload(locale, getCredentials(getProximityCard(cardId)),
				getDevice(connectionInfo, printerId)).toString();
		return send(url, JSON_PRINTER_LOGIN_OPERATION, payload, type);
	}

	@Override
	public AuthenticationResponse logout(String url, String locale, String sessionId, HttpClientType type) {
		if (!checkLogoutParams(locale, sessionId)) {
			return new AuthenticationResponse(17, "no session");
		}
		return send(url, JSON_PRINTER_LOGOUT_OPERATION, getPrinterLogout(locale, sessionId).toString(), type);
	}

	private AuthenticationResponse send(String url, String operation, String payload, HttpClientType type) {
		AuthenticationResponse response = executeRequest(AuthenticationResponse.class, URI.create(url),
				getChannelRequest(CHANNEL_ID, operation, payload), JSON_CONTENT_TYPE_HDR, JSON_CONTENT_TYPE, type);
		if (response != null) {
			response.parseResponse(url);
		}
		return response;
	}
}
