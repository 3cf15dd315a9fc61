/*
 * Watches the Bluetooth adapter's on/off state and reports it as SystemInfoType.BluetoothEnabled.
 * The observer builds a BluetoothReceiver as its monitor. The receiver turns adapter state-change
 * broadcasts into a BooleanValue and passes it through updateState, which filters out repeats so
 * that dispatch fires only when the value differs from the last one seen. Stopping the receiver
 * clears the remembered value, so the first reading after a restart is always dispatched.
 */
package app.core;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixnevan.corelib.logging.Logging;

class BluetoothObserver extends ToggledObserver
{
  public BluetoothObserver(AuthCallback callback)
  {
    super(callback, new SystemInfoType[] { SystemInfoType.BluetoothEnabled });
  }

  @Override
  protected MonitorBase createMonitor()
  {
    return new BluetoothReceiver();
  }

  class BluetoothReceiver extends ReceiverBase
  {
    static final boolean assertionsDisabled = !BluetoothObserver.class.desiredAssertionStatus();
    private BooleanValue lastValue = null;

    public BluetoothReceiver()
    {
      super(new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
      // onHandleIntent reads the live adapter state rather than any intent extra, and on a device
      // with no Bluetooth adapter it reports nothing.
      BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
      if (adapter == null)
        return;
      BooleanValue value = new BooleanValue(adapter.isEnabled());
      if (updateState(SystemInfoType.BluetoothEnabled, value))
        BluetoothObserver.this.dispatch(SystemInfoType.BluetoothEnabled, value);
    }

    @Override
    protected void onReceived(Intent intent)
    {
      if (intent == null)
        return;
      // A missing state extra falls back to a default that does not equal STATE_ON. Every state
      // other than STATE_ON, including the turning-on and turning-off transitions, counts as
      // disabled.
      int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", (1 << -1));
      boolean enabled = false;
      if (state == BluetoothAdapter.STATE_ON)
        enabled = true;
      BooleanValue value = new BooleanValue(enabled);
      if (updateState(SystemInfoType.BluetoothEnabled, value))
        BluetoothObserver.this.dispatch(SystemInfoType.BluetoothEnabled, value);
    }

    @Override
    protected void onReceiverStopped()
    {
      this.lastValue = null;
    }

    /**
     * Returns whether the value should be dispatched: true for the first value or for a change,
     * false for a repeat. For example, ON followed by ON again yields true and then false.
     */
    private boolean updateState(SystemInfoType type, TypedValue value)
    {
      switch (type)
      {
      // Only BluetoothEnabled is tracked here. Any other type is logged; when assertions are
      // enabled it throws, and otherwise it is let through as changed.
      default:
        Logging.error("ObserverBluetooth", "Unknown enum! " + type.getValue());
        if (!assertionsDisabled)
          throw new AssertionError("Unknown type " + type);
        return true;
      case BluetoothEnabled:
        BooleanValue newValue = (BooleanValue)value;
        if ((this.lastValue != null) && (this.lastValue.booleanValue() == newValue.booleanValue()))
          return false;
        this.lastValue = newValue;
        return true;
      }
    }
  }
}
