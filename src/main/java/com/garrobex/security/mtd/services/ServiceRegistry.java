/*
 * Name-to-object lookup built once when the class loads, holding one GDBypassAbilityImpl under
 * dynamics_bypass_service. getService returns Object, so the caller has to know the type.
 */
package com.garrobex.security.mtd.services;

import com.solmetro.gd.ndkproxy.bypass.GDBypassAbilityImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's internal services, found by name.
 */
public final class ServiceRegistry {

    private static final ServiceRegistry instance = new ServiceRegistry();

    private final Map<String, Object> services = new HashMap<>();

    private ServiceRegistry() {
        services.put("dynamics_bypass_service", new GDBypassAbilityImpl());
    }

    public static ServiceRegistry getInstance() {
        return instance;
    }

    /**
     * @return the service registered under the name, or null
     */
    public synchronized Object getService(final String name) {
        // Any other name, null included, gives null; the shared lock keeps lookups serialized.
        return services.get(name);
    }
}
