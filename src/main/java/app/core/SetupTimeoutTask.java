package app.core;

import com.ixnevan.corelib.logging.Logging;

class SetupTimeoutTask implements Runnable {
	final RemoteSupportSession2 owner;
	
	SetupTimeoutTask(RemoteSupportSession2 owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		if (owner.sessionState == SessionState.setup) {
			Logging.warn("SessionIncomingRemoteSupport", "Setup timed out.");
			RemoteSupportSession2.setEndReason(owner, RemoteSupportSession2.EndReason.network);
			owner.clearPendingCommands();
		}
	}
}
