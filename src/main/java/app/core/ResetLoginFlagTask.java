/*
 * Runnable that clears the session's login-failed flag and then marks login as finished, in that
 * order.
 */
package app.core;

class ResetLoginFlagTask
        implements Runnable
{
    final SessionState buddyList;

    ResetLoginFlagTask(SessionState buddyList)
    {
        this.buddyList = buddyList;
    }

    @Override
    public void run()
    {
        this.buddyList.setLoginFailed(false);
        this.buddyList.loginFinished = true;
    }
}
