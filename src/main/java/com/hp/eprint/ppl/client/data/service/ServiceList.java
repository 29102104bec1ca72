/*
 * Holds the services read from a services element, each inline service child becoming one entry,
 * and finds, merges and removes them in place.
 */
package com.hp.eprint.ppl.client.data.service;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;

/**
 * The printers known to the application.
 */
@Root(name = "services", strict = false)
public class ServiceList {

    /**
     * Inline means the service elements sit directly under the root with no wrapper element.
     */
    @ElementList(inline = true, required = false, entry = "service")
    private ArrayList<Service> services = new ArrayList<Service>();

    public ArrayList<Service> getServices() {
        return services;
    }

    /** The service with that id in that directory, or null. */
    public Service get(String serviceId, String directoryId) {
        // Both ids must be non-null and match; the first match in list order is returned.
        for (Service service : services) {
            if (serviceId != null && serviceId.equals(service.getId())
                    && directoryId != null && directoryId.equals(service.getDirectoryId())) {
                return service;
            }
        }
        return null;
    }

    public void addAll(ServiceList list) {
        if (list != null) {
            // Appends without checking for duplicates, so the same service can appear twice.
            services.addAll(list.getServices());
        }
    }

    public void remove(Service service) {
        // Removes the first entry equal under Service.equals, that is with the same id and
        // directory id, which need not be the same object.
        services.remove(service);
    }
}
