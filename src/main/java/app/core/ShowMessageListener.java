/*
 * Shows the response's details string as a toast, ignoring the status, the error code and the
 * response command.
 */
package app.core;

import com.ixnevan.teamviewerlib.TVApplication;

class ShowMessageListener implements SessionState.ResponseCallback
{
    final SessionState owner;

    ShowMessageListener(SessionState owner_)
    {
        owner = owner_;
    }

    @Override
    public void onResponse(ResponseStatus status, String details, int error_code, BuddyCommand2 response)
    {
        TVApplication.showToastMessage(details);
    }
}
