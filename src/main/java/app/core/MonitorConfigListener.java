package app.core;

/**
 * Hears changes of the Wi-Fi configurations and sends the new list to the partner, as a Get
 * response without a request uuid.
 */
class MonitorConfigListener implements MonitorDataListener
{
    final WifiConfigurationModule owner;

    MonitorConfigListener(WifiConfigurationModule owner)
    {
        this.owner = owner;
    }

    @Override
    public void onMonitorData(int iSessionId, SystemInfoType type, TypedValue value)
    {
        if (type == SystemInfoType.WifiConfigs)
        {
            owner.sendConfigurationList(null);
        }
    }
}
