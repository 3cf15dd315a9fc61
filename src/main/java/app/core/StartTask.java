/*
 * Runnable marking the owner's login as failed and resetting its account info.
 */
package app.core;

class StartTask implements Runnable {

    final SessionState ownerRef;

    StartTask(SessionState _owner) {
        this.ownerRef = _owner;
    }

    @Override
    public void run() {
        ownerRef.setLoginFailed(true);
        ownerRef.accountInfo.reset();
    }
}
