/*
 * Decides which system metrics this device can monitor and gives out one shared observer for each
 * group of metrics. The constructor fixes the list of feature flags. It adds the Bluetooth flag
 * only when the platform reports Bluetooth hardware, and copies the list as SystemInfoType values
 * for isSupported. createFlowController builds a group's observer on first use, getFlowController
 * only looks it up, and reset clears and drops every observer. Those three methods synchronize on
 * the factory, so creation, lookup and reset run one at a time.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

import java.util.ArrayList;
import java.util.List;

class BasicObserverFactory implements Controller {
   /**
    * Each observer field stays null until createFlowController is called for its group, and goes
    * back to null on the next reset.
    */
   private CpuObserver cpuMonitor = null;
   private BatteryObserver batteryMonitor = null;
   private RamUsageMonitor ramMonitor = null;
   private WifiObserver wifiMonitor = null;
   private BluetoothObserver bluetoothMonitor = null;
   private DiskUsageObserver diskMonitor = null;
   private ExternalDiskMonitor externalDiskMonitor = null;
   /**
    * The capacity of 14 is the 13 flags that are always added plus the optional Bluetooth flag.
    */
   private final ArrayList<FeatureFlags> monitorTypes = new ArrayList<>(14);
   /**
    * Filled once in the constructor from monitorTypes, in the same order, by converting each
    * flag's numeric value. isSupported therefore matches exactly the flags listed at construction.
    */
   private final List<SystemInfoType> supportedMonitors;

   public BasicObserverFactory() {
      this.monitorTypes.add(FeatureFlags.MM_CPUUSAGE);
      this.monitorTypes.add(FeatureFlags.MM_CPUFREQUENCY);
      this.monitorTypes.add(FeatureFlags.MM_BATTERYLEVEL);
      this.monitorTypes.add(FeatureFlags.MM_BATTERYCHARGINGSTATE);
      this.monitorTypes.add(FeatureFlags.MM_BATTERYTEMPERATURE);
      this.monitorTypes.add(FeatureFlags.MM_RAMUSAGE);
      this.monitorTypes.add(FeatureFlags.MM_WIFIENABLED);
      this.monitorTypes.add(FeatureFlags.MM_WIFIIPADDRESS);
      this.monitorTypes.add(FeatureFlags.MM_WIFIMACADDRESS);
      this.monitorTypes.add(FeatureFlags.MM_WIFISSID);
      this.monitorTypes.add(FeatureFlags.MM_DISKUSAGEINTERNAL);
      this.monitorTypes.add(FeatureFlags.MM_DISKUSAGEEXTERNAL);
      this.monitorTypes.add(FeatureFlags.MM_EXTERNALDISKMOUNTED);
      // Uses PackageManager.hasSystemFeature. On a device without Bluetooth hardware,
      // BluetoothEnabled is left out of both lists.
      if(TVApplication.getInstance().getPackageManager().hasSystemFeature("android.hardware.bluetooth")) {
         this.monitorTypes.add(FeatureFlags.MM_BLUETOOTHENABLED);
      }

      this.supportedMonitors = new ArrayList<>(this.monitorTypes.size());

      for(int i = 0; i < this.monitorTypes.size(); ++i) {
         this.supportedMonitors.add(SystemInfoType.fromValue(this.monitorTypes.get(i).getValue()));
      }

   }

   @Override
   public ArrayList<FeatureFlags> getMonitorList() {
      return this.monitorTypes;
   }

   @Override
   public boolean isSupported(SystemInfoType type) {
      return this.supportedMonitors.contains(type);
   }

   @Override
   public synchronized AbstractFlowController getFlowController(SystemInfoType type) {
      AbstractFlowController monitor;
      switch(type) {
      case CpuUsage:
      case CpuFrequency:
         monitor = this.cpuMonitor;
         break;
      case BatteryLevel:
      case BatteryChargingState:
      case BatteryTemperature:
         monitor = this.batteryMonitor;
         break;
      case RamUsage:
         monitor = this.ramMonitor;
         break;
      case WifiEnabled:
      case WifiIpAddress:
      case WifiMacAddress:
      case WifiSSID:
         monitor = this.wifiMonitor;
         break;
      case BluetoothEnabled:
         monitor = this.bluetoothMonitor;
         break;
      case DiskUsageInternal:
      case DiskUsageExternal:
         monitor = this.diskMonitor;
         break;
      case ExternalDiskMounted:
         monitor = this.externalDiskMonitor;
         break;
      default:
         Logging.warning("ObserverFactoryBasic", "MonitorType " + type.name() + " not supported");
         monitor = null;
      }

      return monitor;
   }

   @Override
   public synchronized AbstractFlowController createFlowController(SystemInfoType type, AuthCallback callback) {
      AbstractFlowController monitor;
      switch(type) {
      case CpuUsage:
      case CpuFrequency:
         if(this.cpuMonitor == null) {
            this.cpuMonitor = new CpuObserver(callback);
         }

         monitor = this.cpuMonitor;
         break;
      case BatteryLevel:
      case BatteryChargingState:
      case BatteryTemperature:
         if(this.batteryMonitor == null) {
            this.batteryMonitor = new BatteryObserver(callback);
         }

         monitor = this.batteryMonitor;
         break;
      case RamUsage:
         if(this.ramMonitor == null) {
            this.ramMonitor = new RamUsageMonitor(callback);
         }

         monitor = this.ramMonitor;
         break;
      case WifiEnabled:
      case WifiIpAddress:
      case WifiMacAddress:
      case WifiSSID:
         if(this.wifiMonitor == null) {
            this.wifiMonitor = new WifiObserver(callback);
         }

         monitor = this.wifiMonitor;
         break;
      case BluetoothEnabled:
         if(this.bluetoothMonitor == null) {
            this.bluetoothMonitor = new BluetoothObserver(callback);
         }

         monitor = this.bluetoothMonitor;
         break;
      case DiskUsageInternal:
      case DiskUsageExternal:
         if(this.diskMonitor == null) {
            this.diskMonitor = new DiskUsageObserver(callback);
         }

         monitor = this.diskMonitor;
         break;
      case ExternalDiskMounted:
         if(this.externalDiskMonitor == null) {
            this.externalDiskMonitor = new ExternalDiskMonitor(callback);
         }

         monitor = this.externalDiskMonitor;
         break;
      default:
         Logging.warning("ObserverFactoryBasic", "MonitorType " + type.name() + " not supported");
         monitor = null;
      }

      return monitor;
   }

   @Override
   public synchronized void reset() {
      if(this.cpuMonitor != null) {
         this.cpuMonitor.clearFlags();
      }

      this.cpuMonitor = null;
      if(this.batteryMonitor != null) {
         this.batteryMonitor.clearFlags();
      }

      this.batteryMonitor = null;
      if(this.ramMonitor != null) {
         this.ramMonitor.clearFlags();
      }

      this.ramMonitor = null;
      if(this.wifiMonitor != null) {
         this.wifiMonitor.clearFlags();
      }

      this.wifiMonitor = null;
      if(this.bluetoothMonitor != null) {
         this.bluetoothMonitor.clearFlags();
      }

      this.bluetoothMonitor = null;
      if(this.diskMonitor != null) {
         this.diskMonitor.clearFlags();
      }

      this.diskMonitor = null;
      if(this.externalDiskMonitor != null) {
         this.externalDiskMonitor.clearFlags();
      }

      this.externalDiskMonitor = null;
   }
}
