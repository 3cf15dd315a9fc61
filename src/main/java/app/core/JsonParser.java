/*
 * Turns JSON text into lists of JSON objects and turns one object into a WifiNetwork.
 * parseJsonObjects parses the text as a top-level array and passes it to parseJsonArray, which
 * keeps the elements that are objects. Null or malformed input gives null instead of an exception.
 * parseWifiConfiguration reads each field on its own, so a bad field does not stop the others from
 * being read.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser
{
  public static List<JSONObject> parseJsonObjects(String jsonString)
  {
    if (jsonString == null) {
      return null;
    }
    try
    {
      JSONArray jsonElements = new JSONArray(jsonString);
      // A string whose top level is not an array throws JSONException here, which is logged, and
      // null is returned.
      return parseJsonArray(jsonElements);
    }
    catch (JSONException e)
    {
      Logging.warning("JSONParser", "JSONException in createJSONObjects: " + e.getMessage());
    }
    return null;
  }
  
  public static List<JSONObject> parseJsonArray(JSONArray array)
  {
    if (array == null) {
      return null;
    }
    List<JSONObject> output = new LinkedList();
    // An element that cannot be read as an object is logged and skipped, and the loop goes on. So
    // [{"a":1}, 5, {"b":2}] gives two objects, in array order.
    for (int i = 0; i < array.length(); i++) {
      try
      {
        JSONObject jsonObject = array.getJSONObject(i);
        if (jsonObject != null) {
          output.add(jsonObject);
        }
      }
      catch (JSONException e)
      {
        Logging.warning("JSONParser", "JSONException in createJSONObjects: " + e.getMessage());
      }
    }
    return output;
  }
  
  public static WifiNetwork parseWifiConfiguration(JSONObject wifiJson)
  {
    WifiConfigField.EncryptionMode enctyptionType = null;
    String uid = null;
    String ssid = null;
    String password = null;
    if (wifiJson == null) {
      return null;
    }
    try
    {
      // Keys are the enum constant names as returned by name(). For example, the SSID is read from
      // the key "MWC_SSID".
      String uidElement = FeatureFlags.MWC_IDENTIFIER.name();
      if (wifiJson.has(uidElement)) {
        uid = wifiJson.getString(uidElement);
      }
    }
    catch (JSONException e)
    {
      Logging.error("JSONParser", "JSONException at parsing WifiConfiguration: " + e.getMessage());
    }
    try
    {
      String ssidElement = FeatureFlags.MWC_SSID.name();
      if (wifiJson.has(ssidElement)) {
        ssid = wifiJson.getString(ssidElement);
      }
    }
    catch (JSONException e)
    {
      Logging.error("JSONParser", "JSONException at parsing WifiConfiguration: " + e.getMessage());
    }
    try
    {
      String encrytionElement = FeatureFlags.MWC_ENCRYPTION_TYPE.name();
      if (wifiJson.has(encrytionElement)) {
        enctyptionType = WifiConfigField.EncryptionMode.fromCode(wifiJson.getInt(encrytionElement));
      }
    }
    catch (JSONException e)
    {
      Logging.error("JSONParser", "JSONException at parsing WifiConfiguration: " + e.getMessage());
    }
    try
    {
      String passwordElement = FeatureFlags.MWC_PASSWORD.name();
      if (wifiJson.has(passwordElement)) {
        password = wifiJson.getString(passwordElement);
      }
    }
    catch (JSONException e)
    {
      Logging.warning("JSONParser", "JSONException at parsing WifiConfiguration: " + e.getMessage());
    }
    // -1 means "no usable identifier". It stays -1 when the uid key is absent or its text is not
    // an integer. For example, "abc" is logged and left at -1.
    int identifier = -1;
    if (uid != null) {
      try
      {
        identifier = Integer.parseInt(uid);
      }
      catch (NumberFormatException e)
      {
        Logging.warning("JSONParser", "NumberFormatException at parsing WifiConfiguration: " + e.getMessage());
      }
    }
    // A network needs a parsed identifier or an SSID. Encryption and password may still be null. A
    // uid of "-1" counts as absent.
    if ((identifier != -1) || (ssid != null)) {
      return new WifiNetwork(identifier, ssid, enctyptionType, password);
    }
    Logging.error("JSONParser", "parseWifiConfiguration: Neither uid nor ssid");
    return null;
  }
}
