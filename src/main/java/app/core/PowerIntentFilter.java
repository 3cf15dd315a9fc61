/*
 * Intent filter matching battery status changes and charger connect and disconnect broadcasts. It
 * keeps a reference to the BatteryObserver it was built for.
 */
package app.core;

import android.content.IntentFilter;

class PowerIntentFilter extends IntentFilter
{
  final BatteryObserver owner;

  PowerIntentFilter(BatteryObserver observer)
  {
    this.owner = observer;
    addAction("android.intent.action.BATTERY_CHANGED");
    addAction("android.intent.action.ACTION_POWER_CONNECTED");
    addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
  }
}
