/*
 * Holds the state, type, address and display name of a connected application as a plain mutable
 * bean; every field starts null and each setter overwrites its field without checks.
 */
package com.solmetro.gd.support;

public class GDConnectedApplication {

    private GDConnectedApplicationState state;
    private GDConnectedApplicationType type;
    private String address;
    private String displayName;

    public GDConnectedApplicationState getState() {
        return state;
    }
    public void setState(GDConnectedApplicationState s)
    {
        this.state = s;
    }

    public GDConnectedApplicationType getType() {
        return type;
    }

    public void setType(GDConnectedApplicationType type) {
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    /**
     * The appID argument becomes the value that getAddress returns.
     */
    public void setAddress(String appID) { this.address = appID; }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

}
