/*
 * Finds service components in other installed packages and returns them as one list, ordered by
 * AppEntry's priority and install-time comparison. Two resolver queries feed it: ICC services
 * whose metadata declares version 2.3 or later, and ID services with no version check. Both
 * queries drop any service in this app's own package.
 */
package com.garrobex.security.mtd.discovery;

import android.content.pm.ResolveInfo;

import com.garrobex.security.mtd.context.AppContextProvider;
import com.garrobex.security.mtd.gms.IccPackageResolver;
import com.solmetro.gt.icc.IccIntents;
import com.solmetro.gt.icc.IccVersion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PackageScanner
{
    public static List<AppEntry> getSortedEntries() {
        final List<AppEntry> collectMetaDataServices = collectMetaDataServices();
        final List<AppEntry> collectAllServices = collectAllServices();
        // Results of both queries are merged before sorting, so a component returned by both
        // queries appears twice.
        final ArrayList list = new ArrayList();
        list.addAll(collectMetaDataServices);
        list.addAll(collectAllServices);
        // The comparator from AppEntry's no-argument constructor holds no data of its own; only
        // the fields of the entries being compared matter.
        Collections.sort((List<Object>)list, new AppEntry());
        return (List<AppEntry>)list;
    }

    private static List<AppEntry> collectMetaDataServices() {
        final List<ResolveInfo> queryIccServices = IccPackageResolver.queryIccServices();
        final ArrayList<AppEntry> list = new ArrayList<AppEntry>();
        for (final ResolveInfo resolveInfo : queryIccServices) {
            // A service with no version in its metadata is skipped, and so is any service whose
            // version is below V2_3.
            if (!resolveInfo.serviceInfo.packageName.equals(AppContextProvider.getInstance().getContext().getPackageName()) && IccIntents.getIccVersion4(resolveInfo.serviceInfo.metaData) != null && IccIntents.getIccVersion4(resolveInfo.serviceInfo.metaData).compareTo(IccVersion.V2_3) >= 0) {
                list.add(new AppEntry(resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name));
            }
        }
        return list;
    }

    private static List<AppEntry> collectAllServices() {
        final List<ResolveInfo> queryIdServices = IccPackageResolver.queryIdServices();
        final ArrayList<AppEntry> list = new ArrayList<AppEntry>();
        for (final ResolveInfo resolveInfo : queryIdServices) {
            // Any ID service outside this app's package is kept, whatever its metadata says.
            if (!resolveInfo.serviceInfo.packageName.equals(AppContextProvider.getInstance().getContext().getPackageName())) {
                list.add(new AppEntry(resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name));
            }
        }
        return list;
    }
}
