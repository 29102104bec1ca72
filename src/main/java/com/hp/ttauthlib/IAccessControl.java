/*
 * Declares the calls a login flow makes. AccessControlClient overrides them, treats the first
 * String parameter of each call as the server URL, and passes type on to choose the HTTP client.
 */
package com.hp.ttauthlib;

import com.hp.ttauthlib.AccessControlServiceCommunication.HttpClientType;
import com.hp.ttstarlib.handoverselect.PrinterConnectionInfo;

import java.util.List;
import java.util.UUID;

/**
 * Discovery, login and logout with an access-control server or printer.
 */
public interface IAccessControl {

    DiscoveryResponse discover(String locale, HttpClientType type);

    AuthenticationResponse authenticate(String proximityCard, String pinCode,
            List<PrinterConnectionInfo> connectionInfo, UUID printerId, String locale, HttpClientType type);

    AuthenticationResponse logout(String loginId, String locale, String password, HttpClientType type);
}
