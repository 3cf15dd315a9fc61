/*
 * A remote-session module that answers a nudge command by raising a MajorNews info event with the
 * nudge notification title. When the module stops, it cancels notification 3. Its other lifecycle
 * hooks succeed without doing anything.
 */
package app.core;

import com.ixnevan.teamviewerlib.TVApplication;

import app.core.AppResources.Strings;

public class NudgeCommand extends RsModule {

  public NudgeCommand() {
    super(ModuleType.Nudge, 1L);
  }

  @Override
  protected boolean onInitialize() {
    return true;
  }

  @Override
  protected boolean onStart() {
    return true;
  }

  @Override
  protected boolean onStop() {
    TVApplication application = TVApplication.getInstance();
    application.cancelNotification(3);
    return true;
  }

  @Override
  public boolean handleRsCommand(RSCommand rsCommand) {
    // The base class gets the command first; only commands it doesn't handle are dispatched by
    // type here.
    if (super.handleRsCommand(rsCommand)) {
      return true;
    }

    final RSCommandType cmdType = rsCommand.initCommandType();
    switch (cmdType) {
    case RSCmdNudge:
      onNudgeRequested();
      return true;
    }

    // Message wasn't handled by this module
    return false;
  }

  /**
   * Handles a nudge sent by the host.
   */
  private void onNudgeRequested() {
    showNudgeNotification();
  }

  /**
   * Shows the nudge notification.
   */
  private void showNudgeNotification() {
    // The SessionEvent.Nudge value goes along with the info, so listeners for that event are told
    // too.
    triggerInfoWithIcon(InfoLevel.MajorNews, SessionEvent.Nudge, Strings.rs_nudge_notification_title);
  }

}
