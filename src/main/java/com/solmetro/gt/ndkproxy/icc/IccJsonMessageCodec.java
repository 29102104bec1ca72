/*
 * Converts ICC messages between Java values and JSON-RPC-style JSONObjects. The build methods
 * assemble request, result and error envelopes, and putValue/appendValue recursively encode maps,
 * ArrayLists and byte arrays into tagged "__jsonclass__" descriptors shaped ["Object", [ {...} ]]
 * and ["Uint8Array", ["<base64>"]]. parseMessageObject goes the other way: it classifies incoming
 * text by which top-level keys are present and decodes the payload through decodeValue,
 * parseObject, parseArray and parseByteArray. Decoded values reach callers only through
 * IccValueHolder outputs, and only when the runtime type matches. The class holds no state and
 * every method is static.
 */
package com.solmetro.gt.ndkproxy.icc;

import android.util.Base64;

import com.solmetro.gt.icc.IccValueHolder;
import com.solmetro.gt.ndkproxy.util.GTLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class IccJsonMessageCodec {

  /**
   * Gate used by the build methods: a payload that fails it is left out of the message entirely
   * rather than written as JSON null, so buildRequest with null params yields a message with no
   * "params" key at all.
   */
  private static boolean isSerializable(final Object obj) {
    // WARNING: Keep this check in sync with the checks in appendValue() and putValue().
    return (obj != null &&
            (com.solmetro.gt.icc.IccBundleKeys.isEmpty(obj) ||
             obj instanceof Boolean ||
             obj instanceof Integer ||
             obj instanceof Float ||
             obj instanceof Double ||
             obj instanceof String ||
             obj instanceof byte[] ||
             obj instanceof HashMap ||
             obj instanceof ArrayList));
  }

  /**
   * org.json removes a key when put is given a null value, so a null serviceId leaves no
   * "service-id" key and parseMessageObject would then not classify the message as a request.
   * putValue returns the same object, so the chained return is the message itself.
   */
  public static JSONObject buildRequest(
    String id,
    String serviceId,
    String version,
    String method,
    Object params
  ) throws JSONException {
    JSONObject message = new JSONObject();
    message.put("id", id);
    message.put("service-id", serviceId);
    message.put("version", version);
    message.put("method", method);
    return isSerializable(params) ? putValue(message, "params", params) : message;
  }

  /**
   * The result envelope carries only "id" and, when serializable, "result"; parseMessageObject
   * recognises it by "id" being present with neither "service-id" nor "error".
   */
  public static JSONObject buildResult(
    String id,
    Object result
  ) throws JSONException {
    JSONObject message = new JSONObject();
    message.put("id", id);
    return isSerializable(result) ? putValue(message, "result", result) : message;
  }

  /**
   * The error details and the optional "data" go into the inner "error" object, while "id" sits
   * beside it at the top level, which is where the parser's error branch reads it.
   */
  public static JSONObject buildError(
    String id,
    int code,
    boolean custom,
    String errorMsg,
    Object data
  ) throws JSONException {
    JSONObject message = new JSONObject();
    JSONObject error = new JSONObject();
    error.put("code", code);
    error.put("custom", custom);
    error.put("message", errorMsg);
    message.put(
      "error",
      isSerializable(data) ? putValue(error, "data", data) : error
    );
    message.put("id", id);
    return message;
  }

  /**
   * Parses this JSON-RPC message and stores its values in the specified outputs.
   */
  public static boolean parseMessageObject(
    String messageText,
    IccValueHolder<String> service,   // If not empty: means a request
    IccValueHolder<String> id,
    IccValueHolder<String> version,
    IccValueHolder<String> message,   // Received error message
    IccValueHolder<String> method,
    IccValueHolder<Object> payload,  // Either params, result or data
    IccValueHolder<Integer> code,     // If not empty: means an error
    IccValueHolder<Boolean> custom
  ) throws JSONException {
    // WARNING: Only ever assign to the output parameters directly from inside
    // invokeIfInstance() or from within a conditional statement which asserts the
    // correct type of the value being assigned.

    GTLog.logTagged(16, "IccJsonCommandProcessor", "IccJsonCommandProcessor" +
                                                   ".parseMessageObject\n");

    // Text that is not a JSON object makes this constructor throw JSONException, which propagates
    // to the caller.
    JSONObject jsonMessage = new JSONObject(messageText);
    Object serviceObj = jsonMessage.opt("service-id");
    Object idObj = jsonMessage.opt("id");
    Object versionObj = jsonMessage.opt("version");
    Object messageObj = jsonMessage.opt("message");
    Object methodObj = jsonMessage.opt("method");
    Object error = jsonMessage.opt("error");

    // Classification order matters: a message with both "service-id" and "error" is treated as a
    // request, and false is returned only when none of service-id, error or id is present. A JSON
    // null value still counts as present because opt returns JSONObject.NULL rather than null.
    if (serviceObj != null) {
      Object params = jsonMessage.opt("params");
      Object parsedParams = null;
      // Absent params leave parsedParams null, and invokeIfInstance ignores null, so the payload
      // holder is left untouched.
      if (params != null) parsedParams = decodeValue(params);
      // Each output is set only if its value is a String; a numeric "id": 7 arrives as Integer and
      // leaves id unchanged.
      invokeIfInstance(String.class, service, serviceObj);
      invokeIfInstance(String.class, id, idObj);
      // In the request branch "message" is read from the top level, whereas the error branch reads
      // it from inside "error".
      invokeIfInstance(String.class, message, messageObj);
      invokeIfInstance(String.class, version, versionObj);
      invokeIfInstance(String.class, method, methodObj);
      invokeIfInstance(Object.class, payload, parsedParams);
    } else if (error != null) {
      // A non-object "error", such as a plain string, still counts as parsed, but no output is
      // written.
      if (!(error instanceof JSONObject)) return true;

      JSONObject jsonError = (JSONObject) error;
      Object message2 = jsonError.opt("message");
      Object code1 = jsonError.opt("code");
      Object custom1 = jsonError.opt("custom");
      Object data = jsonError.opt("data");
      Object parsedData = null;
      if (data != null) parsedData = decodeValue(data);
      invokeIfInstance(String.class, id, idObj);
      invokeIfInstance(String.class, message, message2);
      // code is set only when org.json produced an Integer; a number with a fraction becomes a
      // Double and is skipped.
      invokeIfInstance(Integer.class, code, code1);
      invokeIfInstance(Boolean.class, custom, custom1);
      invokeIfInstance(Object.class, payload, parsedData);
    } else if (idObj != null) {
      Object result = jsonMessage.opt("result");
      Object parsedResult = null;
      if (result != null) parsedResult = decodeValue(result);
      invokeIfInstance(String.class, id, idObj);
      invokeIfInstance(Object.class, payload, parsedResult);
    } else {
      return false;
    }

    return true;
  }

  /**
   * Accepts exactly {"__jsonclass__": ["Uint8Array", ["<base64>"]]} and returns null for any other
   * shape under that key. getJSONArray throws JSONException when the key is missing or is not an
   * array. Flag 0 is Base64.DEFAULT, the same flag encodeBytes uses.
   */
  private static byte[] parseByteArray(JSONObject object) throws JSONException {
    JSONArray descriptor = object.getJSONArray("__jsonclass__");

    if (2 == descriptor.length()) {
      Object headerElement = descriptor.get(0);
      if ((headerElement instanceof String) && "Uint8Array".equals((String) headerElement)) {
        Object payloadElement = descriptor.get(1);
        if (payloadElement instanceof JSONArray) {
          JSONArray payloadArray = (JSONArray) payloadElement;
          if (1 == payloadArray.length()) {
            Object payloadValue = payloadArray.get(0);
            if (payloadValue instanceof String) {
              return Base64.decode(((String) payloadValue).getBytes(), 0);
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Counterpart of parseByteArray for the "Object" header: builds a HashMap from the single inner
   * object, returns null for any other descriptor shape, and throws JSONException when
   * "__jsonclass__" is absent.
   */
  private static Map<String, Object> parseObject(JSONObject object) throws JSONException {
    JSONArray descriptor = object.getJSONArray("__jsonclass__");

    if (2 == descriptor.length()) {
      Object headerElement = descriptor.get(0);
      if ((headerElement instanceof String) && "Object".equals((String) headerElement)) {
        Object payloadElement = descriptor.get(1);
        if (payloadElement instanceof JSONArray) {
          JSONArray payloadArray = (JSONArray) payloadElement;
          if (1 == payloadArray.length()) {
            Object payloadValue = payloadArray.get(0);
            if (payloadValue instanceof JSONObject) {
              Map<String, Object> map = new HashMap<String, Object>(4);

              JSONObject jsonObject = (JSONObject) payloadValue;
              Iterator<?> iter = jsonObject.keys();
              while (iter.hasNext()) {
                String keyStr = (String) iter.next();
                Object value = jsonObject.get(keyStr);

                // JSON null becomes a real null map value here, whereas decodeValue turns a
                // top-level null into IccBundleKeys.getEmpty().
                if (value == JSONObject.NULL) {
                  map.put(keyStr, null);
                } else if (value instanceof JSONArray) {
                  map.put(keyStr, parseArray((JSONArray) value));
                } else if (value instanceof JSONObject) {
                  JSONObject subobject = (JSONObject) value;
                  // A nested object is tried as bytes first, then as a map; if both return null
                  // the key is dropped instead of being stored as null.
                  Object parsedObject = parseByteArray(subobject);
                  if (parsedObject == null) parsedObject = parseObject(subobject);
                  if (parsedObject != null) map.put(keyStr, parsedObject);
                } else {
                  // Strings, booleans and numbers are stored as org.json produced them, for
                  // example Integer, Long or Double.
                  map.put(keyStr, value);
                }
              }

              return map;
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Elements are decoded in order and JSON null stays a null element, but a nested object that
   * neither parser accepts is skipped, so every later element moves down one index.
   */
  private static ArrayList<Object> parseArray(JSONArray array) throws JSONException {
    ArrayList<Object> list = new ArrayList<Object>();
    int len = array.length();
    for (int i = 0; i < len; ++i) {
      if (array.isNull(i)) {
        list.add(null);
      } else {
        Object value = array.get(i);
        if (value instanceof JSONObject) {
          JSONObject object = (JSONObject) value;
          Object obj = parseByteArray(object);
          if (obj == null) obj = parseObject(object);
          if (obj != null) list.add(obj);
        } else if (value instanceof JSONArray) {
          list.add(parseArray((JSONArray) value));
        } else {
          list.add(value);
        }
      }
    }
    return list;
  }

  /**
   * Produces the shape parseByteArray accepts. The null branch is never reached from putValue or
   * appendValue, because both test for null before the byte[] case.
   */
  private static JSONObject encodeBytes(byte[] bytes) throws JSONException {
    if (bytes != null) {
      JSONObject object = new JSONObject();

      JSONArray descriptor = new JSONArray();
      descriptor.put("Uint8Array");

      // Base64.DEFAULT output can contain line breaks; decoding with the same flag accepts them.
      byte[] buffer = Base64.encode(bytes, 0);
      String encoded = new String(buffer);

      JSONArray array = new JSONArray();
      array.put(encoded);
      descriptor.put(array);

      object.put("__jsonclass__", descriptor);
      return object;
    } else {
      return null;
    }
  }

  /**
   * Each entry is encoded recursively through putValue, so nested maps, lists and byte arrays get
   * their own descriptors and a null entry value becomes JSON null.
   */
  private static JSONObject encodeObject(Map<String, Object> map) throws JSONException {
    if (map != null) {
      JSONObject object = new JSONObject();

      JSONArray header = new JSONArray();
      header.put("Object");

      JSONObject obj = new JSONObject();
      for (Map.Entry<String, Object> entry : map.entrySet()) {
        obj = putValue(obj, entry.getKey(), entry.getValue());
      }

      JSONArray array = new JSONArray();
      array.put(obj);
      header.put(array);

      object.put("__jsonclass__", header);
      return object;
    } else {
      return null;
    }
  }

  /**
   * Returns null for a null list; otherwise returns a new JSONArray with each element appended
   * through appendValue in list order.
   */
  private static JSONArray encodeArray(ArrayList<Object> list) throws JSONException {
    JSONArray array = null;
    if (list != null) {
      array = new JSONArray();
      int len = list.size();
      for (int i = 0; i < len; ++i) {
        array = appendValue(array, list.get(i));
      }
    }
    return array;
  }

  /**
   * Array counterpart of putValue with the same type order. Null or an IccBundleKeys empty marker
   * becomes JSON null, a Map, ArrayList or byte[] is wrapped in its descriptor, and anything else
   * is stored as is.
   */
  private static JSONArray appendValue(JSONArray array, Object value) throws JSONException {
    if (value == null || com.solmetro.gt.icc.IccBundleKeys.isEmpty(value)) {
      array.put(JSONObject.NULL);
    } else if (value instanceof Map) {
      array.put(encodeObject((Map<String, Object>) value));
    } else if (value instanceof ArrayList) {
      array.put(encodeArray((ArrayList<Object>) value));
    } else if (value instanceof byte[]) {
      array.put(encodeBytes((byte[]) value));
    } else {
      array.put(value);
    }

    return array;
  }

  /**
   * Map is tested before ArrayList and byte[], and the remaining values (Boolean, numbers, String)
   * go straight to JSONObject.put. Returns the object it was given so callers can chain or
   * reassign it.
   */
  private static JSONObject putValue(JSONObject object, String key, Object value)
    throws JSONException {

    // WARNING: Any extra parameter combination handled here must be added to IccJsonMessageCodec
    // .isSerializable.
    if (value == null || com.solmetro.gt.icc.IccBundleKeys.isEmpty(value)) {
      object.put(key, JSONObject.NULL);
    } else if (value instanceof Map) {
      object.put(key, encodeObject((Map<String, Object>) value));
    } else if (value instanceof ArrayList) {
      object.put(key, encodeArray((ArrayList<Object>) value));
    } else if (value instanceof byte[]) {
      object.put(key, encodeBytes((byte[]) value));
    } else {
      object.put(key, value);
    }

    return object;
  }

  /**
   * Entry point for decoding a payload. Objects are tried as "Object" and then as "Uint8Array"
   * descriptors; the headers differ, so at most one can match, and an object without
   * "__jsonclass__" makes parseObject throw JSONException. Arrays become ArrayLists, scalars pass
   * through, and JSON null becomes IccBundleKeys.getEmpty() so the payload holder is still set.
   */
  private static Object decodeValue(Object obj) throws JSONException {
    Object decodedObj = null;

    if (obj instanceof JSONObject) {
      JSONObject object = (JSONObject) obj;
      decodedObj = parseObject(object);
      if (decodedObj == null) {
        decodedObj = parseByteArray(object);
      }
    } else if (obj instanceof JSONArray) {
      JSONArray array = (JSONArray) obj;
      decodedObj = parseArray(array);
    } else if (obj == JSONObject.NULL) {
      decodedObj = com.solmetro.gt.icc.IccBundleKeys.getEmpty();
    } else {
      decodedObj = obj;
    }

    return decodedObj;
  }

  /**
   * Writes only when input is non-null and an instance of T; otherwise the holder's prior value
   * survives an absent or mistyped field.
   */
  private static <T> void invokeIfInstance(
    Class<T> cls,
    IccValueHolder<T> output,
    Object input
  ) {
    if (input != null && cls.isInstance(input)) {
      output.setValue((T) input);
    }
  }
}
