/*
 * Looks up service providers by passing the bundle identifier, service identifier and service type
 * straight to the GDAndroid singleton's getServiceProvidersFor and returning its list unchanged; a
 * GDNotAuthorizedError from that call propagates to the caller.
 */
package com.garrobex.security.mtd.gdservices;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.GDServiceType;
import com.solmetro.gd.error.GDNotAuthorizedError;
import com.solmetro.gd.utils.ServiceProviderLocator;

import java.util.List;

public final class GdServiceProviderLookup implements ServiceProviderLocator {

	@Override
	public List<GDServiceProvider> findProviders(final String bundleIdentifier,
			final String serviceIdentifier, final GDServiceType serviceType)
			throws GDNotAuthorizedError {
		GDAndroid gdAndroid = GDAndroid.getInstance();
		List<GDServiceProvider>  providerObject = gdAndroid.getServiceProvidersFor(bundleIdentifier, serviceIdentifier, serviceType);
		return providerObject;
	}
}
