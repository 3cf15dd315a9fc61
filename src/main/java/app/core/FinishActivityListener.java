package app.core;

import android.app.Activity;

class FinishActivityListener
  implements EventListener
{
  final ActivityTracker owner;
  
  FinishActivityListener(ActivityTracker paramActivityTracker)
  {
    this.owner = paramActivityTracker;
  }
  
  @Override
  public void onEvent(EventBus.EventType paramEventType, EventData paramEventData)
  {
    Activity localActivity = this.owner.getActivity();
    // A missing activity or one already finishing is skipped, so finish() is not called again.
    if ((localActivity != null) && (!localActivity.isFinishing())) {
      localActivity.finish();
    }
  }
}
