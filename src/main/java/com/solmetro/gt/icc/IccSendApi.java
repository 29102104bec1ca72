/*
 * Outbound API that an IccDispatcher uses once it is installed through setSendApi. It has calls
 * that report int, long, full bundle and string-array results for an action. It also has boolean
 * verification calls over byte arrays, byte buffers and int holders, and an acknowledge call that
 * takes a single string.
 */
package com.solmetro.gt.icc;

import android.os.Bundle;

import com.solmetro.gt.util.GrowableByteBuffer;

public interface IccSendApi {
   void notifyIntResult(String intentAction, int resultCode, String componentClass);

   void notifyLongResult(String intentAction, String longKeys, long longValues, String componentClass);

   void notifyFull(String appId, String longKeys, String dataType, String keyType, Bundle componentClass, String[] ssp, String innerEndpoints);

   void notifyArray(String action, String stringKeys, String[] stringValues);

   /**
    * The int holder lets the callee pass an int back to the caller alongside the boolean result.
    */
   boolean verifyEndpoints(String appId, GrowableByteBuffer extras, GrowableByteBuffer key, IccIntValue innerEndpoints);

   boolean verifyBytes(byte[] hash, int signatureLength, String componentClass, boolean signatureSize);

   boolean verifyBytesDetailed(byte[] intentAction, IccIntValue intentDataType, String componentPackage, IccIntValue outerEndpoints, boolean signer);

   boolean verifyPair(byte[] alg, byte[] data, boolean useNamed);

   void acknowledge(String outerEndpoints);
}
