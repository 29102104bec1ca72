/*
 * Holds one inter-device message between the block that carries its parameters and the block that
 * ends its group. Setting the parameters also fixes the message type, and a map holds the header
 * entries keyed by name. The header values are read back as a live view whose order HashMap does
 * not define.
 */
package com.garrobex.security.mtd.interdevice;

import java.util.Collection;
import java.util.HashMap;

public final class ReceivedMessage {

    private InterDeviceSupport.RequestFields params;
    private String name;
    private int type;
    /**
     * A key put twice keeps only its last value, so getHeaderValues returns one value per key.
     */
    private HashMap<String, String> headers = new HashMap<String, String>();

    public final void setParams(InterDeviceSupport.RequestFields params) {
        this.params = params;
        // A non-MIN_VALUE errorCode gives ERROR. Otherwise a service name gives REQUEST, and
        // anything else gives RESULT.
        if (this.params.errorCode.getValue().intValue() != Integer.MIN_VALUE) {
            this.type = InterDeviceSupport.StateConstants.ERROR;
        } else if (this.params.service.getValue() != null) {
            this.type = InterDeviceSupport.StateConstants.REQUEST;
        } else {
            this.type = InterDeviceSupport.StateConstants.RESULT;
        }
    }

    public final InterDeviceSupport.RequestFields getParams() {
        return this.params;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void putHeader(String key, String value) {
        this.headers.put(key, value);
    }

    public final String getHeader(String key) {
        return this.headers.get(key);
    }

    public final Collection<String> getHeaderValues() {
        return this.headers.values();
    }

    public final int getType() {
        return this.type;
    }

}
