package app.core;

/**
 * Change notifications for a buddy, each given the related ConnectionAuthenticator.
 */
public abstract interface BuddyChangeListener
{
    public abstract void onBuddyAdded(ConnectionAuthenticator authenticator);

    public abstract void onBuddyRemoved(ConnectionAuthenticator authenticator);

    public abstract void onBuddyChanged(ConnectionAuthenticator authenticator, int code);
}
