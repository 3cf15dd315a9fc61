package app.core;

/**
 * Change notifications for a buddy, each given the related ConnectionAuthenticator.
 */
public abstract interface PendingSessionHolder
{
    public abstract void onBuddyAdded(NegotiationHelper authenticator);

    public abstract void onBuddyRemoved(NegotiationHelper authenticator);

    public abstract void onBuddyChanged(NegotiationHelper authenticator, int code);
}
