/*
 * Turns an incoming Intent into a LaunchPlan listing where it could be sent. resolve continues
 * only for a VIEW intent that carries a data string, and wraps that URL in a map under "url". It
 * then asks ServiceUrlParser for a service detail, finds matching providers through the locator,
 * queries the activities that can handle the intent, and stores the intent itself. Instances come
 * from create, which fills in the intent, locator and context that the private helpers read.
 */
package com.garrobex.security.mtd.launch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.solmetro.gd.GDServiceDetail;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.utils.ServiceProviderLocator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LinkResolver {

    private Intent intent;
    private ServiceProviderLocator locator;
    private Context context;

    public static LinkResolver create(Intent intent, ServiceProviderLocator locator, Context context){
        LinkResolver resolver= new LinkResolver();
        resolver.intent = intent;
        resolver.locator = locator;
        resolver.context = context;

        return resolver;
    }

    protected LinkResolver() {

    }

    /**
     * Returns null when no URL data was found. Otherwise the service is unset if the URL did not
     * parse to one, and build then turns the unset service endpoints into an empty list.
     */
    public final LaunchPlan resolve() {
        LaunchPlan.LaunchData data = extractUrlData();

        if (data != null) {
            LaunchPlan.LaunchPlanBuilder builder = new LaunchPlan.LaunchPlanBuilder();
            builder.setData(data);

            LaunchPlan.ServiceDetail service = findService(data);
            if (service != null) {
                builder.setService(service);

                List<LaunchPlan.ServiceEndpoint> serviceEndpoints = findProviders(service);
                builder.setServiceEndpoints(serviceEndpoints);
            }

            // Activities are resolved even when a service was found, so one plan can offer both
            // kinds of endpoint.
            List<LaunchPlan.ActivityEndpoint> activityEndpoints = resolveActivities();
            builder.setActivityEndpoints(activityEndpoints);

            builder.setIntent(new LaunchPlan.LaunchIntent(intent));

            return builder.build();
        }

        return null;
    }

    private LaunchPlan.LaunchData extractUrlData() {
        // All three checks must pass. For example, a MAIN intent, or a VIEW intent without data,
        // gives null, and resolve then returns no plan.
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getDataString() != null) {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("url", intent.getDataString());
            return new LaunchPlan.LaunchData(data);
        }

        return null;
    }

    /**
     * Accepts either a plain String value or a Map with a String "url" entry. extractUrlData only
     * builds the Map form. ServiceUrlParser.initialize runs before each parse.
     */
    private static LaunchPlan.ServiceDetail findService(LaunchPlan.LaunchData data) {
        if (data.value instanceof String) {
            ServiceUrlParser.initialize();
            return ServiceUrlParser.parse((String) data.value);
        }

        if (data.value instanceof Map) {
            Object url = ((Map<?, ?>) data.value).get("url");

            if (url instanceof String) {
                ServiceUrlParser.initialize();
                return ServiceUrlParser.parse((String) url);
            }
        }

        return null;
    }

    private List<LaunchPlan.ActivityEndpoint> resolveActivities() {
        List<ResolveInfo> resolveInfo = ActivityQuery.queryActivities(intent, context);
        // The list is presized to the query result. Each ResolveInfo becomes one endpoint made of
        // its package name and activity class name.
        List<LaunchPlan.ActivityEndpoint> endpoints = new ArrayList<LaunchPlan.ActivityEndpoint>(resolveInfo.size());

        for (ResolveInfo rInfo : resolveInfo) {
            endpoints.add(new LaunchPlan.ActivityEndpoint(rInfo.activityInfo.packageName, rInfo.activityInfo.name));
        }

        return endpoints;
    }

    /**
     * Returns an empty list when the detail or the provider list is null.
     */
    private List<LaunchPlan.ServiceEndpoint> findProviders(LaunchPlan.ServiceDetail serviceData) {
        GDServiceDetail detail = serviceData.serviceDetail;
        if (detail != null) {

            List<GDServiceProvider> providers = locator.findProviders(detail.getIdentifier(),
                    detail.getVersion(),
                    detail.getServiceType());

            if (providers != null) {
                List<LaunchPlan.ServiceEndpoint> endpoints = new ArrayList<>();
                // The first listed identifier that matches a provider is used alone
                if (serviceData.identifiers != null) {
                    // Example: identifiers {"b", "a"} with providers whose ids are a and b give
                    // the single endpoint for b, because identifiers are scanned in their own
                    // order.
                    for (String id : serviceData.identifiers) {
                        for (GDServiceProvider provider : providers) {
                            if (id.equals(provider.getIdentifier())) {
                                endpoints.add(new LaunchPlan.ServiceEndpoint(
                                        serviceData, provider.getAddress()));
                                return endpoints;
                            }
                        }
                    }
                }

                // Reached when identifiers is null or none of them matches. In that case every
                // provider's address becomes an endpoint, in the locator's order.
                for (GDServiceProvider provider : providers) {
                    endpoints.add(new LaunchPlan.ServiceEndpoint(
                            serviceData,
                            provider.getAddress()));
                }

                return endpoints;
            }
        }

        return Collections.emptyList();
    }
}
