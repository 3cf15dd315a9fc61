package app.core;

public enum SessionEvent implements ListenerHolder.Listener
{
  /**
   * Get called when a nudge is requested from the host 
   */
  Nudge,
  /**
   * Get called when the host requests a screenshot.
   */
  ScreenshotRequested,
  /**
   * Get called when the host wants to send file(s) to the viewer.
   */
  FileReceived,
  /**
   * Get called when a partner is connected and the session has started. 
   */
  Connected;
}
