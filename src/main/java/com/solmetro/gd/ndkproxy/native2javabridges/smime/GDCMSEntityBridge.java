/*
 * Exposes static accessors that read or set a GDSMIME.GDCMSEntity's data array, input stream, type
 * and internal info value. Each accessor delegates to the matching underscore-prefixed method
 * inherited from the entity's helper class.
 */
package com.solmetro.gd.ndkproxy.native2javabridges.smime;

import com.solmetro.gd.smime.GDSMIME;

import java.io.InputStream;

final class GDCMSEntityBridge extends GDSMIME.GDCMSEntity.GDCMSEntityHelper {

    private static byte[] getDataArray(GDSMIME.GDCMSEntity gdcmsEntity) {
        return _getDataArray(gdcmsEntity);
    }

    private static void setInputStream(GDSMIME.GDCMSEntity gdcmsEntity, InputStream stream) {
        _setInputStream(gdcmsEntity, stream);
    }

    private static void setType(GDSMIME.GDCMSEntity gdcmsEntity, int aType) {
        _setType(gdcmsEntity, aType);
    }

    /**
     * The info value is carried as a long and passed straight to the helper in both directions.
     */
    private static long getInfoObjInternalData(GDSMIME.GDCMSEntity gdcmsEntity) {
        return _getInfoObjInternalData(gdcmsEntity);
    }

    private static void setInfoObjInternalData(GDSMIME.GDCMSEntity gdcmsEntity, long aInfoObjInternalData) {
        _setInfoObjInternalData(gdcmsEntity, aInfoObjInternalData);
    }
}
