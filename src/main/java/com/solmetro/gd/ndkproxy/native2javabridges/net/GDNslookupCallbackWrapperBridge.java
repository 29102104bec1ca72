/*
 * Static entry points for native lookup results: each forwards the opaque handlers object, with
 * either a resolved IP string or an integer error code, to the inherited helper methods in
 * GDNetUtility.
 */
package com.solmetro.gd.ndkproxy.native2javabridges.net;

import com.solmetro.gd.net.GDNetUtility;

final class GDNslookupCallbackWrapperBridge extends GDNetUtility.GDNslookupCallbackWrapperHelper {
    private static void onNslookupResponseSuccess(Object handlers, String ip) {
        _onNslookupResponseSuccess(handlers, ip);
    }
    private static void onNslookupResponseFailure( Object handlers, int errorCode)
    {
        GDNetUtility.GDNslookupCallbackWrapperHelper._onNslookupResponseFailure(handlers,errorCode);
    }
}
