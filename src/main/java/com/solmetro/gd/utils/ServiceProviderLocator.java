/*
 * A contract for finding the GDServiceProvider entries that offer a service identified by id,
 * version and GDServiceType. Implementations may throw GDNotAuthorizedError instead of returning a
 * list.
 */
package com.solmetro.gd.utils;

import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.GDServiceType;
import com.solmetro.gd.error.GDNotAuthorizedError;

import java.util.List;

public interface ServiceProviderLocator {
    List<GDServiceProvider> findProviders(String serviceId, String version, GDServiceType serviceType)
            throws GDNotAuthorizedError;
}
