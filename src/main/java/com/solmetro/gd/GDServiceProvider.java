/*
 * Holds a service provider's identifier and address as an immutable pair; only code in this
 * package can create one, through the package-private constructor.
 */
package com.solmetro.gd;

/**
 * An application or server that provides a service.
 */
public final class GDServiceProvider {

    private final String identifier;
    private final String address;

    GDServiceProvider(final String identifier, final String address) {
        this.identifier = identifier;
        this.address = address;
    }

    public final String getIdentifier() {
        return identifier;
    }

    /**
     * @return where requests for the service are sent (an application's package)
     */
    public final String getAddress() {
        return address;
    }
}
