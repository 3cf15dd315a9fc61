/*
 * Response callback for a login-token request. On Ok the response goes to the session's token
 * handler. On any other status it logs the error, flags the session as login-failed, resets its
 * account info and logs the account out permanently, in that order.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

class LoginTokenCallback
        implements SessionState.ResponseCallback
{
    final SessionState buddyList;

    LoginTokenCallback(SessionState buddyList)
    {
        this.buddyList = buddyList;
    }

    @Override
    public void onResponse(SessionState.ResponseCallback.ResponseStatus respStatus, String errMsg, int errCode, BuddyCommand2 response)
    {
        if (respStatus == SessionState.ResponseCallback.ResponseStatus.Ok) {
            this.buddyList.handleTokenId(response);
        } else {
            Logging.error("BuddyList", "create login token failed: " + errMsg + "messageNr: " + errCode);
            this.buddyList.setLoginFailed(true);
            this.buddyList.accountInfo.reset();
            this.buddyList.logoutAccount(null, SessionState.LogoutReason.Permanent);
        }
    }
}
