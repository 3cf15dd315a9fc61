/*
 * Turns battery broadcasts into change notifications for charge level, charging state and
 * temperature. An intent may arrive through onReceived or onHandleIntent, and either way
 * processIntent runs only the handlers whose types are flagged. Each handler reads its extra,
 * skips the intent when the extra is absent, converts the value, and dispatches only if
 * updateIfChanged reports a new value. The last-seen values live in the receiver and are cleared
 * when it stops, so the first reading after a restart is sent again.
 */
package app.core;

import android.content.Intent;
import android.os.BatteryManager;

import com.ixnevan.corelib.logging.Logging;

class BatteryObserver extends ToggledObserver
{
  class BatteryReceiver extends ReceiverBase
  {
      public BatteryReceiver()
      {
          super(new PowerIntentFilter(BatteryObserver.this));
      }

      @Override
      protected void onReceived(Intent intent)
      {
          processIntent(intent);
      }

      @Override
      protected void onHandleIntent(Intent intent)
      {
          processIntent(intent);
      }

      @Override
      protected void onReceiverStopped()
      {
          // Clearing makes the next reading of each type count as a change.
          lastTemperature = null;
          lastChargingState = null;
          lastLevel = null;
      }

      private void processIntent(Intent intent)
      {
          // A null intent is ignored.
          if (intent == null)
          {
              return;
          }

          if (BatteryObserver.this.isFlagSet(SystemInfoType.BatteryLevel))
          {
              handleLevel(intent);
          }
          if (BatteryObserver.this.isFlagSet(SystemInfoType.BatteryChargingState))
          {
              handleChargingState(intent);
          }
          if (BatteryObserver.this.isFlagSet(SystemInfoType.BatteryTemperature))
          {
              handleTemperature(intent);
          }
      }

      private void handleLevel(Intent intent)
      {
          // -1 is the default for an absent extra and marks it as missing here.
          final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
          final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

          if ((level == -1) || (scale == -1))
          {
              return;
          }

          // Level is a fraction of scale: level 57 with scale 100 gives 0.57.
          FloatValue fLevel = new FloatValue(((float) level / scale));
          if (updateIfChanged(SystemInfoType.BatteryLevel, fLevel))
          {
              BatteryObserver.this.dispatch(SystemInfoType.BatteryLevel, fLevel);
          }
      }

      private void handleChargingState(Intent intent)
      {
          final int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
          if (plugged == -1)
          {
              return;
          }

          // EXTRA_PLUGGED is 0 on battery and positive for any power source, so any connected
          // source counts as charging.
          BooleanValue isCharging = new BooleanValue(plugged > 0);
          if (updateIfChanged(SystemInfoType.BatteryChargingState, isCharging))
          {
              BatteryObserver.this.dispatch(SystemInfoType.BatteryChargingState, isCharging);
          }
      }

      private void handleTemperature(Intent intent)
      {
          final int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
          if (temperature == -1)
          {
              return;
          }

          // The extra is in tenths of a degree Celsius, so 305 becomes 30.5.
          FloatValue value = new FloatValue((float) temperature / 10);
          if (updateIfChanged(SystemInfoType.BatteryTemperature, value))
          {
              BatteryObserver.this.dispatch(SystemInfoType.BatteryTemperature, value);
          }
      }

      private FloatValue lastTemperature = null;
      private BooleanValue lastChargingState = null;
      private FloatValue lastLevel = null;

      /**
       * Caches the new value and returns true when no value was cached for the type or the cached
       * one differs; the handlers dispatch only then. Floats are compared exactly, so any change
       * in level or temperature counts.
       */
      private boolean updateIfChanged(SystemInfoType type, TypedValue value)
      {
          switch (type)
          {
              case BatteryTemperature:
                  FloatValue nTemp = (FloatValue) value;
                  if ((lastTemperature == null) || (lastTemperature.getFloat() != nTemp.getFloat()))
                  {
                      lastTemperature = nTemp;
                      return true;
                  }
                  return false;

              case BatteryChargingState:
                  BooleanValue nCharging = (BooleanValue) value;
                  if ((lastChargingState == null) || (lastChargingState.booleanValue() != nCharging.booleanValue()))
                  {
                      lastChargingState = nCharging;
                      return true;
                  }
                  return false;

              case BatteryLevel:
                  FloatValue nLevel = (FloatValue) value;
                  if ((lastLevel == null) || (lastLevel.getFloat() != nLevel.getFloat()))
                  {
                      lastLevel = nLevel;
                      return true;
                  }
                  return false;

              // Any other type is logged and reported as changed.
              default:
                  Logging.error("ObserverBattery", "Unknown enum! " + type.getValue());
                  assert (false) : "Unknown type " + type;
                  return true;
          }
      }
  }

  public BatteryObserver(AuthCallback authCallback)
  {
    super(authCallback, new SystemInfoType[] { SystemInfoType.BatteryLevel,
       SystemInfoType.BatteryChargingState, SystemInfoType.BatteryTemperature});
  }

  @Override
  protected MonitorBase createMonitor()
  {
    // Each call returns a new receiver with nothing cached.
    return new BatteryReceiver();
  }

}
