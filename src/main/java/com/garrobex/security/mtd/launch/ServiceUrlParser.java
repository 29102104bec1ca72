/*
 * Turns a service link into a LaunchPlan.ServiceDetail. initialize compiles the shape check once,
 * and parse tests the link against it before reading the host, path segments and query. initialize
 * must run before parse, because parse uses the pattern with no null check.
 */
package com.garrobex.security.mtd.launch;

import android.net.Uri;

import com.solmetro.gd.GDServiceDetail;
import com.solmetro.gd.GDServiceType;

import java.util.regex.Pattern;

/**
 * Reads the service that a link asks for. A service link names an application service, its
 * version and the method to call, and may name the preferred providers:
 * gdservice://service.id/version/method?provider=app.id,app.id&strict=true
 */
final class ServiceUrlParser {

    private static Pattern servicePattern;

    static synchronized void initialize() {
        if (servicePattern == null) {
            // Three non-empty parts free of slash, query and fragment characters, an optional
            // trailing slash, then an optional query or fragment.
            servicePattern = Pattern.compile("gdservice://[^/?#]+/[^/?#]+/[^/?#]+/?([?#].*)?");
        }
    }

    /**
     * @return the service, with the method as its label; null for a link that is no service link
     */
    static synchronized LaunchPlan.ServiceDetail parse(String url) {
        if (!servicePattern.matcher(url).matches()) {
            return null;
        }
        final Uri uri = Uri.parse(url);
        final String providers = uri.getQueryParameter("provider");
        return new LaunchPlan.ServiceDetail(
                new GDServiceDetail(uri.getHost(), uri.getPathSegments().get(0), GDServiceType.GD_SERVICE_TYPE_APPLICATION),
                uri.getPathSegments().get(1),
                providers == null ? null : providers.split(","),
                uri.getBooleanQueryParameter("strict", false));
    }

    private ServiceUrlParser() {}
}
