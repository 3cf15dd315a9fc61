/*
 * When run, ends a session still in setup by recording a network end reason and dropping its
 * pending commands; any other state is left alone.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

class SetupTimeoutTask implements Runnable {
	final IncomingRemoteSupportSession owner;
	
	SetupTimeoutTask(IncomingRemoteSupportSession owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		if (owner.state == LifecycleAware.SessionState.setup) {
			Logging.warning("SessionIncomingRemoteSupport", "Setup timed out.");
			owner.setEndReason(IncomingRemoteSupportSession.EndReason.network);
			owner.clearPendingCommands();
		}
	}
}
