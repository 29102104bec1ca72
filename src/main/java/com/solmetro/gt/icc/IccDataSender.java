/*
 * Contract for sending intents, bundles, long values and string arrays to named actions or
 * components, together with several verification calls. The verification calls take byte arrays,
 * buffers or int holders and report success as a boolean.
 */
package com.solmetro.gt.icc;

import android.os.Bundle;

import com.solmetro.gt.util.GrowableByteBuffer;

public interface IccDataSender {
   void sendIntent(String action, int intentType, String componentClass);

   void sendIntentWithData(String action, int intentType, String componentClass, String dataUri);

   void sendBundle(String action, Bundle bundleKeys, String[] bundleValues, String componentClass);

   void sendLong(String action, String longKeys, long longValues, String componentClass);

   void sendArray(String action, String stringKeys, String[] stringValues);

   /**
    * IccIntValue is a mutable int box, so the callee can pass an int back through it to the
    * caller.
    */
   boolean verifyEndpoints(String appId, GrowableByteBuffer extras, GrowableByteBuffer key, IccIntValue innerEndpoints);

   boolean verifyData(byte[] bundleKeys);

   boolean verifySignature(byte[] bundleValues, int signatureLength, String componentClass, boolean signatureSize);

   boolean verifyDetached(byte[] intentAction, IccIntValue intentDataType, String componentPackage, IccIntValue outerEndpoints, boolean useSigner);

   boolean verifyBytes(byte[] hash, byte[] className, boolean useNamed);
}
