package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFactory
{
	/**
	 * Returns null for null input or on JSONException, never a partly filled object. timestamp is
	 * the time of this call, not of the value.
	 */
	public final static JSONObject createJsonData(final SystemInfoType monitorType, final TypedValue value)
	{
		if((monitorType == null) || (value == null))
			return null;
		
		JSONObject jsonValue = new JSONObject();
		
		try 
		{
			long timestamp =  System.currentTimeMillis();
			jsonValue.put("timestamp", timestamp);
			jsonValue.put("monitor", monitorType.getValue());
			jsonValue.put("type", value.getType().getId());
			
			// For arrays, valueToString must give valid JSON array text, or the JSONException path
			// returns null.
			if( value.isArray() )
			{
				jsonValue.put("value", new JSONArray(value.valueToString()));
			}
			else
			{
				jsonValue.put("value", value.getValue());
			}
			
		} 
		catch (JSONException e) 
		{
			Logging.error("JSONFactory", "createJSONData: creation failed because of jsonexception");
			return null;
		}
		
		return jsonValue;
	}

	/**
	 * Unlike the other methods, null input gives an empty object, not null. Entries with null
	 * values are skipped with a warning.
	 */
	public final static JSONObject createJsonDataFromMap(final HashMap<FeatureFlags, Object> myFeatureFlags) throws JSONException
	{
		JSONObject jsonValue = new JSONObject();
		
		if (myFeatureFlags == null)
		{
			Logging.error("JSONFactory", "createJSONData: creation failed because of null parameter");
			return jsonValue;
		}
		
		for (FeatureFlags key : myFeatureFlags.keySet())
		{
			Object val = myFeatureFlags.get(key);
			if(val != null)
			{
				jsonValue.put(key.name(), val);
			}
			else
			{
				Logging.warning("JSONFactory", "createJSONData: could not JSON data - value is null");
			}
		}
		
		return jsonValue;
	}
	
	public final static JSONObject createJsonDataFromPairs(final List<NamedValue> pairs)
	{
		if(pairs == null)
		{
			return null;
		}
		
		JSONObject jsonValue = new JSONObject(); 
		
		for(NamedValue pair : pairs)
		{
			if(pair == null)
			{
				continue;
			}
			
			try
			{
				// A pair that fails is skipped. A later pair with the same name replaces the
				// earlier one.
				jsonValue.put(pair.getName(), pair.getValue());
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		return jsonValue;
	}
	
	/**
	 * monitor must be non-null. Column flags are read once, so all entries share the same set of
	 * fields.
	 */
	public final static JSONObject createJsonLogList(final SystemLogsModule monitor, final List<SystemLogEntry> logList)
	{
		if( logList == null )
			return null;
		
		// check if certain fields should be send in the response
		boolean isLevelEnabled 	  	= monitor.hasFeature(FeatureFlags.MSL_LOGLEVEL);
		boolean isPidEnabled  	  	= monitor.hasFeature(FeatureFlags.MSL_PID);
		boolean isMessageEnabled  	= monitor.hasFeature(FeatureFlags.MSL_MSG);
		boolean isTimestampEnabled  = monitor.hasFeature(FeatureFlags.MSL_TIMESTAMP);
		boolean isProcessNameEnabled= monitor.hasFeature(FeatureFlags.MSL_PROCESSNAME);
		
		Iterator<SystemLogEntry> iter = logList.iterator();
		JSONObject jsonLogEntries = new JSONObject();
		
		while (iter.hasNext())
		{
			SystemLogEntry log = iter.next();
			if(log == null)
				continue;
			
			JSONObject jsonLogEntry = new JSONObject();
			try 
			{
				if( isLevelEnabled )
				{
					final int logLevel = log.getLogLevel().getValue();
					jsonLogEntry.put(FeatureFlags.MSL_LOGLEVEL.name(), logLevel );
				}
				
				if( isPidEnabled )
				{
					jsonLogEntry.put( FeatureFlags.MSL_PID.name(), log.getProcessId());
				}
				
				if( isMessageEnabled )
				{
					jsonLogEntry.put( FeatureFlags.MSL_MSG.name(), log.getMessage() );
				}
				
				if( isTimestampEnabled )
				{
					jsonLogEntry.put( FeatureFlags.MSL_TIMESTAMP.name(), log.getTimestamp() );
				}
				
				if( isProcessNameEnabled )
				{
					jsonLogEntry.put( FeatureFlags.MSL_PROCESSNAME.name(), log.getProcessName() );
				}
				
				// Entries are keyed by uid, so two logs with the same uid keep only the later one.
				// An entry with every column disabled still appears as an empty object.
				jsonLogEntries.put( String.valueOf(log.getUid()), jsonLogEntry );
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
				continue; // skip this entry
			}
		}
		
		return jsonLogEntries;
	}
	
	public final static JSONObject createJsonWifiConfiguration(final WifiNetwork wifiConfig)
	{
		if (wifiConfig == null)
			return null;
		
		JSONObject jsonWifiConfig = new JSONObject();
		
		try
		{
			// The network id is written as a string, not a number.
			jsonWifiConfig.put(FeatureFlags.MWC_IDENTIFIER.name(), String.valueOf(wifiConfig.getNetworkId()));
			jsonWifiConfig.put(FeatureFlags.MWC_SSID.name(), wifiConfig.getSsid());
			jsonWifiConfig.put(FeatureFlags.MWC_ENCRYPTION_TYPE.name(), wifiConfig.getEncryption().getCode());
		}
		catch (JSONException e)
		{
			Logging.error("JSONFactory", "JSONException in createJSONWifiConfiguration(): " + e.getMessage());
			return null;
		}
		
		return jsonWifiConfig;
	}
	
	public final static JSONArray createJsonArray(JSONObject[] jsonObjects)
	{
		if (jsonObjects == null)
			return null;
		
		JSONArray jsonArr = new JSONArray();
		
		for (int i = 0; i < jsonObjects.length; ++i)
		{
			jsonArr.put(jsonObjects[i]);
		}
		
		return jsonArr;
	}
	
	public final static JSONArray createJsonArrayFromList(List<?> jsonObjectList)
	{
		if (jsonObjectList == null)
			return null;
		
		JSONArray jsonArr = new JSONArray();
		
		for (Object obj : jsonObjectList)
		{
			jsonArr.put(obj);
		}
		
		return jsonArr;
	}
	
}
