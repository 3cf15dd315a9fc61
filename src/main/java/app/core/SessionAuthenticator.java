/*
 * Runs the authenticating side of an incoming session with an SRPServerAuthentication built from
 * the meeting data in the connection request. Instead of showing the wait dialog,
 * startAuthentication reports to the pending-session holder. That holder is then told onBuddyAdded
 * on success, or onBuddyChanged with 0 on failure. Each authenticate command advances the
 * exchange, and any reply is sent back.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

public class SessionAuthenticator extends LicenseLoginHandler {
	
	private SRPServerAuthentication srpAuthentication;
	
	private final PendingSessionHolder listener;
	
	SessionAuthenticator(CommandHandler pClient, PropertiesIncomingRemoteSupport sessionprops, PendingSessionHolder listener) {
		super(pClient, sessionprops);
		
		// The connection request must be a MeetingDataPacket; any other type throws
		// ClassCastException here.
		MeetingDataPacket meetingData = (MeetingDataPacket) sessionprops.connectionRequest;
		this.listener = listener;

		srpAuthentication = new SRPServerAuthentication(meetingData.getExtraData(), meetingData.getKeyData());

		if (client.isRemoteVersionAtLeastFive()) {
			sendInfoBeforeAuthentication();
		}
	}

	/**
	 * Replaces the base behaviour entirely: no cancel listener is set and no wait dialog is shown.
	 */
	@Override
	void startAuthentication() {
		listener.onBuddyRemoved(this);
	}

	@Override
	public void reset() {
		// The null check lets reset run more than once, including from the close that
		// setAuthenticated triggers.
		if (srpAuthentication != null) {
			srpAuthentication.dispose();
			srpAuthentication = null;
		}
		super.reset();
	}

	@Override
	protected void onAuthenticate(DecodedCommand cmd) {

		if (srpAuthentication != null) {
			app.core.AuthResult result = srpAuthentication.processStep(cmd);
			if (result.getState() == app.core.AuthResult.AuthStatus.InProgress) {
				client.sendCommand(result.getCommand());
			} else if (result.getState() == app.core.AuthResult.AuthStatus.Done) {
				listener.onBuddyAdded(this);
				srpAuthentication.dispose();
				srpAuthentication = null;
				} else {
				listener.onBuddyChanged(this, 0);
				// released first: setAuthenticated closes the client, which resets this authenticator
				srpAuthentication.dispose();
				srpAuthentication = null;
				sendAuthenticated(0);
				client.setAuthenticated(AuthResult.AuthCancelledOrError);
			}
		} else {
			// An authenticate command arriving after the exchange ended or was reset is treated as
			// a failure.
			listener.onBuddyChanged(this, 0);
			sendAuthenticated(0);
			client.setAuthenticated(AuthResult.AuthCancelledOrError);
			Logging.error("Login", "Received unexpected authentication command.");
		}
	}
}
