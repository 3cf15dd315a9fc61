/*
 * Counts the app's started activities so the app as a whole can be treated as in the foreground or
 * backgrounded. registerActivity and unregisterActivity ask a LifecycleCallback, chosen by
 * platform version, whether a start or stop is real, which filters out the stop/start pair caused
 * by a configuration change. Only real transitions change startedCount. The first real start fires
 * a started event, brings the keep-alive component online and stops the background timers. When
 * the count falls to zero, it starts those timers or takes the keep-alive offline, saves history
 * in remote-control mode and fires a closed event.
 */
package app.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

public class ActivityTracker {
  /**
   * Built during class initialization, before the static block at the end assigns
   * lifecycleCallback, so the constructor must not touch lifecycleCallback.
   */
  private static ActivityTracker instance = new ActivityTracker();
  private static final LifecycleCallback lifecycleCallback;
  /**
   * Static and never reset by destroy(), so the count carries over into an instance re-created by
   * getInstance().
   */
  private static int startedCount = 0;

  /**
   * Last activity passed to registerActivity; it is null before the first start and again after
   * the count reaches zero, and that null is what triggers the start hook.
   */
  private Activity startedActivity = null;
  private Activity resumedActivity = null;
  /**
   * When non-null at the moment the count reaches zero, a connection timer is started for the
   * stopping activity's class.
   */
  private Activity finishingActivity = null;

  private final EventListener sessionShutdownListener = new FinishActivityListener(this);

  private ActivityTracker() {
    if (!EventBus.getInstance().addListener(sessionShutdownListener, EventBus.EventType.EVENT_SESSION_SHUTDOWN))
      Logging.error("ActivityManager", "Could not register session shutdown listener!");
  }

  public static final ActivityTracker getInstance() {
    // Re-creates the tracker, and so re-registers the shutdown listener, after destroy() has
    // cleared it.
    if (instance == null)
      instance = new ActivityTracker();

    return instance;
  }

  public static void destroy() {
    if (instance != null) {
      instance.unregisterListeners();
      instance = null;
      Logging.info("ActivityManager", "destroyed");
    }
  }

  private void unregisterListeners() {
    EventBus.getInstance().removeListener(sessionShutdownListener);

    resumedActivity = null;
    finishingActivity = null;
    startedActivity = null;
  }

  public void setCurrentActivity(Activity resumedActivity) {
    this.resumedActivity = resumedActivity;
  }

  public final Activity getCurrentActivity() {
    return resumedActivity;
  }

  public final Activity getStartedActivity() {
    return startedActivity;
  }

  public void setActivity(Activity finishingActivity) {
    this.finishingActivity = finishingActivity;
  }

  public final Activity getActivity() {
    return finishingActivity;
  }

  /**
   * Example: activity A starts while startedActivity is null, so the count goes from 0 to 1 and
   * the start hook runs. A rotation then stops A and starts A2; both calls are filtered, so the
   * count stays 1 and only startedActivity moves to A2.
   */
  public final void registerActivity(Activity activity) {
    if (lifecycleCallback.onStart(activity)) {
      ++startedCount;
      Logging.info("ActivityManager", "activityStarted " + activity);
      if (startedActivity == null)
        onTeamViewerStarted();
    }

    // Assigned even when the start was filtered, so after a configuration change this refers to
    // the new instance rather than the destroyed one.
    startedActivity = activity;
  }

  private void onTeamViewerStarted() {
    Logging.debug("ActivityManager", "TV started");

    EventBus.getInstance().fire(EventBus.EventType.EVENT_TEAMVIEWER_STARTED);

    final KeepAliveManager ka = TVApplication.getInstance().getAppComponent();
    if (ka != null) {
      ka.goOnline();
    }

    // Cancels the timers that the stop hook may have started while the app was in the background.
    final TimeoutManager timeoutManager = TimeoutManager.getInstance();
    timeoutManager.stopPartnerListTimer();
    timeoutManager.stopConnectionTimer();
    timeoutManager.stopKeepAliveTimer();
  }

  /**
   * Example: with A and B started the count is 2; B stopping leaves 1 and nothing else happens,
   * then A stopping reaches 0 and runs the stop hook with A.
   */
  public final void unregisterActivity(Activity activity) {
    if (lifecycleCallback.onStop(activity)) {
      --startedCount;
      Logging.info("ActivityManager", "activityStopped " + activity);
      if (startedCount == 0)
        onTeamViewerStopped(activity);
    }
  }

  private void onTeamViewerStopped(Activity activity) {
    Logging.debug("ActivityManager", "TV stopped");

    final TimeoutManager timeoutManager = TimeoutManager.getInstance();
    if (finishingActivity != null)
      timeoutManager.startConnectionTimer(activity.getClass());

    final KeepAliveManager ka = TVApplication.getInstance().getAppComponent();
    if (ka != null) {
      final SessionState ss = ka.getSessionState();
      // A missing session state counts as offline, so the keep-alive goes offline at once instead
      // of being kept alive by timers.
      if (ss != null && ss.getConnectionState() != SessionState.ConnectionState.offline) {
        timeoutManager.startPartnerListTimer();
        timeoutManager.startKeepAliveTimer();
      }
      else {
        Logging.info("ActivityManager", "activityStopped: keepAlive going offline");
        ka.goOffline();
      }
    }
    else {
      Logging.error("ActivityManager", "activityStopped: ka is null");
    }
    // Clearing this lets the next registerActivity run the start hook again.
    startedActivity = null;

    if (TVApplication.isRemoteControl()) {
      ConnectionHistory.getInstance().saveHistory();
    }

    EventBus.getInstance().fire(EventBus.EventType.EVENT_TEAMVIEWER_CLOSED);
  }

  /**
   * Returning false tells the tracker to ignore the transition and leave startedCount unchanged.
   */
  interface LifecycleCallback {
    public boolean onStop(Activity activity);
    public boolean onStart(Activity activity);
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  static class ConfigAwareLifecycleCallback implements LifecycleCallback
  {
    /**
     * Set by a stop during a configuration change and consumed by the very next start, so the pair
     * cancels out.
     */
    private boolean configChangePending = false;

    private ConfigAwareLifecycleCallback() {
    }

    @Override
    public boolean onStart(Activity activity) {
      if (configChangePending) {
        configChangePending = false;
        return false;
      }
      return true;
    }

    @Override
    public boolean onStop(Activity activity) {
      if (activity.isChangingConfigurations()) {
        configChangePending = true;
        return false;
      }
      return true;
    }
  }

  /**
   * Uses the application's orientation-change flag instead: a non-finishing stop with that flag
   * set turns it into the pending flag, and the next start consumes the pending flag.
   */
  static class LegacyLifecycleCallback implements LifecycleCallback
  {
    private LegacyLifecycleCallback() {
    }

    @Override
    public boolean onStart(Activity activity) {
      TVApplication app = TVApplication.getInstance();
      if (app.getPendingFlag()) {
        app.setPendingFlag(false);
        return false;
      }
      return true;
    }

    @Override
    public boolean onStop(Activity activity) {
      TVApplication app = TVApplication.getInstance();
      // A finishing activity is always counted as a real stop, even if the orientation flag is
      // set.
      if (!activity.isFinishing() && app.getOrientationChangeFlag()) {
        app.setOrientationChangeFlag(false);
        app.setPendingFlag(true);
        return false;
      }
      return true;
    }
  }

  // Activity.isChangingConfigurations() is only available from Honeycomb on.
  static
  {
    // Chosen once, when the class loads, and shared by every tracker instance.
    lifecycleCallback = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
        ? new ConfigAwareLifecycleCallback() : new LegacyLifecycleCallback();
  }
}
