/*
 * Lists system information kinds, each with an int code. The first six are set directly to 1..6,
 * and the rest take the getValue of a FeatureFlags constant. fromValue looks a code up in a
 * SparseArray that the static block fills, and returns null for a code no constant has.
 */
package app.core;

import android.util.SparseArray;

/**
 * Enumeration of general system information data.
 *
 */
public enum SystemInfoType
{
  AppEvents(1),
  ProcessList(2),
  ServiceList(3),
  SystemLogs(4),
  Screenshot(5),
  WifiConfigs(6),
  /**
   * = {@link FeatureFlags#MM_CPUUSAGE}
   */
  CpuUsage(FeatureFlags.MM_CPUUSAGE),
  /**
   * = {@link FeatureFlags#MM_CPUFREQUENCY}
   */
  CpuFrequency(FeatureFlags.MM_CPUFREQUENCY),
  /**
   * = {@link FeatureFlags#MM_BATTERYLEVEL}
   */
  BatteryLevel(FeatureFlags.MM_BATTERYLEVEL),
  /**
   * = {@link FeatureFlags#MM_BATTERYCHARGINGSTATE}
   */
  BatteryChargingState(FeatureFlags.MM_BATTERYCHARGINGSTATE),
  /**
   * = {@link FeatureFlags#MM_BATTERYTEMPERATURE}
   */
  BatteryTemperature(FeatureFlags.MM_BATTERYTEMPERATURE),
  /**
   * = {@link FeatureFlags#MM_RAMUSAGE}
   */
  RamUsage(FeatureFlags.MM_RAMUSAGE),
  /**
   * = {@link FeatureFlags#MM_WIFIENABLED}
   */
  WifiEnabled(FeatureFlags.MM_WIFIENABLED),
  /**
   * = {@link FeatureFlags#MM_WIFIIPADDRESS}
   */
  WifiIpAddress(FeatureFlags.MM_WIFIIPADDRESS),
  /**
   * = {@link FeatureFlags#MM_WIFISSID}
   */
  WifiSSID(FeatureFlags.MM_WIFISSID),
  /**
   * = {@link FeatureFlags#MM_WIFIMACADDRESS}
   */
  WifiMacAddress(FeatureFlags.MM_WIFIMACADDRESS),
  /**
   * = {@link FeatureFlags#MM_DISKUSAGEINTERNAL}
   */
  DiskUsageInternal(FeatureFlags.MM_DISKUSAGEINTERNAL),
  /**
   * = {@link FeatureFlags#MM_DISKUSAGEEXTERNAL}
   */
  DiskUsageExternal(FeatureFlags.MM_DISKUSAGEEXTERNAL),
  /**
   * = {@link FeatureFlags#MM_EXTERNALDISKMOUNTED}
   */
  ExternalDiskMounted(FeatureFlags.MM_EXTERNALDISKMOUNTED),
  /**
   * = {@link FeatureFlags#MM_BLUETOOTHENABLED}.
   */
  BluetoothEnabled(FeatureFlags.MM_BLUETOOTHENABLED);

  private final int value;
  /**
   * Enum constants are created before this field and the static block run. The constructors do not
   * touch byValue, so it is safe that the map is filled only afterwards.
   */
  private static final SparseArray<SystemInfoType> byValue = new SparseArray<SystemInfoType>(values().length);

  public static SystemInfoType fromValue(int value)
  {
    return byValue.get(value);
  }

  static
  {
    // If two constants share a code, the later one overwrites the earlier. The FeatureFlags values
    // must therefore differ from 1..6 and from each other for every constant to be found.
    for (SystemInfoType e : values())
      byValue.put(e.value, e);
  }

  private SystemInfoType(int value)
  {
    this.value = value;
  }

  private SystemInfoType(FeatureFlags flag)
  {
    value = flag.getValue();
  }

  public int getValue()
  {
    return value;
  }
}
