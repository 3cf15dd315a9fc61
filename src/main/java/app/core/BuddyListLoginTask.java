/*
 * Runnable that completes a buddy-list login from a received message. In this order, it passes the
 * message to the session for processing, marks the session online, records the logged-in statistic
 * and refreshes instant supports.
 */
package app.core;

class BuddyListLoginTask
        implements Runnable
{
    final SessionState buddyList;
    final BuddyCommand2 message;

    BuddyListLoginTask(SessionState buddyList, BuddyCommand2 message)
    {
        this.buddyList = buddyList;
        this.message = message;
    }

    @Override
    public void run()
    {
        this.buddyList.handleBuddyList(this.message);
        this.buddyList.setConnectionState(SessionState.ConnectionState.online);
        ConnectionStats.setGlobal(ConnectionStats.StatisticKey.BuddyListLoggedIn, true);
        this.buddyList.refreshInstantSupports();
    }
}
