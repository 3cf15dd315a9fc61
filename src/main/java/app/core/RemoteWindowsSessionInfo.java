/*
 * Keeps the remote Windows session's lock and logon state as tri-states that start Unknown and are
 * updated from session-event commands. handleSessionInfo logs the optional Event and CADDisabled
 * fields, maps a present Event code to logon, logoff, lock or unlock, then fires
 * EVENT_REMOTE_WINDOWS_SESSION_INFO_RECEIVED on the shared EventBus.
 */
package app.core;

import app.core.ByteEncoder.TriState;
import com.ixnevan.corelib.logging.Logging;

public class RemoteWindowsSessionInfo {

    private TriState lockState = TriState.Unknown;
    private TriState logonState = TriState.Unknown;

    public void setLockState(TriState lockState) {
        this.lockState = lockState;
    }

    public void setLogonState(TriState logonState) {
        this.logonState = logonState;
    }

    public void handleSessionInfo(DecodedCommand command) {
        String msg = "windows session info";
        final Command3.IntParam eventParam = command.getInt(TVCommandType.SessionEventField.Event);
        // A field counts as present when its length is above zero; absent fields are left out of
        // the log line.
        if (eventParam.length > 0) {
            msg += " event=" + eventParam.value;
        }
        final Command3.IntParam cadParam = command.getInt(TVCommandType.SessionEventField.CADDisabled);
        if (cadParam.length > 0) {
            msg += " cad=" + cadParam.value;
        }
        Logging.info("RemoteWindowsSessionInfo", msg);

        // Only the event changes state: CADDisabled is logged but not stored, and any other event
        // code leaves both states as they were.
        if (eventParam.length > 0) {
            final TVCommandType.SessionEventField.WtsSessionEvent event = TVCommandType.SessionEventField.WtsSessionEvent.fromCode(eventParam.value);
            switch (event) {
                case WTS_SESSION_LOGON:
                    setLogonState(TriState.Yes);
                    break;
                case WTS_SESSION_LOGOFF:
                    setLogonState(TriState.No);
                    break;
                case WTS_SESSION_LOCK:
                    setLockState(TriState.Yes);
                    break;
                case WTS_SESSION_UNLOCK:
                    setLockState(TriState.No);
                    break;
                default:
                    break;
            }
        }

        // The bus event fires even when the command carried no event field.
        final EventBus eventHub = EventBus.getInstance();
        eventHub.fire(EventBus.EventType.EVENT_REMOTE_WINDOWS_SESSION_INFO_RECEIVED);
    }

}
