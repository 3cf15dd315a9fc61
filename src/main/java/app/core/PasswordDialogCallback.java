package app.core;

/**
 * Receives the meeting password typed into the wait dialog and answers the router challenge with
 * it.
 */
class PasswordDialogCallback implements TextCallback
{
    final CmdHandlerMeetingAuthentication handler;
    final int challenge;
    final WaitDialog callback;

    PasswordDialogCallback(CmdHandlerMeetingAuthentication handler, int challenge, WaitDialog callback)
    {
        this.handler = handler;
        this.challenge = challenge;
        this.callback = callback;
    }

    @Override
    public void onText(String password)
    {
        handler.sendRouterAuthenticationResponse(password, challenge);

        callback.setBusy(false);
        callback.dismiss();
    }
}
