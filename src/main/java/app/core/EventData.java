/*
 * Typed key-value store for event payloads. Each setter wraps its value in a holder type and puts
 * it into an EnumMap keyed by EventKeys, replacing any earlier value for that key. Each getter
 * casts the stored holder back to the type it expects and unwraps it. A missing key or a holder of
 * another type is logged and answered with a default instead of an exception. A shared INSTANCE
 * exists, but the constructor is not private, so separate instances can also be made.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * This class represents data that will be passed with an event.
 * Holds value types and the corresponding enum via a map.
 *
 */

public class EventData
{
  public static final EventData INSTANCE = new EventData();
  /**
   * EnumMap keeps entries in EventKeys declaration order, which is the order toString prints them.
   */
  private final Map<EventKeys, Defaults> values = new EnumMap(EventKeys.class);

  public final void setBool(EventKeys k, boolean flag)
  {
    values.put(k, new BooleanHolder(flag));
  }

  public final void setInt(EventKeys k, int v)
  {
    values.put(k, new IntValue(v));
  }

  public final void setLong(EventKeys k, long v)
  {
    values.put(k, new LongValue(v));
  }

  public final void setString(EventKeys k, String v)
  {
    values.put(k, new TextValue(v));
  }

  public final void setByteArray(EventKeys k, byte[] v)
  {
    values.put(k, new ByteArrayHolder(v));
  }

  /**
   * Stores the listener under k; getEnumValue returns it.
   */
  public final void setEnumValue(EventKeys k, ListenerHolder.Listener listener)
  {
    values.put(k, new ListenerHolder(listener));
  }

  public final void setListValue(EventKeys k, List<?> list)
  {
    values.put(k, new ListValue(list));
  }

  /**
   * Returns false both when k is absent and when it holds another holder type. Both cases are
   * logged, but callers cannot tell them from a stored false.
   */
  public final boolean getBool(EventKeys k)
  {
    boolean result = false;
    try
    {
      BooleanHolder helper;
      BooleanHolder tmp = (BooleanHolder)values.get(k);
      helper = tmp;

      if(helper != null)
      {
        result = helper.getFlag();
      }
      else
      {
        Logging.error("EventProperties", "getBool - entry not found: " + k);
      }
    }
    catch(ClassCastException cce)
    {
      Logging.error("EventProperties", "getBool: " + cce.getMessage());
    }
    return result;
  }

  /**
   * Defaults to 0 on a missing key or a mismatched type.
   */
  public final int getInt(EventKeys k)
  {
    int result = 0;
    try
    {
      IntValue helper = (IntValue)values.get(k);

      if(helper != null)
      {
        result = helper.getValue();
      }
      else
      {
        Logging.error("EventProperties", "getInt - entry not found: " + k);
      }
    }
    catch(ClassCastException cce)
    {
      Logging.error("EventProperties", "getInt: " + cce.getMessage());
    }
    return result;
  }

  public final long getLong(EventKeys k)
  {
    long result = 0;
    try
    {
      LongValue helper = (LongValue)values.get(k);

      if(helper != null)
      {
        result = helper.getValue();
      }
      else
      {
        Logging.error("EventProperties", "getLong - entry not found: " + k);
      }
    }
    catch(ClassCastException cce)
    {
      Logging.error("EventProperties", "getLong: " + cce.getMessage());
    }
    return result;
  }

  /**
   * Falls back to an empty string, not null, when the entry is missing or of another type.
   */
  public final String getString(EventKeys k)
  {
    String result = "";
    try
    {
      TextValue helper = (TextValue)values.get(k);

      if(helper != null)
      {
        result = helper.getText();
      }
      else
      {
        Logging.error("EventProperties", "getString - entry not found: " + k);
      }
    }
    catch(ClassCastException cce)
    {
      Logging.error("EventProperties", "getString: " + cce.getMessage());
    }
    return result;
  }

  /**
   * Returns null on a missing or mismatched entry, so callers need a null check.
   */
  public final byte[] getByteArray(EventKeys k)
  {
    byte[] result = null;
    try
    {
      ByteArrayHolder helper = (ByteArrayHolder)values.get(k);

      if(helper != null)
      {
        result = helper.getData();
      }
      else
      {
        Logging.error("EventProperties", "getByteArray - entry not found: " + k);
      }
    }
    catch(ClassCastException cce)
    {
      Logging.error("EventProperties", "getByteArray: " + cce.getMessage());
    }
    return result;
  }

  /**
   * Returns null when the entry is missing or is not a ListenerHolder.
   */
  public final ListenerHolder.Listener getEnumValue(EventKeys k)
  {
    ListenerHolder.Listener result = null;
    try
    {
      ListenerHolder helper = (ListenerHolder)values.get(k);

      if(helper != null)
      {
        result = helper.getListener();
      }
      else
      {
        Logging.error("EventProperties", "getEnumValue - entry not found: " + k);
      }
    }
    catch(ClassCastException cce)
    {
      Logging.error("EventProperties", "getEnumValue: " + cce.getMessage());
    }
    return result;
  }

  /**
   * Returns null when the entry is missing or is not a ListValue.
   */
  public final List < ? > getListValue(EventKeys k)
  {
    List result = null;
    try
    {
      ListValue helper = (ListValue)values.get(k);

      if(helper != null)
      {
        result = helper.getList();
      }
      else
      {
        Logging.error("EventProperties", "getListValue - entry not found: " + k);
      }
    }
    catch(ClassCastException cce)
    {
      Logging.error("EventProperties", "getListValue: " + cce.getMessage());
    }
    return result;
  }

  /**
   * Writes one line per entry: the key, a space, then the holder's own string form.
   */
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    for(Map.Entry < EventKeys, Defaults > entry : values.entrySet())
    {
      sb.append(entry.getKey());
      sb.append(' ');
      sb.append(entry.getValue());
      sb.append('\n');
    }
    return sb.toString();
  }
}
