/*
 * Holds the result of resolving a link: the extracted data, an optional service detail, lists of
 * service and activity endpoints, and the original intent. LaunchPlanBuilder collects these in any
 * order. Its build puts empty lists in place of unset endpoint lists, so a plan made by the
 * builder never has null endpoint lists. The data, service and intent fields may still be null.
 * The two endpoint kinds share a name and are told apart by isServiceEndpoint.
 */
package com.garrobex.security.mtd.launch;

import android.content.Intent;

import com.solmetro.gd.GDServiceDetail;

import java.util.Collections;
import java.util.List;

public final class LaunchPlan {

    public final ServiceDetail service;
    public final LaunchData data;
    public final List<ServiceEndpoint> serviceEndpoints;
    public final List<ActivityEndpoint> activityEndpoints;
    public final LaunchIntent intent;

    private LaunchPlan(
            LaunchData data,
            ServiceDetail service,
            List<ServiceEndpoint> serviceEndpoints,
            List<ActivityEndpoint> activityEndpoints,
            LaunchIntent intent){
        this.data = data;
        this.service = service;
        this.serviceEndpoints = serviceEndpoints;
        this.activityEndpoints = activityEndpoints;
        this.intent = intent;
    }

    public final static class LaunchPlanBuilder{

        private LaunchData data;
        private ServiceDetail service;
        private List<ServiceEndpoint> serviceEndpoints;
        private List<ActivityEndpoint> activityEndpoints;
        private LaunchIntent intent;

        public final LaunchPlanBuilder setData(LaunchData data) {
            this.data = data;
            return this;
        }

        public final LaunchPlanBuilder setService(ServiceDetail service) {
            this.service = service;
            return this;
        }

        public final LaunchPlanBuilder setServiceEndpoints(List<ServiceEndpoint> serviceEndpoints) {
            this.serviceEndpoints = serviceEndpoints;
            return this;
        }

        public final LaunchPlanBuilder setActivityEndpoints(List<ActivityEndpoint> activityEndpoints) {
            this.activityEndpoints = activityEndpoints;
            return this;
        }

        public final LaunchPlanBuilder setIntent(LaunchIntent intent) {
            this.intent = intent;
            return this;
        }

        /**
         * Only the two lists get defaults, so callers can iterate endpoints without null checks.
         * Data, service and intent pass through as set, possibly null.
         */
        public final LaunchPlan build() {
            if (serviceEndpoints == null) {
                serviceEndpoints = Collections.emptyList();
            }

            if (activityEndpoints == null) {
                activityEndpoints = Collections.emptyList();
            }

            return new LaunchPlan(data, service, serviceEndpoints, activityEndpoints, intent);
        }
    }

    /**
     * Produces a plan with every field null, including the endpoint lists, because it skips the
     * builder's empty-list defaults. Being private, it is reachable only from inside LaunchPlan.
     */
    private LaunchPlan() {
        this(null, null, null, null, null);
    }

    /**
     * Wraps the Intent that ActivityLauncher later modifies in place, so the launcher and the plan
     * share one object.
     */
    public static final class LaunchIntent{

        public final Intent intent;
        LaunchIntent(Intent intent){
            this.intent = intent;
        }
    }

    /**
     * In the shown code, value is either a String or a Map whose "url" entry findService reads.
     */
    public static final class LaunchData {

        public final Object value;
        public final String[] keys;

        public LaunchData(Object value) {
            this.value = value;
            // This constructor always leaves keys null.
            this.keys = null;
        }
    }

    /**
     * identifiers lists preferred provider identifiers. findProviders tries them in order and
     * keeps only the first match.
     */
    public static final class ServiceDetail {

        public final GDServiceDetail serviceDetail;
        public final String[] identifiers;
        public final String label;
        public final boolean strict;

        ServiceDetail(GDServiceDetail serviceDetail, String label, String[] identifiers, boolean strict) {
            this.serviceDetail = serviceDetail;
            this.label = label;
            this.identifiers = identifiers;
            this.strict = strict;
        }
    }

    /**
     * The private constructor means only classes nested in LaunchPlan can extend Endpoint.
     */
    public static abstract class Endpoint {

        public final String name;

        private Endpoint(String name) {
            this.name = name;
        }

        public abstract boolean isServiceEndpoint();
    }

    public static final class ActivityEndpoint extends Endpoint {

        public final String activityName;

        ActivityEndpoint(String name, String activityName) {
            super(name);
            this.activityName = activityName;
        }

        @Override
        public final boolean isServiceEndpoint() {
            return false;
        }
    }

    /**
     * Here name holds the provider address, which LinkResolver passes as endpointName.
     */
    public static final class ServiceEndpoint extends Endpoint {

        public final ServiceDetail service;

        ServiceEndpoint(ServiceDetail service, String endpointName) {
            super(endpointName);
            this.service = service;
        }

        @Override
        public final boolean isServiceEndpoint() {
            return true;
        }
    }
}
