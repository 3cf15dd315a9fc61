/*
 * When the event fires, finishes the tracked activity. It does nothing if there is no activity or
 * if the activity is already finishing.
 */
package app.core;

import android.app.Activity;

class FinishActivityListener
  implements EventListener
{
  final ActivityTracker owner;
  
  FinishActivityListener(ActivityTracker owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onEvent(EventBus.EventType eventType, EventData data)
  {
    Activity localActivity = this.owner.getActivity();
    if ((localActivity != null) && (!localActivity.isFinishing())) {
      localActivity.finish();
    }
  }
}
