package app.core;

import com.ixnevan.corelib.logging.Logging;

class SetupTimeoutTask implements Runnable {
	final RemoteSupportSession2 owner;
	
	SetupTimeoutTask(RemoteSupportSession2 owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		if (owner.state == LifecycleAware.SessionState.setup) {
			Logging.warning("SessionIncomingRemoteSupport", "Setup timed out.");
			owner.setEndReason(RemoteSupportSession2.EndReason.network);
			owner.clearPendingCommands();
		}
	}
}
