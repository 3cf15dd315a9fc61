/*
 * Response callback that first reports the outcome through a GeneralBuddyResponse, whose failure
 * action is the session's list refresh task, and then checks for a remote logout.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

class LogoutCallback
        implements SessionState.ResponseCallback
{
    final SessionState buddyList;

    LogoutCallback(SessionState buddyList)
    {
        this.buddyList = buddyList;
    }

    @Override
    public void onResponse(SessionState.ResponseCallback.ResponseStatus status, String message, int messageID, BuddyCommand2 response)
    {
        new GeneralBuddyResponse(null, this.buddyList.listRefreshTask).onResponse(status, message, messageID, response);
        // A failed reply with error number 24, while account flags are nonzero, counts as a remote
        // logout and logs the account out with that reason.
        if ((status != SessionState.ResponseCallback.ResponseStatus.Ok) &&
                (messageID == 24) && (this.buddyList.accountInfo.flags != 0)) {
            Logging.info("BuddyList", "!remote logout detected");
            this.buddyList.logoutAccount(null, SessionState.LogoutReason.RemoteLogout);
        }
    }
}
