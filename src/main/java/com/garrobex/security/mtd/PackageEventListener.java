package com.garrobex.security.mtd;

/**
 * Implemented by PackageEventManager. event_type carries action names such as PACKAGE_ADDED.
 */
interface PackageEventListener {

    /** Called upon arrival of a system event related to a package.
     @param packageName  name of package for with the event was generated
     @param event_type   type of notified event  */
    void onPackageEvent(String packageName, String event_type);

}
