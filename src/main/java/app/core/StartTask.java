package app.core;

class StartTask implements Runnable {

    final BuddyList ownerRef;

    StartTask(BuddyList _owner) {
        this.ownerRef = _owner;
    }

    /**
     * Marks the login as failed and clears the account info.
     */
    @Override
    public void run() {
        ownerRef.setLoginFailed(true);
        ownerRef.accountInfo.clear();
    }
}
