/*
 * Handles cancellation of the wrong-password dialog. It clears the optional wait dialog's busy
 * state, reports the meeting authentication cancel event for the handler's session, and then
 * closes the command handler.
 */
package app.core;

import android.content.DialogInterface;

import com.ixnevan.corelib.logging.Logging;

class WrongPasswordCancelListener implements DialogInterface.OnCancelListener {

    final CmdHandlerMeetingAuthentication handler;
    final WaitDialog callback;

    WrongPasswordCancelListener(CmdHandlerMeetingAuthentication handler, WaitDialog callback)
    {
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {

        //aborting process
        Logging.error("CmdHandlerMeetingAuthentication", "receivedRouterAuthentication(): wrong password, disconnecting");

        // The wait dialog is optional; when it is null, only the session event is sent and the
        // handler is closed.
        if (callback != null) {
            callback.setBusy(false);
        }

        // The event is reported with the session id before close runs, while the command handler
        // is still open.
        SessionManager.getInstance().handleConnectionEvent(handler.m_CommandHandler.sessionId, ConnectionEvents.ConnectionEvent.CANCEL_AUTHENTIFICATION_MEETING);
        handler.m_CommandHandler.close();
    }
}
