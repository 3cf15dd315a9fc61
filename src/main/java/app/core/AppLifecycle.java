/*
 * Static entry points: start() creates the app-wide singletons through their getters and init, and
 * stop() destroys the password dialog manager and the activity tracker.
 */
package app.core;

public class AppLifecycle
{
  private AppLifecycle()
  {
    // The private constructor blocks outside instantiation; the assert only fires when assertions
    // are enabled.
    assert false : "No instance necessary";
  }

  /**
   * Initializes the application-wide singletons.
   */
  public static void start()
  {
    ActivityTracker.getInstance();
    ProgressDialog.init();
    PasswordDialogManager.getInstance();
  }

  public static void stop()
  {
    PasswordDialogManager.destroy();
    ActivityTracker.destroy();
  }

  public static void noop()
  {
  }
}
