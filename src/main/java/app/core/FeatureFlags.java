package app.core;

/**
 * Features a remote-support module can offer, each with the id it is negotiated under (the id
 * counts within one module: monitoring MM_, processes MP_, system logs MSL_, Wi-Fi configuration
 * MWC_). The monitoring ids start after the other SystemInfoType values (1 to 6), as SystemInfoType
 * takes them as its own. The constant names are also the keys of the JSON data the modules send.
 */
public enum FeatureFlags
{
    MODULE_ALL_NO_FEATURES(0),

    MM_CPUUSAGE(7),
    MM_CPUFREQUENCY(8),
    MM_BATTERYLEVEL(9),
    MM_BATTERYCHARGINGSTATE(10),
    MM_BATTERYTEMPERATURE(11),
    MM_RAMUSAGE(12),
    MM_WIFIENABLED(13),
    MM_WIFIIPADDRESS(14),
    MM_WIFIMACADDRESS(15),
    MM_WIFISSID(16),
    MM_DISKUSAGEINTERNAL(17),
    MM_DISKUSAGEEXTERNAL(18),
    MM_EXTERNALDISKMOUNTED(19),
    MM_BLUETOOTHENABLED(20),

    MP_NAME(1),
    MP_PID(2),
    MP_TYPE(3),
    MP_STARTTIME(4),
    MP_MEMORY_USED(5),
    MP_SERVICE_COUNT(6),
    MP_FUNC_GETICON(7),
    MP_FUNC_STOPPROCESSES(8),
    MP_FUNC_UPDATEINTERVAL(9),

    MSL_LOGLEVEL(1),
    MSL_PID(2),
    MSL_MSG(3),
    MSL_TIMESTAMP(4),
    MSL_PROCESSNAME(5),

    MWC_GET_WIFI_CONFIGURATIONS(1),
    MWC_ADD_WIFI_CONFIGURATION(2),
    MWC_CHANGE_WIFI_CONFIGURATION(3),
    MWC_REMOVE_WIFI_CONFIGURATION(4),
    MWC_MONITOR_CONFIGURATIONS(5),
    MWC_IDENTIFIER(6),
    MWC_SSID(7),
    MWC_ENCRYPTION_TYPE(8),
    MWC_PASSWORD(9),
    MWC_ANY(10),
    MWC_OPEN(11),
    MWC_WEP(12),
    MWC_WPA_WPA2_PSK(13);

    private final int id;

    private FeatureFlags(int id)
    {
        this.id = id;
    }

    public final int getId()
    {
        return id;
    }

    public final int getValue()
    {
        return id;
    }

    /** Value of the MP_TYPE field of a process. */
    public static enum ProcessType
    {
        System(0),
        Installed(1);

        private final int value;

        private ProcessType(int value)
        {
            this.value = value;
        }

        public final int getValue()
        {
            return value;
        }
    }
}
