package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class LocalObserverFactory implements Controller
{
	private final Map<SystemInfoType, AbstractFlowController> observers = new HashMap<SystemInfoType, AbstractFlowController>();
	
	/**
	 * Each supported type is registered with a null value. isSupported checks keys, so a type
	 * counts as supported before its observer exists.
	 */
	public LocalObserverFactory()
	{
		observers.put(SystemInfoType.AppEvents, null);
		observers.put(SystemInfoType.ProcessList, null);
		observers.put(SystemInfoType.ServiceList, null);
		observers.put(SystemInfoType.SystemLogs, null);
		observers.put(SystemInfoType.Screenshot, null);
		observers.put(SystemInfoType.WifiConfigs, null);
	}
	
	@Override
	public ArrayList<FeatureFlags> getMonitorList()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isSupported(SystemInfoType type)
	{
		return observers.containsKey(type);
	}
	
	@Override
	public synchronized AbstractFlowController getFlowController(SystemInfoType type)
	{
		return observers.get(type);
	}

	/**
	 * Synchronized so that concurrent callers get the same observer and never create two for one
	 * type.
	 */
	@Override
	public synchronized AbstractFlowController createFlowController(SystemInfoType type, AuthCallback authCallback)
	{
		AbstractFlowController observer = observers.get(type);
		
		if( observer == null )
		{
			switch(type)
			{
			case AppEvents:
				observer = new AppEventsObserver(authCallback);
				observers.put(type, observer);
				return observer;
				
			case Screenshot:
				observer = new ScreenshotFolderObserver(authCallback);
				observers.put(type, observer);
				return observer;
				
			case ProcessList:
				observer = new ProcessListProvider(authCallback);
				observers.put(type, observer);
				return observer;
				
			case ServiceList:
				observer = new ServiceListObserver(authCallback);
				observers.put(type, observer);
				return observer;
				
			case SystemLogs:
				observer = new SystemLogsObserver(authCallback);
				observers.put(type, observer);
				return observer;
				
			case WifiConfigs:
				observer = new WifiConfigsPoller(authCallback);
				observers.put(type, observer);
				return observer;
			
			// Returns null for a type with no case here.
			default:
				Logging.warning("LocalObserverFactoryBasic", "MonitorType " + type.name() + " not supported");
				break;
			}
		}
		
		return observer;
	}
	
	@Override
	public synchronized void reset()
	{
		for (AbstractFlowController observer : observers.values())
		{
			if(observer == null)
				continue;
			
			observer.clearFlags();
		}
		
		// This also removes the keys, so afterwards isSupported is false for every type.
		// getOrCreateObserver still creates observers on demand.
		observers.clear();
	}
}
