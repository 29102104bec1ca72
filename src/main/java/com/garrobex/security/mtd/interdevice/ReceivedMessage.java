package com.garrobex.security.mtd.interdevice;

import java.util.Collection;
import java.util.HashMap;

/**
 * State of one message group, kept on the connection between chunks.
 */
public final class ReceivedMessage {

    private InterDeviceMessage.Params params;
    private String name;
    private int type;
    private HashMap<String, String> headers = new HashMap<String, String>();

    public final void setParams(InterDeviceMessage.Params params) {
        this.params = params;
        // A non-MIN_VALUE errorCode gives ERROR. Otherwise a service name gives RESULT, and
        // anything else gives REQUEST.
        if (this.params.errorCode.getValue().intValue() != Integer.MIN_VALUE) {
            this.type = InterDeviceMessage.Type.ERROR;
        } else if (this.params.service.getValue() != null) {
            this.type = InterDeviceMessage.Type.RESULT;
        } else {
            this.type = InterDeviceMessage.Type.REQUEST;
        }
    }

    public final InterDeviceMessage.Params getParams() {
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

    /**
     * This is a live view of the map values. The order follows the HashMap, not the order of
     * insertion.
     */
    public final Collection<String> getHeaderValues() {
        return this.headers.values();
    }

    public final int getType() {
        return this.type;
    }

}
