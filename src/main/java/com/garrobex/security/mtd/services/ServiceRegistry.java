package com.garrobex.security.mtd.services;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's internal services, found by name.
 */
public final class ServiceRegistry {

    private static final ServiceRegistry instance = new ServiceRegistry();

    private final Map<String, Object> services = new HashMap<>();

    public static ServiceRegistry getInstance() {
        return instance;
    }

    /**
     * @return the service registered under the name, or null
     */
    public synchronized Object getService(final String name) {
        return services.get(name);
    }
}
