package com.solmetro.gd.net;

/**
 *
 * GDNetworkInfo represents network information.
 *
 */
public class GDNetworkInfo {
    /**
     * All fields are final and set only in the constructor, so an instance never changes after it
     * is created.
     */
    private final int type;
    private final boolean connected;
    private final boolean available;
    private final boolean pushChannelAvailable;
    private final boolean blocked;
    
    private final String typeName;

    /**
     * Constructor
     * @param connected - Indicates the network is connected
     * @param available - Indicates it is possible to establish the connection to the network
     * @param pushChannelAvailable - Indicates that the push channel is available
     * @param blocked - Indicates if the network is blocked
     * @param type - Network type identifier
     * @param typeName - Network type name
     */
    public GDNetworkInfo(boolean connected, boolean available, boolean pushChannelAvailable, boolean blocked, int type, String typeName) {
        // Values are stored exactly as given, with no cross-checks. For example, connected true
        // with available false is accepted. typeName is not checked for null. The argument order
        // (flags first, then type) differs from the field order.
        this.connected = connected;
        this.available = available;
        this.pushChannelAvailable = pushChannelAvailable;
        this.blocked = blocked;
        this.type = type;
        this.typeName = typeName;
    }
    
    /**
     * Returns true if network is connected and false otherwise
     * @return true or false
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * Returns true if it is possible to establish the connection to the network and false otherwise.
     * @return true or false
     */
    public boolean isAvailable() {
        return available;
    }

    /**
     * Returns true if the push channel is available and false otherwise.
     * @return true or false
     */
    public boolean isPushChannelAvailable() {
        return pushChannelAvailable;
    }

    /**
     * Returns true if network is blocked and false otherwise.
     * @return true or false
     */
    public boolean isBlocked() {
        return blocked;
    }

    /**
     * Returns network type name.
     * @return string
     */
    public String getTypeName() {
        return typeName;
    }

    /**
     * Returns network type identifier.
     * @return integer
     */
    public int getType() {
        return type;
    }
}
