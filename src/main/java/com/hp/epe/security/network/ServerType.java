/*
 * Three server kinds as plain enum constants, with no fields or behaviour.
 */
package com.hp.epe.security.network;

public enum ServerType {
    enterprise_master,
    enterprise_slave,
    hpac
}
