/*
 * Sets up one connection on its own thread from a ConnectionRequest. A DataMessage request is
 * turned into LAN session properties directly. Any other request is validated, sent through
 * MasterConnector, and the returned properties are dispatched by their concrete type and route to
 * a connect helper. Each successful helper creates a CommandHandler from the properties and
 * registers it with SessionManager. Invalid input, unusable results and rejected routes are
 * reported to SessionManager as connection events for connectionId.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.SessionRecordState;
import com.ixnevan.teamviewerlib.TVApplication;

public class ConnectSessionThread  extends Thread {

	private final ConnectionRequest session;
	/**
	 * Identifies this connection in every SessionManager event. For LAN sessions it is also stored
	 * as the route's relay port.
	 */
	private final int connectionId;

	/**
	 * Constructor
	 */
	public ConnectSessionThread(ConnectionRequest session, int connectionId) {
		setName("ConnectSessionThread");

		this.session = session;
		this.connectionId = connectionId;
	}
	
	@Override
	public void run()
	{
		Logging.info("ConnectSessionThread", "start");
		
		// reset License Manager instance  
		LicenseManager.getInstance().reset();
		
		// A LAN data message skips both the isValid check and the master lookup.
		if (session instanceof DataMessage) {
			connectLanSession();
		} else {
			if (session.isValid()) {
				// SessionManager is told that master contact has begun before the blocking
				// createConnection call.
				SessionManager.getInstance().handleConnectionEvent(connectionId, ConnectionEvents.ConnectionEvent.ACTION_CONNECT_MASTER);
				MasterConnector mcon = new MasterConnector();
				final BaseSession conn = mcon.createConnection(session, connectionId);
				if (conn.isUsable()) {
					SessionManager.getInstance().setSessionProperties(conn, connectionId);	
					// Only the sessions whose end SessionManager records get an entry.
					if (conn.isEncrypted())
						ConnectionHistory.getInstance().startConnection(conn);
						// This type dispatch runs for every usable connection, whatever
						// isEncrypted returns. The first matching instanceof branch wins, so the
						// order of the checks matters if one properties type extends another.
						if (conn instanceof FiletransferProperties) {
							FiletransferProperties fp = (FiletransferProperties)conn;
							// File transfer accepts both a direct and a LAN route. Any other route
							// is reported as ERROR_MASTER_RESPONSE, with the file name as the
							// message text.
							if (fp.route == MasterConnector.RouteResult.RouteType.ROUTE_CONNECTTO ||
							    fp.route == MasterConnector.RouteResult.RouteType.ROUTE_LANCONNECTION) {
								connectFiletransfer(fp);
							} else {
								ErrorMessage msg = new ErrorMessage();
								msg.text = fp.fileName;
								SessionManager.getInstance().processConnectionEvent(connectionId, ConnectionEvents.ConnectionEvent.ERROR_MASTER_RESPONSE, msg);
							}
						} else if (conn instanceof PropertiesInstantSupport) {
							PropertiesInstantSupport ps = (PropertiesInstantSupport)conn;
							// Instant support accepts only a direct route, so a LAN route is
							// reported as an error here.
							if (ps.route == MasterConnector.RouteResult.RouteType.ROUTE_CONNECTTO) {
								connectDirectSession(ps);
							} else {
								ErrorMessage msg = new ErrorMessage();
								msg.text = ps.sessionName;
								SessionManager.getInstance().processConnectionEvent(connectionId, ConnectionEvents.ConnectionEvent.ERROR_MASTER_RESPONSE, msg);
							}
						} else if (conn instanceof PropertiesIncomingRemoteSupport) {
							PropertiesIncomingRemoteSupport ps = (PropertiesIncomingRemoteSupport)conn;
							// Incoming remote support also needs a direct route. Otherwise
							// displayName2 becomes the error text.
							if (ps.route == MasterConnector.RouteResult.RouteType.ROUTE_CONNECTTO) {
								connectRelaySession(ps);
							} else {
								ErrorMessage msg = new ErrorMessage();
								msg.text = ps.displayName2;
								SessionManager.getInstance().processConnectionEvent(connectionId, ConnectionEvents.ConnectionEvent.ERROR_MASTER_RESPONSE, msg);
							}
						} else if (conn instanceof PropertiesRemoteControl) {
							PropertiesRemoteControl rp = (PropertiesRemoteControl)conn;
							// Remote control accepts both a direct and a LAN route, like file
							// transfer does.
							if (rp.route == MasterConnector.RouteResult.RouteType.ROUTE_CONNECTTO ||
							    rp.route == MasterConnector.RouteResult.RouteType.ROUTE_LANCONNECTION) {
								connectRemoteControlSession(rp);
							} else {
								ErrorMessage msg = new ErrorMessage();
								msg.text = rp.sessionName;
								SessionManager.getInstance().processConnectionEvent(connectionId, ConnectionEvents.ConnectionEvent.ERROR_MASTER_RESPONSE, msg);
							}
						} else if (conn instanceof MeetingConnection) {							
							MeetingConnection mt = (MeetingConnection)conn;
							// For meetings, success is read from the literal error text "Success"
							// rather than from a route, and any other text is passed on as the
							// error message.
							if (mt.errorMessage.equals("Success")) {
								connectMeetingSession((MeetingConnection)conn);
							} else {
								ErrorMessage msg = new ErrorMessage();
								msg.text = mt.errorMessage;
								SessionManager.getInstance().processConnectionEvent(connectionId, ConnectionEvents.ConnectionEvent.ERROR_MASTER_RESPONSE, msg);
							}
						} else {
							// Properties of an unrecognised type still get an
							// ERROR_MASTER_RESPONSE event, so SessionManager is not left waiting.
							Logging.info("ConnectSessionThread", "Unknown session properties for connection ");
							SessionManager.getInstance().handleConnectionEvent(connectionId, ConnectionEvents.ConnectionEvent.ERROR_MASTER_RESPONSE);
						}
				} else { // unusable
					Logging.error("ConnectSessionThread", "request route results invalid");
					SessionManager.getInstance().handleConnectionEvent(connectionId, ConnectionEvents.ConnectionEvent.ERROR_MASTER_RESPONSE);						
				}
			} else { // invalid
				Logging.error("ConnectSessionThread", "invalid input");
				SessionManager.getInstance().handleConnectionEvent(connectionId, ConnectionEvents.ConnectionEvent.ERROR_INVALID_INPUT);
			}
		}
	}
			
	
	private void connectMeetingSession(MeetingConnection mcon) {
		SessionManager sm = SessionManager.getInstance();
		if (mcon.errorMessage.equals("Success") ) {
			// The success event is sent before the command handler is registered.
			sm.handleConnectionEvent(connectionId, ConnectionEvents.ConnectionEvent.SUCCESS_CONNECT_MASTER);
			CommandHandler chandler = new CommandHandler(mcon);
			sm.setCommandHandler(chandler);
		} else {
			// problem with master
			Logging.error("ConnectSessionThread", "connectMeetingSession: master error" + mcon.errorMessage);
			sm.handleConnectionEvent(connectionId, ConnectionEvents.ConnectionEvent.ERROR_MASTER_RESULT);
		}
	}

	private void connectRemoteControlSession(PropertiesRemoteControl rp) {
		if (rp.isLoaded()) {
			// The two success routes return early. Every other route, listed or not, falls through
			// to dismiss, and the listed failure routes also show a toast first.
			switch (rp.route) {
				case ROUTE_CONNECTTO:
				case ROUTE_LANCONNECTION:
					// successful route establishment
					notifyRemoteControlConnected(rp);
					// The login state is recorded only after the command handler has been
					// registered.
					ConnectionHistory.getInstance().updateState(rp.sessionNumber, SessionRecordState.LoginSucceeded);	
					return;
				case ROUTE_NOROUTE: 
				case ROUTE_ERROR: 
					TVApplication.showToastResource(AppResources.Strings.IDS_STATUS_ConnectMasterError); break;
				case ROUTE_INVALID_RESPONSE:
					TVApplication.showToastResource(AppResources.Strings.IDS_STATUS_ConnectToMasterFailed); break;
			}
			// Reached only on failure routes, this dismisses the pending session.
			SessionCleaner.getInstance().dismiss();
		} else {
			// Incomplete properties are only logged, and no connection event is sent to
			// SessionManager.
			Logging.error("ConnectSessionThread", "connectRemoteControlSession: rp data incomplete");
		}
	}
	
	private void notifyRemoteControlConnected(PropertiesRemoteControl rp) {
		SessionManager sm = SessionManager.getInstance();
		CommandHandler chandler = new CommandHandler(rp);
		sm.setCommandHandler(chandler);
	}
	
	/**	method: connectFiletransfer
	 * 	description: sets up the file transfer session and updates the login state upon a successful route.
	 * 
	 */
	private void connectFiletransfer(FiletransferProperties fp) {		
		// Same flow as connectRemoteControlSession: success routes register a handler and record
		// the login, while other routes dismiss the session.
		if (fp.isLoaded()) {
			switch (fp.route) {
				case ROUTE_CONNECTTO:
				case ROUTE_LANCONNECTION:
					// successful route establishment
					notifyFileTransferConnected(fp);
					ConnectionHistory.getInstance().updateState(fp.sessionNumber, SessionRecordState.LoginSucceeded);	
					return;
				case ROUTE_NOROUTE: 
				case ROUTE_ERROR: 
					TVApplication.showToastResource(AppResources.Strings.IDS_STATUS_ConnectMasterError); break;
				case ROUTE_INVALID_RESPONSE:
					TVApplication.showToastResource(AppResources.Strings.IDS_STATUS_ConnectToMasterFailed); break;
			}
			SessionCleaner.getInstance().dismiss();
		} else {
			Logging.error("ConnectSessionThread", "connectFiletransfer: rp data incomplete");
		}
	}
	
	/**
	 * 
	 * method: notifyFiletransferConnected
	 * description: registers a command handler for the file transfer session
	 *
	 */
	private void notifyFileTransferConnected(FiletransferProperties props) {
		SessionManager sm = SessionManager.getInstance();
		CommandHandler chandler = new CommandHandler(props);
		sm.setCommandHandler(chandler);
	}
		
	/**
	 * 
	 * method: connectLANsession
	 * description: sets up a LAN session from the received data message
	 *
	 */
	private void connectLanSession() {	
		// The cast holds because run calls this method only after an instanceof DataMessage check.
		DataMessage msg = (DataMessage)session;
		MasterConnector.RouteResult route = new MasterConnector.RouteResult();
		// The route reuses its fields: relayPort carries the connection id and sessionMode carries
		// the message's session id.
		route.relayPort = connectionId;
		route.sessionMode = msg.sessionId;
		// The payload is decoded with the platform charset and cut at the first NUL. For example,
		// "hostA\0rest" gives "hostA". An empty payload, or one that starts with NUL, gives an
		// empty host.
		route.host = new String(msg.payload).split("\0")[0];
		SessionManager sm = SessionManager.getInstance();
		final IncomingRemoteSupportProperties props = new IncomingRemoteSupportProperties(route, msg, connectionId);
		// The properties are stored with SessionManager before the handler is built, which matches
		// the order used for master-routed sessions in run.
		sm.setSessionProperties(props, connectionId);
		CommandHandler chandler = new CommandHandler(props);
		sm.setCommandHandler(chandler);
	}
	
	/**
	 * 
	 * method: connectRelaySession
	 * description: registers a command handler for the relay session
	 *
	 */
	private void connectRelaySession(PropertiesIncomingRemoteSupport props) {
		SessionManager sm = SessionManager.getInstance();
		CommandHandler chandler = new CommandHandler(props);
		sm.setCommandHandler(chandler);
	}
	
	/**
	 * 
	 * method: connectDirectSession
	 * description: registers a command handler for the direct session
	 *
	 */
	private void connectDirectSession(PropertiesInstantSupport props) {
		SessionManager sm = SessionManager.getInstance();
		CommandHandler chandler = new CommandHandler(props);
		sm.setCommandHandler(chandler);
	}
}
