/*
 * Response callback that, on an Ok reply, adds the group whose id the response carries to the
 * session, using the stored account name and password hash. Other statuses are ignored. The fields
 * must be set before a reply arrives.
 */
package app.core;

class GroupJoinCallback
        implements SessionState.ResponseCallback
{
    SessionState sessionState;
    String accountName;
    byte[] passwordHash;

    @Override
    public void onResponse(SessionState.ResponseCallback.ResponseStatus status, String errMsg, int errCode, BuddyCommand2 response)
    {
        if (status == SessionState.ResponseCallback.ResponseStatus.Ok) {
            this.sessionState.addGroup(response.getInt(MeetingParams.ParameterKey.GroupID).value, this.accountName, this.passwordHash, true);
        }
    }
}
