package app.core;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a named HashMap of keys and values which can be transformed
 * into a Json object.
 */
public class JsonParams
{

  private final HashMap<FeatureFlags, Object> values;
  private final String name;
  
  //////////////////////////////////////////////////////////////////////////////////////////////////
  //
  //  CONSTRUCTOR
  //
  //////////////////////////////////////////////////////////////////////////////////////////////////

  public JsonParams(String name)
  {
    this(name, 10);
  }
  
  public JsonParams(String name, int capacity)
  {
    this.name = name;
    values = new HashMap<FeatureFlags, Object>(capacity);
  }
 
  //////////////////////////////////////////////////////////////////////////////////////////////////
  //
  //  GETTER / SETTER
  //
  //////////////////////////////////////////////////////////////////////////////////////////////////
  
  public HashMap<FeatureFlags, Object> getValues()
  {
    return values;
  }
  
  //////////////////////////////////////////////////////////////////////////////////////////////////
  //
  //  PUBLIC FUNCTIONS
  //
  //////////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Add a key value pair to be added to the resulting json obj.
   */
  public void put(FeatureFlags key, Object value)
  {
    this.values.put(key, value);
  }
  
  /**
   * Returns name  
   */
  public String getName()
  {
    return name;
  }
  
  /**
   * Generates and returns the jsonobj using the {@link JsonFactory}
   */
  public JSONObject toJsonObject() throws JSONException
  {
    return JsonFactory.createJsonDataFromMap(values);
  }
  
}
