/*
 * Converts objects to and from XML bytes with the Simple XML Persister. Both methods are static
 * synchronized, so they share the class lock and only one runs at a time. Both log errors and
 * return null instead of throwing.
 */
package com.hp.eprint.ppl.client.core.serialization;

import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class SerializationHelper {

    /**
     * Thread safe de-serialization method
     */
    public static synchronized  <T> T  Deserialize(Class<? extends T> type, byte[] bytes){
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        T result = null;
        Serializer serializer = new Persister();
        try {
            result =  serializer.read(type, bais);
        } catch (Exception e) {
            Log.e(Constants.LOG_TAG, "SerializationHelper::Deserialize "+e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Thread safe serialization method
     */
    public static synchronized  <T> byte[] Serialize(T data){
        Serializer serializer = new Persister();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        OutputStreamWriter out    = new OutputStreamWriter(baos);
        try {
            serializer.write(data, out);
            // Closing the writer flushes its buffered characters into baos; without it the
            // returned array could be cut short. The writer uses the platform default charset.
            out.close();
        } catch (Exception e) {
            Log.e(Constants.LOG_TAG, "SerializationHelper::Serialize "+e.getMessage());
            e.printStackTrace();
            return null;
        }
        return baos.toByteArray();
    }

}
