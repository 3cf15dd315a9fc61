/*
 * Keeps one session's link to a router: a TCP connection opened by connectTo, plus a UDP
 * connection created at construction and put into use only after negotiation. Outgoing commands go
 * to whichever connection the carrier field selects, while handshakes, flow-control and
 * carrier-switch messages always use the TCP link. The UDP side moves through UdpState as
 * handshake, ping, punch and MTU-test messages arrive, and ends by switching the carrier to UDP.
 * Timer tasks send keep-alives and heartbeats, watch for timeouts, and run a stepped reconnect
 * loop that builds a pending TCP connection and promotes it on success. shutdown and disconnect
 * set a stopped flag under stopLock, and the reconnect code checks that flag before it schedules
 * anything new.
 */
package app.core;

import android.os.SystemClock;

import com.ixnevan.corelib.logging.Logging;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;


public class ConnectionManager implements Connection {

	/**
	 * Negotiation phases of the UDP link; every change goes through setUdpState, which logs the
	 * old and new value.
	 */
	enum UdpState {

		UDP_none, UDP_initactive, UDP_initpassive, UDP_punching, UDP_punchreceived, UDP_receivepossible, UDP_sendpossible, UDP_running, UDP_sending, UDP_receiving, UDP_waitforreceive, UDP_prepareswitch
	};

	/**
	 * Shared by all instances; startPings sends nothing unless both addresses are non-null and
	 * non-empty.
	 */
	public static String pingAddressPrimary;
	public static String pingAddressSecondary;

	/**
	 * Receives the connection-type statistic when switchToUdp2 takes the carrier over to UDP.
	 */
	private final ConnectionStats eventReporter;

	/**
	 * Set under connectionLock by startReconnect, so a second call while one is running returns at
	 * once; cleared on success or on giving up.
	 */
	private boolean reconnecting = false;
	/**
	 * Failed attempts since startReconnect reset it; onReconnectAttemptFinished uses it to pick
	 * the next retry delay or to give up.
	 */
	private int reconnectAttempts = 0;

	/**
	 * Guards pendingRouterConnection, and the reconnecting check in startReconnect, against the
	 * timer tasks and shutdown.
	 */
	private final Object connectionLock = new Object();
	private String routerIp = null;
	/**
	 * The TCP link; sendPacket and all negotiation messages use it whatever the carrier is.
	 */
	TcpConnection routerConnection = null;
	/**
	 * A connection still being tried by ReconnectTask; onReconnectSuccess promotes it to
	 * routerConnection, and a failure closes it and sets it to null.
	 */
	private TcpConnection pendingRouterConnection = null;
	UdpConnection udpConnection = null;
	/**
	 * When false, initUdpPorts and processFlowControl2 log and return before any UDP step.
	 */
	boolean udpAllowed = true;
	/**
	 * The same instance goes to every TcpConnection built here, on the first connect and on each
	 * reconnect.
	 */
	private final SequenceTracker tcpSocketConfig = new SequenceTracker();
	/**
	 * Decides which connection currentConnection returns; starts as TCP and becomes UDP only in
	 * switchToUdp2.
	 */
	private Connection.TransportType carrier = TransportType.TCP;
	private UdpState udpState = UdpState.UDP_none;
	/**
	 * Cleared when the peer sends REQUESTUDP; while false, an MTU-test echo only makes this side
	 * answer UDPSENDPOSSIBLE and does not drive the switch states.
	 */
	boolean udpSwitchRequested = false;
	/**
	 * The peer's flag word, taken from the counter of its version handshake and tested by
	 * isUdpFeatureSupported; reset to 0 whenever the UDP connection is rebuilt.
	 */
	private int remoteUdpFlags = 0;
	/**
	 * Stored already reduced by 12 in setMaxPacketSize, so it is the usable payload size.
	 */
	private int maxUdpPacketSize = 0;
	/**
	 * Changed only by setLocalUdpFlags, which ignores any value without the 0x8000 bit.
	 */
	private int localUdpFlags = 0;
	/**
	 * Set by setChannel and set to null by shutdown.
	 */
	Connection2.ConnectionListener channel;
	boolean sessionEnded = false;
	private boolean stopped = false;
	private final Object stopLock = new Object();

	public final static ProtocolVersion protocolVersion = ProtocolVersion.V2;

	/**
	 * Wall-clock milliseconds, compared with System.currentTimeMillis in ReceiveTimeoutTask; 0
	 * means nothing received yet, and that task never fires on 0.
	 */
	long lastUdpReceiveTime = 0;
	/**
	 * Highest sequence number received over UDP, saved by switchToRouter2 when the carrier goes
	 * back to TCP.
	 */
	SequenceNumber udpSequence = SequenceNumber.NULL_VALUE;
	/**
	 * Invalid means no carrier switch is in progress; requestCarrierSwitch refuses a new request
	 * while this holds any other value.
	 */
	CarrierSwitchCommand.Carrier pendingCarrierSwitch = CarrierSwitchCommand.Carrier.Invalid;

	/**
	 * Each timer runs the task passed to it; the pairings below do not follow the timer names.
	 */
	private TimerHelper endSessionTimer = new TimerHelper(new DisconnectTimeoutTask());
	/**
	 * Runs KeepAliveTask; started every 5000 ms by connectTo and stopped when UDP is used without
	 * the heartbeat feature.
	 */
	private TimerHelper connectTimer = new TimerHelper(new KeepAliveTask());
	private TimerHelper heartbeatTimer = new TimerHelper(new HeartbeatTask());
	/**
	 * Runs ReceiveTimeoutTask every 10000 ms, and only in the UDP mode without heartbeats.
	 */
	private TimerHelper carrierSwitchTimer = new TimerHelper(new ReceiveTimeoutTask());
	/**
	 * Runs CarrierSwitchTimeoutTask 10000 ms after a carrier switch is requested or started.
	 */
	private TimerHelper udpSwitchTimeoutTimer = new TimerHelper(new CarrierSwitchTimeoutTask());
	private TimerHelper reconnectTimeoutTimer = new TimerHelper(new ReconnectTimeoutTask());
	private TimerHelper reconnectTimer = new TimerHelper(new ReconnectTask());
	/**
	 * Armed for 2000 ms by startPings; UdpInitTimeoutTask then falls back to asking
	 * MasterConnector for the external address.
	 */
	TimerHelper punchTimer = new TimerHelper(new UdpInitTimeoutTask());
	/**
	 * External ports as seen from outside, filled by initUdpPorts or by a PING_OK answer; they are
	 * sent to the peer in punch requests.
	 */
	private ArrayList<Short> externalPorts;
	/**
	 * Uptime milliseconds when UDP heartbeats began; HeartbeatTask measures elapsed time from
	 * here.
	 */
	long udpStartTime = 0;
	/**
	 * Required by ReconnectTask; if it is null, reconnecting gives up at once.
	 */
	SessionIdPacket sessionInfo = null;
	private String externalIp;
	/**
	 * Taken from the peer's punch messages; echoed in PUNCHRECEIVED and mixed into the UDP session
	 * version in switchToUdp2.
	 */
	private int udpPunchId;
	/**
	 * Attached only to pending reconnect connections in ReconnectTask.
	 */
	private final Connection2.ConnectionListener routerListener = new ReconnectCallback(this);
	/**
	 * Attached to the router connection after connectTo or a successful reconnect, and to the UDP
	 * connection by startPings.
	 */
	private final Connection2.ConnectionListener udpListener = new ConnectionStatusHandler(this);

	/**
	 * Supplies the sessionId and sessionNumber used in pings, punch requests and session versions.
	 */
	private final BaseSession settings;

	/**
	 * Starts on TCP with a packet size of 32744, stored as 32732. The UDP connection is built at
	 * once; if that throws, udpConnection stays null and every UDP path that checks for null logs
	 * and returns.
	 */
	public ConnectionManager(BaseSession settings, ConnectionStats statistics) {
		this.settings = settings;
		this.eventReporter = statistics;
		setUdpState(UdpState.UDP_none);
		setMaxPacketSize(32744);
		initUdpConnection2();
	}

	@Override
	public final void shutdown() {
		// Marking stopped first means a reconnect timer that fires during teardown cannot schedule
		// another attempt.
		markStopped();
		endSessionTimer.cancel();
		connectTimer.cancel();
		heartbeatTimer.cancel();
		carrierSwitchTimer.cancel();
		reconnectTimeoutTimer.cancel();
		reconnectTimer.cancel();
		punchTimer.cancel();
		udpSwitchTimeoutTimer.cancel();

		// The pending connection is closed under connectionLock, so ReconnectTask cannot install a
		// new pending connection at the same moment.
		synchronized (connectionLock) {
			if (pendingRouterConnection != null) {
				pendingRouterConnection.setMode(Connection2.ConnectionMode.Complete);
				pendingRouterConnection = null;
			}
		}

		// There are two seperate connections and we need to close the
		// established one too.
		final Connection2 cachedRouterConnection = routerConnection;
		routerConnection = null;
		if (cachedRouterConnection != null) {
			cachedRouterConnection.setMode(Connection2.ConnectionMode.Complete);
		}
		// Each field is copied to a local and set to null before its connection is closed, so
		// later readers of the field get null and not a connection that is being closed.
		final Connection2 cachedUdpConnection = udpConnection;
		udpConnection = null;
		if (cachedUdpConnection != null) {
			cachedUdpConnection.setMode(Connection2.ConnectionMode.Complete);
		}
		channel = null;
	}

	@Override
	public final void setUdpAllowed(boolean allowed) {
		udpAllowed = allowed;
	}

	@Override
	public final int getMaxPacketSize() {
		return maxUdpPacketSize;
	}

	/**
	 * Stores the size less 12: 32744 gives 32732, 1250 gives 1238, and 448 gives 436.
	 */
	private void setMaxPacketSize(int size) {
		maxUdpPacketSize = size - 12; // 12 bytes additionally for UDP
		Logging.info("ConnectionManager", "UDP set max packet size: " + maxUdpPacketSize);
	}

	@Override
	public final TransportType getTransportType() {
		return carrier;
	}

	@Override
	public final Connection2.ResultCode getState() {
		final Connection2 connection = currentConnection();
		if (null != connection) {
			return connection.getState();
		}
		return Connection2.ResultCode.Disconnected;
	}

	/**
	 * @param routerIP
	 *            address of the router
	 * @throws IOException
	 */
	@Override
	public final void connectTo(String routerIP) throws IOException {
		// If another connection is still open, close it.
		routerIp = routerIP;
		final Connection2 resource = routerConnection;
		routerConnection = null;
		if (resource != null) {
			resource.setMode(Connection2.ConnectionMode.Complete);
		}
		// Create the connection to the router.
		routerConnection = new TcpConnection(routerIP, tcpSocketConfig);
		routerConnection.addListener(udpListener);
		// configure regular keepalive packets
		connectTimer.scheduleRepeating(5000);
	}

	@Override
	public final void fallBackToTcp() {
		setMode(TransportType.TCP);
		heartbeatTimer.cancel();
		carrierSwitchTimer.cancel();
		final UdpConnection con = udpConnection;
		if (null != con) {
			con.setMode(Connection2.ConnectionMode.Complete);
		}
		setUdpState(UdpState.UDP_none);
		setMaxPacketSize(32744);
	}

	@Override
	public final void setChannel(Connection2.ConnectionListener channel) {
		this.channel = channel;
	}

	@Override
	public final void queuePacket(Command2 command) {
		Connection2 con = currentConnection();
		if (null != con) {
			con.sendCommand(command);
		} else {
			Logging.error("ConnectionManager", "send(): con is null");
		}
	}

	@Override
	public final void sendPacket(Command2 command) {
		Connection2 con = routerConnection;
		if (null != con) {
			con.sendCommand(command);
		} else {
			Logging.error("ConnectionManager", "sendToRouter(): con is null");
		}
	}

	@Override
	public final void disconnect(final EndSessionCommand.DisconnectReason reason) {
		markStopped();
		if (getTransportType() == TransportType.UDP) {
			final Connection2 udpCon = udpConnection;
			if (null != udpCon) {
				udpCon.sendCommand(new DisconnectPacketBuilder());
			}
		}
		Connection2 con = routerConnection;
		if (null != con) {
			con.sendCommand(new EndSessionCommand(reason));
			sessionEnded = true;
			Logging.info("ConnectionManager", "end session sent: " + reason);
			endSessionTimer.schedule(5000);
		} else {
			Logging.warning("ConnectionManager", "cannot send CMD_ENDSESSION since RouterConnection is null");
			shutdown();
		}
	}

	private void setMode(TransportType mode) {
		carrier = mode;
	}

	/**
	 * Any carrier other than UDP or TCP yields null, which callers treat like a missing
	 * connection.
	 */
	final Connection2 currentConnection() {

		switch (carrier) {
		case UDP:
			return udpConnection;
		case TCP:
			return routerConnection;
		default:
			return null;
		}
	}

	private void setUdpState(UdpState state) {
		Logging.info("ConnectionManager", "UDP state changed from " + this.udpState + " to " + state);
		this.udpState = state;
	}

	private UdpState getUdpState() {
		return this.udpState;
	}

	/**
	 * This and the other send helpers below send only when the chosen connection exists and
	 * reports Ok; otherwise the message is logged and dropped.
	 */
	private void sendHandshake2(FlowControlCommand flowCommand) {
		Logging.info(
				"ConnectionManager",
				"UDP sending CMD_UDPFLOWCONTROL handshake type=" + flowCommand.type + " version="
						+ flowCommand.flags + " sv=" + flowCommand.sessionVersion + " sf="
						+ Integer.toHexString(flowCommand.counter));
		Connection2 con = routerConnection;
		if (null != con && con.getState() == Connection2.ResultCode.Ok) {
			con.sendCommand(flowCommand);
		} else {
			Logging.error("ConnectionManager", "UDP sendHandshake(): con is invalid");
		}
	}

	private void sendHeartbeat2() {
		Connection2 con = udpConnection;
		if (null != con && con.getState() == Connection2.ResultCode.Ok) {
			con.sendCommand(new UdpHeartbeatCommand());
		} else {
			Logging.error("ConnectionManager", "UDP sendHeartbeat(): con is invalid");
		}
	}

	private void sendKeepAliveBeep() {
		Connection2 con = routerConnection;
		if (null != con && con.getState() == Connection2.ResultCode.Ok) {
			con.sendCommand(new KeepAliveBeepCommand());
		} else {
			Logging.error("ConnectionManager", "sendKeepAliveBeep(): con is invalid");
		}
	}

	/**
	 * The & 0xffff prints ports above 32767 unsigned: a stored (short) -1 prints as 65535.
	 */
	private String portsToString(ArrayList<Short> ports) {
		StringBuilder res = new StringBuilder();
		for (short port : ports) {
			if (res.length() > 0)
				res.append(',');
			res.append(port & 0xffff);
		}
		return res.toString();
	}

	/**
	 * The logged labels match how the command's fields are used here: nonZeroValues holds external
	 * ports, description holds the internal IPs, and count holds the internal port.
	 */
	private void sendFlowControl(UdpFlowControlCommand flowControl) {
		Logging.info(
				"ConnectionManager",
				"UDP sending CMD_UDPFLOWCONTROL type=" + flowControl.mode + " externalIP="
						+ flowControl.externalIp + " externalPorts=" + portsToString(flowControl.nonZeroValues)
						+ " internalIPs=" + flowControl.description + " internalPort="
						+ (flowControl.count & 0xffff));
		Connection2 con = routerConnection;
		if (null != con && con.getState() == Connection2.ResultCode.Ok) {
			con.sendCommand(flowControl);
		} else {
			Logging.error("ConnectionManager", "UDP sendFlowcontrol(): con is invalid");
		}
	}

	void sendCarrierSwitch2(CarrierSwitchCommand carrierSwitch) {
		Logging.info("ConnectionManager", "UDP sending CMD_CARRIER_SWITCH carrier=" + carrierSwitch.carrier
				+ " state=" + carrierSwitch.state);

		Connection2 con = routerConnection;
		if (null != con && con.getState() == Connection2.ResultCode.Ok) {
			con.sendCommand(carrierSwitch);
		} else {
			Logging.error("ConnectionManager", "UDP sendCarrierSwitch(): con invalid");
		}
	}

	private void sendPing2(UdpPingPacket ping) {
		Logging.info("ConnectionManager",
				"UDP sending CMD_UDPPING type=" + ping.type + " clientIP=" + ping.name + " ports="
						+ portsToString(ping.ports) + " size=" + ping.checksum);
		Connection2 con = udpConnection;
		if (null != con && con.getState() == Connection2.ResultCode.Ok) {
			con.sendCommand(ping);
		} else {
			Logging.error("ConnectionManager", "UDP sendPing(): con invalid");
		}
	}

	/**
	 * Unlike sendPing2, this addresses an explicit destination and not the connection's current
	 * destination.
	 */
	private void sendPingTo(UdpPingPacket ping, InetSocketAddress destination) {
		Logging.info("ConnectionManager",
				"UDP sending CMD_UDPPING to " + destination.getHostName() + ":" + destination.getPort()
						+ " type=" + ping.type + " clientIP=" + ping.name + " ports="
						+ portsToString(ping.ports) + " size=" + ping.checksum);
		UdpConnection con = udpConnection;
		if (null != con && con.getState() == Connection2.ResultCode.Ok) {
			con.sendPacketTo(ping, destination);
		} else {
			Logging.error("ConnectionManager", "UDP sendPing(): con is invalid");
		}
	}

	@Override
	public void startUdpNegotiation(ProtocolVersion version) {
		new UdpNegotiationThread(this, version).start();
	}

	@Override
	public void onIdle(long elapsedMs) {
		UdpConnection con = udpConnection;
		if (null != con) {
			con.sendResendRequests();
		}
	}

	/**
	 * The field is set to null before rebuilding, so a failed construction leaves null and not the
	 * old connection. The remote flags are cleared, so isUdpFeatureSupported stays false until a
	 * new handshake.
	 */
	final void initUdpConnection2() {
		try {
			udpConnection = null;
			remoteUdpFlags = 0;
			// The session version combines the client id and session id through
			// SerializedPacket.addShorts.
			short sv = SerializedPacket.addShorts(ClientInfo.getInstance().getClientId(), settings.sessionId);
			Logging.info("ConnectionManager", "UDP initUdpConnection(): sv=" + sv);
			udpConnection = new UdpConnection(sv);
		} catch (IOException e) {
			Logging.error("ConnectionManager", "UDP initUdpConnection(): IOException: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Sends PING0 to the secondary address and PING to the primary, both on port 5938, then arms
	 * punchTimer. A PING_OK answer is handled in receivedUdpPing; if none arrives first, the timer
	 * task falls back to initUdpPorts.
	 */
	final void startPings() {
		UdpConnection con = udpConnection;
		if ((pingAddressSecondary != null) && (pingAddressSecondary.length() != 0) && (null != pingAddressPrimary)
				&& (pingAddressPrimary.length() != 0) && (null != con)) {
			Logging.info("ConnectionManager", "UDP start pings");
			con.addListener(udpListener);

			UdpPingPacket ping = new UdpPingPacket(UdpPingPacket.PingType.UDPPING_PING0, settings.sessionId);
			sendPingTo(ping, new InetSocketAddress(pingAddressSecondary, 5938));
			ping = new UdpPingPacket(UdpPingPacket.PingType.UDPPING_PING, settings.sessionId);
			sendPingTo(ping, new InetSocketAddress(pingAddressPrimary, 5938));
			punchTimer.schedule(2000);
		}
	}

	/**
	 * Arms the 10000 ms timeout; if it fires before cancelCarrierSwitch, CarrierSwitchTimeoutTask
	 * performs the switch to this target on its own.
	 */
	void startCarrierSwitchTimeout(CarrierSwitchCommand.Carrier carrier) {
		pendingCarrierSwitch = carrier;
		udpSwitchTimeoutTimer.schedule(10000);
	}

	final void cancelCarrierSwitch() {
		udpSwitchTimeoutTimer.cancel();
		pendingCarrierSwitch = CarrierSwitchCommand.Carrier.Invalid;
	}

	/**
	 * The packet content is ignored; receiving it is enough to switch.
	 */
	void handleDisconnectSwitchToUdp(IncomingPacket packet) {
		Logging.info("ConnectionManager", "UDP handleDisconnectSwitchToUDP()");
		switchToUdp2();
	}

	/**
	 * For example 0x8001 is taken over, while 0x0001 is ignored and the previous value stays.
	 */
	private void setLocalUdpFlags(int flags) {
		// only taken over when the 0x8000 bit is set
		if ((flags & 0x8000) == 0x8000) {
			localUdpFlags = flags;
		}
	}

	/**
	 * The fallback when pings get no answer: it asks MasterConnector for the externally seen
	 * address and ports. The local settings hides the field, so this.settings is the session. The
	 * address and flags are stored before the udpAllowed check; an unusable answer only logs and
	 * leaves the state unchanged.
	 */
	protected void initUdpPorts() {
		ClientInfo settings = ClientInfo.getInstance();
		MasterConnector masterConnector = new MasterConnector();
		MasterConnector.UdpConnectivity udpConn = masterConnector.getUdpConnectivity(settings.getClientId(),
				this.settings.sessionId);

		if (!udpConn.unusable) {
			externalIp = udpConn.host;
			externalPorts = udpConn.ports;

			setLocalUdpFlags(udpConn.permittedFeatures);

			Logging.info(
					"ConnectionManager",
					"UDP UDPInitPorts(): " + externalIp + ":" + portsToString(externalPorts) + " pf=0x"
							+ Integer.toHexString(udpConn.permittedFeatures) + " mpf=0x"
							+ Integer.toHexString(localUdpFlags));

			if (!udpAllowed) {
				Logging.info("ConnectionManager", "UDP UDPInitPorts(): UDP is not allowed");
				return;
			}
			// The active side asks the peer over TCP to start UDP, while the passive side goes
			// straight to sending its own addresses in PUNCHINIT; both then wait in UDP_punching.
			if (getUdpState() == UdpState.UDP_initactive) {
				setUdpState(UdpState.UDP_punching);
				sendFlowControl(new UdpFlowControlCommand(UdpFlowType.UDPFLOW_REQUESTUDP));
			} else if (getUdpState() == UdpState.UDP_initpassive) {
				setUdpState(UdpState.UDP_punching);
				sendUdpPunchRequest(UdpFlowType.UDPFLOW_PUNCHINIT);
			} else {
				Logging.error("ConnectionManager", "UDP UDPInitPorts state unexpected");
				assert false;
			}
		} else {
			Logging.warning("ConnectionManager", "UDP UDPInitPorts(): unknown address response");
		}
	}

	/**
	 * Handles pings that arrive over UDP. PING_OK finishes address discovery just as initUdpPorts
	 * does. PUNCH confirms a path to the peer, and MTUTEST is echoed back over TCP with its size.
	 */
	protected void receivedUdpPing(UdpPingPacket ping) {
		UdpConnection con = udpConnection;
		if (con == null) {
			Logging.error("ConnectionManager", "received_UdpPing(): udpConnection is null");
			return;
		}

		// The source is read before the switch because it is logged for every ping type.
		InetSocketAddress src = con.getReceivedAddress();

		Logging.info("ConnectionManager",
				"UDP received CMD_UDPPING type=" + ping.type + " clientIP=" + ping.name + " ports="
						+ portsToString(ping.ports) + " size=" + ping.checksum + " src="
						+ src.getAddress().getHostAddress() + ":" + src.getPort());

		UdpFlowControlCommand fc;

		switch (ping.type) {
		case UDPPING_PING_OK:
			externalIp = ping.name;
			externalPorts = ping.ports;
			setLocalUdpFlags(ping.flags);
			Logging.info("ConnectionManager", "UDP received_UdpPing(): pf=0x" + Integer.toHexString(ping.flags)
					+ " mpf=0x" + Integer.toHexString(localUdpFlags));
			if (getUdpState() == UdpState.UDP_initactive) {
				setUdpState(UdpState.UDP_punching);
				sendFlowControl(new UdpFlowControlCommand(UdpFlowType.UDPFLOW_REQUESTUDP));
			} else if (getUdpState() == UdpState.UDP_initpassive) {
				setUdpState(UdpState.UDP_punching);
				sendUdpPunchRequest(UdpFlowType.UDPFLOW_PUNCHINIT);
			} else {
				Logging.error("ConnectionManager", "UDP received_UdpPing state unexpected");
				assert false;
			}
			break;
		case UDPPING_PUNCH:
			// Punches are accepted only while punching or sending; any other state ignores them.
			if (getUdpState() != UdpState.UDP_punching && getUdpState() != UdpState.UDP_sending) {
				break;
			}
			fc = new UdpFlowControlCommand(UdpFlowType.UDPFLOW_PUNCHRECEIVED);
			{
				InetSocketAddress tmpSrc = con.getReceivedAddress();
				fc.externalIp = tmpSrc.getAddress().getHostAddress();
				// A port above 32767 becomes a negative short here and is read back unsigned with
				// & 0xffff where it is used.
				int portAsShort = tmpSrc.getPort();
				fc.nonZeroValues.add((short) portAsShort);
				// Only the first punch in UDP_punching answers with punches to the address it came
				// from, carrying udpPunchId; later punches only send the confirmation.
				if (getUdpState() == UdpState.UDP_punching) {
					setUdpState(UdpState.UDP_punchreceived);
					fc.flags = udpPunchId;
					sendPunches(fc);
				}
				// The fields are overwritten only after sendPunches has read them, so the TCP
				// confirmation carries the address and port named inside the ping. ping.ports must
				// hold at least one entry.
				fc.nonZeroValues.set(0, ping.ports.get(0));
				fc.externalIp = ping.name;
			}
			sendFlowControl(fc);
			break;
		case UDPPING_MTUTEST:
			fc = new UdpFlowControlCommand(UdpFlowType.UDPFLOW_MTUTESTRECEIVED);
			// The echoed count is the size of the test ping, for example 1170 or 368, which
			// flowMtuTestReceived turns into a packet size.
			fc.count = ping.checksum;
			sendFlowControl(fc);
			break;
		default:
			Logging.error("ConnectionManager", "UDP received_UdpPing(): unexpected " + ping.type);
		}
	}

	// FlowControl handshake
	void processFlowControl2(IncomingPacket packet) {
		try {
			FlowControlCommand hs = new FlowControlCommand(packet);
			UdpFlowControlCommand fc = new UdpFlowControlCommand(hs.encode());

			Logging.info("ConnectionManager",
					"UDP received CMD_UDPFLOWCONTROL type=" + fc.mode + " externalIP=" + fc.externalIp
							+ " externalPorts=" + portsToString(fc.nonZeroValues) + " internalIPs="
							+ fc.description + " internalPort=" + (fc.count & 0xffff));

			if (!udpAllowed) {
				Logging.info("ConnectionManager", "UDP processFlowControl(): UDP is not allowed");
				return;
			}

			switch (fc.mode) {
			case UDPFLOW_REQUESTUDP:
				// This is the passive side: the peer asked for UDP, so this side discovers its
				// addresses through pings.
				setUdpState(UdpState.UDP_initpassive);
				udpSwitchRequested = false;
				startPings();
				return;
			case UDPFLOW_PUNCHINIT:
				// The peer's addresses are punched first and this side's own addresses are sent
				// after, in a PUNCHREQUEST.
				sendPunches(fc);
				sendUdpPunchRequest(UdpFlowType.UDPFLOW_PUNCHREQUEST);
				udpPunchId = fc.flags;
				return;
			case UDPFLOW_PUNCHREQUEST:
				sendPunches(fc);
				// REQUEST2 is sent only while still punching, so a side that has already received
				// a punch does not ask again.
				if (getUdpState() == UdpState.UDP_punching) {
					sendUdpPunchRequest(UdpFlowType.UDPFLOW_PUNCHREQUEST2);
				}
				udpPunchId = fc.flags;
				return;
			case UDPFLOW_PUNCHREQUEST2:
				sendPunches(fc);
				return;
			case UDPFLOW_PUNCHRECEIVED:
				flowPunchReceived(fc);
				return;
			case UDPFLOW_MTUTESTRECEIVED:
				flowMtuTestReceived(fc);
				return;
			case UDPFLOW_UDPSENDPOSSIBLE:
				flowUdpSendPossible();
				return;
			case UDPFLOW_UDP_PREPARE_SWITCHTOUDP:
				flowUdpPrepareSwitchToUdp();
				return;
			case UDPFLOW_DISCONNECT_SWITCHEDTOUDP:
				flowDisconnectSwitchedToUdp();
				return;
			}
			switch (hs.type) {
			case UDPFLOW_VERSION_HANDSHAKE:
				flowUdpVersionHandshake(hs);
				return;
			case UDPFLOW_VERSION_HANDSHAKE2:
				flowUdpVersionHandshakeResponse(hs);
				return;
			}
			Logging.error("ConnectionManager", "UDP processFlowControl(): unexpected handshake=" + hs.type);

		} catch (Command2.CommandException e) {
			Logging.error("ConnectionManager", "UDP processFlowControl(): " + e.getMessage());
		}
	}

	private void flowDisconnectSwitchedToUdp() {
		Logging.info("ConnectionManager", "UDP flowDisconnectSwitchedToUDP()");
		finishCarrierSwitch();
	}

	private void flowUdpPrepareSwitchToUdp() {
		Logging.info("ConnectionManager", "UDP flowUDPPrepareSwitchToUDP()");
		finishCarrierSwitch();
	}

	/**
	 * Acts only while a switch is requested. If this side's MTU echo already arrived
	 * (sendpossible), it starts the switch; otherwise it records receivepossible so that
	 * flowMtuTestReceived completes the switch later.
	 */
	private void flowUdpSendPossible() {
		if (udpSwitchRequested) {
			if (getUdpState() == UdpState.UDP_sendpossible) {
				sendFlowControl(new UdpFlowControlCommand(UdpFlowType.UDPFLOW_UDP_PREPARE_SWITCHTOUDP));
			} else if (getUdpState() == UdpState.UDP_running) {
				// Nothing to do
			} else {
				setUdpState(UdpState.UDP_receivepossible);
			}
		}
	}

	private void flowMtuTestReceived(UdpFlowControlCommand fc) {
		// The echoed size plus 80 is compared with the reduced size. After flowPunchReceived
		// (436), an echo of 1170 gives 1250, so min(1250, 1250) is stored as 1238. A later echo of
		// 368 gives 448, which is not above 1238 and changes nothing.
		final int mtu = fc.count + 80;
		if (mtu > getMaxPacketSize()) {
			setMaxPacketSize(Math.min(1250, mtu));
		}
		if (udpSwitchRequested) {
			// An echo that arrives while still punching means the tests raced ahead of the
			// punches, so they are sent again.
			if (getUdpState() == UdpState.UDP_punching) {
				Logging.warning("ConnectionManager", "got MtuTestReceived before punches! Resending MtuTests...");
				sendMtuTests();
			} else if (getUdpState() == UdpState.UDP_receivepossible) {
				sendFlowControl(new UdpFlowControlCommand(UdpFlowType.UDPFLOW_UDP_PREPARE_SWITCHTOUDP));
				switchToUdp2();
			} else if (getUdpState() == UdpState.UDP_running) {
				// Nothing to do
			} else {
				setUdpState(UdpState.UDP_sendpossible);
			}
		} else {
			// Without a pending switch request, the echo only tells the peer that UDP sending
			// works.
			sendFlowControl(new UdpFlowControlCommand(UdpFlowType.UDPFLOW_UDPSENDPOSSIBLE));
		}
	}

	final void switchToUdp2() {
		Logging.info("ConnectionManager", "UDP switchToUdp()");
		UdpConnection con = udpConnection;
		if (con == null) {
			Logging.error("ConnectionManager", "switchToUdp(): udpConnection is null");
			return;
		}
		// The UDP session version combines the session number with the punch id agreed during
		// punching.
		con.setSessionVersion(SerializedPacket.addShorts(settings.sessionNumber, udpPunchId));
		setUdpState(UdpState.UDP_running);
		setMode(TransportType.UDP);

		// When both sides support the feature, TCP stays fully open and heartbeats run every 4000
		// ms. Otherwise TCP goes read-only, keep-alives stop, and a 60-second receive watchdog is
		// checked every 10000 ms.
		if (isUdpFeatureSupported()) {
			udpStartTime = SystemClock.uptimeMillis();
			heartbeatTimer.scheduleRepeating(4000);
		} else {
			routerConnection.setMode(Connection2.ConnectionMode.ReadOnly);
			connectTimer.cancel();
			carrierSwitchTimer.scheduleRepeating(10000);
		}
		// Records 7 as the connection type in the local statistics.
		eventReporter.setLocal(ConnectionStats.StatisticKey.ConnectionType, 7L);
	}

	/**
	 * Returns to TCP and restores the 32732 payload size before touching the UDP connection, so
	 * nothing new is queued on UDP while its cache is moved.
	 */
	final void switchToRouter2() {
		Logging.info("ConnectionManager", "UDP switchToRouter()");
		setMode(TransportType.TCP);
		setUdpState(UdpState.UDP_none);
		setMaxPacketSize(32744);
		heartbeatTimer.cancel();
		carrierSwitchTimer.cancel();

		final UdpConnection cachedUdpConnection = udpConnection;
		if (null != cachedUdpConnection) {
			udpSequence = cachedUdpConnection.getHighestReceived();

			Connection2 con = routerConnection;
			if (null != con) {
				Connection2.ResultCode result = con.getState();
				if (result != Connection2.ResultCode.Ok) {
					Logging.warning("ConnectionManager", "switchToRouter(): routerConnection status=" + result);
				}
				// Commands still in the UDP send cache are resent over TCP so they are not lost
				// with the UDP link; a router state other than Ok is only logged, and they are
				// still handed over.
				List<Command2> commands = cachedUdpConnection.getFlushSendCacheCommands();
				if (commands != null) {
					for (Command2 p : commands) {
						con.sendCommand(p);
					}
				}
			} else {
				// With no TCP link to fall back to, the session manager is told the UDP receive
				// timed out.
				SessionManager sessionManager = SessionManager.getInstance();
				sessionManager.handleConnectionEvent(sessionManager.getSessionId(),
						ConnectionEvents.ConnectionEvent.ACTION_UDP_RECEIVE_TIMEOUT);
			}
			cachedUdpConnection.setMode(Connection2.ConnectionMode.Complete);
		}
	}

	/**
	 * The peer confirmed a punch, so UDP now targets the address the peer saw. The packet size
	 * drops to 436 until the MTU echoes raise it.
	 */
	private void flowPunchReceived(UdpFlowControlCommand fc) {
		UdpConnection con = udpConnection;
		if (con == null) {
			Logging.error("ConnectionManager", "flowPunchReceived(): udpConnection is null");
			return;
		}

		con.setDestinationAddress(new InetSocketAddress(fc.externalIp, fc.nonZeroValues.get(0) & 0xffff));
		sendMtuTests();
		setMaxPacketSize(448);
	}

	/**
	 * The two test sizes, 1170 and 368, come back in the peer's echo and become 1250 and 448 after
	 * the +80 in flowMtuTestReceived. The local settings hides the field.
	 */
	private void sendMtuTests() {
		final ClientInfo settings = ClientInfo.getInstance();
		UdpPingPacket ping = new UdpPingPacket(UdpPingPacket.PingType.UDPPING_MTUTEST, this.settings.sessionId);
		ping.clientId = settings.getClientId();
		ping.sessionId = this.settings.sessionId;
		ping.checksum = 1170;
		ping.size = ping.checksum;
		sendPing2(ping);

		ping = new UdpPingPacket(UdpPingPacket.PingType.UDPPING_MTUTEST, this.settings.sessionId);
		ping.clientId = settings.getClientId();
		ping.sessionId = this.settings.sessionId;
		ping.checksum = 368;
		ping.size = ping.checksum;
		sendPing2(ping);
	}

	/**
	 * Carries the external address and ports from discovery, the local IPv4 list, the local UDP
	 * port cut to a short, and the sessionId in flags.
	 */
	private void sendUdpPunchRequest(UdpFlowType t) {
		UdpConnection con = udpConnection;
		if (con == null) {
			Logging.error("ConnectionManager", "sendUdpPunchRequest(): udpConnection is null");
			return;
		}
		UdpFlowControlCommand fc = new UdpFlowControlCommand(t);
		fc.externalIp = externalIp;
		fc.nonZeroValues = externalPorts;
		fc.description = getLocalIps();
		fc.count = (short) con.getPort();
		fc.flags = settings.sessionId;
		sendFlowControl(fc);
	}

	/**
	 * Collects every non-loopback, non-wildcard IPv4 address, joined by commas: one loopback, two
	 * IPv4 and one IPv6 address give the two IPv4 addresses. On a SocketException or
	 * NullPointerException it returns whatever was gathered so far, possibly an empty string.
	 */
	private static final String getLocalIps() {
		String ret = "";
		try {
			Enumeration<NetworkInterface> enInf = NetworkInterface.getNetworkInterfaces();
			while (enInf.hasMoreElements()) {
				NetworkInterface inf = enInf.nextElement();
				Enumeration<InetAddress> enAddr = inf.getInetAddresses();
				while (enAddr.hasMoreElements()) {
					InetAddress inetAddr = enAddr.nextElement();
					String ip1 = inetAddr.getHostAddress().toString();
					if (!(inetAddr.isLoopbackAddress() || inetAddr.isAnyLocalAddress())) {
						if (inetAddr instanceof java.net.Inet4Address) {
							// found one, copy it
							if (ret.length() == 0) {
								ret = ip1;
							} else {
								// Add more addresses
								ret += ("," + ip1);
							}
						}
					}
				}
			}
		} catch (SocketException e) {
			Logging.info("ConnectionManager", "UDP getLocalIPs(): " + e.getMessage());
		} catch (NullPointerException e) {
			Logging.info("ConnectionManager", "UDP getLocalIPs(): " + e.getMessage());
		}
		return ret;
	}

	private void sendPunches(UdpFlowControlCommand fc) {

		String[] ips = fc.description.split(",");
		String ip = "";
		// "".split(",") yields one empty element, so this length check keeps an empty list from
		// producing a punch to an empty host.
		if (fc.description.length() > 0) {
			// One punch goes to each internal IP at the single internal port in count; then one
			// punch goes to the external IP at each external port.
			for (int i = 0; i < ips.length; i++) {
				ip = ips[i];

				UdpPingPacket ppU = new UdpPingPacket(UdpPingPacket.PingType.UDPPING_PUNCH, settings.sessionId);
				ppU.name = ip;
				ppU.ports.add(fc.count);
				sendPingTo(ppU, new InetSocketAddress(ip, fc.count & 0xffff));
			}
		}
		if (fc.externalIp.length() > 0) {
			for (short iCurPort : fc.nonZeroValues) {
				UdpPingPacket ppU = new UdpPingPacket(UdpPingPacket.PingType.UDPPING_PUNCH, settings.sessionId);
				ppU.name = fc.externalIp;
				ppU.ports.add(iCurPort);
				sendPingTo(ppU, new InetSocketAddress(fc.externalIp, iCurPort & 0xffff));
			}
		}
	}

	/**
	 * processHandshake reads the peer's values first, and the same object is then reused as the
	 * reply, overwritten with this side's type, flag word, version and session version.
	 */
	private void flowUdpVersionHandshake(FlowControlCommand hs) {
		Logging.info("ConnectionManager", "UDP flowUDPVersionHandshake(): version=" + hs.flags + " sv="
				+ hs.sessionVersion + " sf=" + Integer.toHexString(hs.counter));
		processHandshake(hs);

		hs.type = UdpFlowType.UDPFLOW_VERSION_HANDSHAKE2;
		hs.counter = 1076235152;
		hs.flags = protocolVersion.getValue();
		hs.sessionVersion = SerializedPacket.addShorts(ClientInfo.getInstance().getClientId(),
				settings.sessionId);
		sendHandshake2(hs);
	}

	/**
	 * The side that started the handshake goes on to address discovery once the reply arrives.
	 */
	private void flowUdpVersionHandshakeResponse(FlowControlCommand hs) {
		Logging.info("ConnectionManager", "UDP flowUDPVersionHandshakeResponse(): version=" + hs.flags + " sv="
				+ hs.sessionVersion + " sf=" + Integer.toHexString(hs.counter));
		processHandshake(hs);
		startPings();
	}

	private void processHandshake(FlowControlCommand hs) {
		// A newer peer version is only logged; negotiation continues.
		if (hs.flags > protocolVersion.getValue()) {
			Logging.warning("ConnectionManager",
					"UDP flowUDPVersionHandshakeResponse(): Partner UDP Version not supported - using fallback");
		}
		remoteUdpFlags = hs.counter;

		// Flag bit 2048 in the peer's word makes the UDP connection call setupPlc.
		if (RemoteFlags.hasFlag(hs.counter, 2048)) {
			final UdpConnection con = udpConnection;
			if (con != null) {
				con.setupPlc();
			} else {
				Logging.error("ConnectionManager", "processHandshake(): udpConnection is null");
			}

		}

		if (getUdpState() != UdpState.UDP_initactive) {
			setUdpState(UdpState.UDP_initactive);
		}
	}

	@Override
	public boolean isUdpFeatureSupported() {
		return RemoteFlags.hasFlag(remoteUdpFlags, 512)
				&& RemoteFlags.hasFlag(1076235152, 512)
				&& ((localUdpFlags & 0x8000) != 0x8000 || (localUdpFlags & 1) == 1);
	}

	/**
	 * Starts negotiation from this side. The peer's HANDSHAKE2 reply reaches
	 * flowUdpVersionHandshakeResponse, which starts the pings.
	 */
	final void sendVersionHandshake() {
		Logging.info("ConnectionManager", "UDP initUDPPingVersionHandshake()");
		FlowControlCommand flow = new FlowControlCommand(UdpFlowType.UDPFLOW_VERSION_HANDSHAKE);
		flow.type = UdpFlowType.UDPFLOW_VERSION_HANDSHAKE;
		flow.counter = 1076235152;
		flow.flags = protocolVersion.getValue();
		flow.sessionVersion = SerializedPacket.addShorts(ClientInfo.getInstance().getClientId(),
				settings.sessionId);
		sendHandshake2(flow);
	}

	private class HeartbeatTask implements Runnable {

		@Override
		public final void run() {
			ConnectionManager.this.sendHeartbeat2();
			if (SystemClock.uptimeMillis() - udpStartTime > 17000) {
				ConnectionManager.this.onHeartbeatTimeout2();
			}
		}

	}

	/**
	 * Only one switch runs at a time. The timeout is armed before the request is sent, so
	 * pendingCarrierSwitch is already set when the peer's answer is handled.
	 */
	void requestCarrierSwitch(CarrierSwitchCommand.Carrier carrier) {
		Logging.info("ConnectionManager", "UDP Requesting carrier switch to " + carrier);
		if (pendingCarrierSwitch != CarrierSwitchCommand.Carrier.Invalid) {
			Logging.info("ConnectionManager", "Skipping carrier switch request to " + carrier + ". Ongoing carrier switch to " + pendingCarrierSwitch + ".");
			return;
		}

		startCarrierSwitchTimeout(carrier);
		final CarrierSwitchCommand cmd = new CarrierSwitchCommand(carrier, CarrierSwitchCommand.State.Request);
		sendCarrierSwitch2(cmd);
	}

	/**
	 * With the feature, the switch is confirmed through a carrier-switch message and the pending
	 * timeout is cleared; without it, the flow-control message is used. Both paths then switch
	 * locally.
	 */
	private void finishCarrierSwitch() {
		if (isUdpFeatureSupported()) {
			final CarrierSwitchCommand cmd = new CarrierSwitchCommand(CarrierSwitchCommand.Carrier.UDP, CarrierSwitchCommand.State.Finished);
			sendCarrierSwitch2(cmd);
			cancelCarrierSwitch();
		} else {
			sendFlowControl(new UdpFlowControlCommand(UdpFlowType.UDPFLOW_DISCONNECT_SWITCHEDTOUDP));
		}
		switchToUdp2();
	}

	/**
	 * Locks are taken connectionLock then stopLock. After a stop nothing is scheduled and
	 * reconnecting stays false; otherwise the first attempt runs after 1000 ms.
	 */
	final void startReconnect() {
		synchronized (connectionLock) {
			if (reconnecting) {
				Logging.info("ConnectionManager", "Reconnect already in progress");
				return;
			}
			synchronized (stopLock) {
				if (!stopped) {
					reconnectAttempts = 0;
					reconnecting = true;
					reconnectTimer.schedule(1000);
					SessionManager sessionManager = SessionManager.getInstance();
					sessionManager.handleConnectionEvent(sessionManager.getSessionId(),
							ConnectionEvents.ConnectionEvent.ACTION_TCP_RECONNECT_STARTED);
					Logging.info("ConnectionManager", "Reconnect process started.");
				}
			}
		}
	}

	/**
	 * Called with the result of each attempt; the reconnect timeout is always cancelled first so
	 * it cannot fire for an attempt that has already finished.
	 */
	void onReconnectAttemptFinished(boolean success) {
		reconnectTimeoutTimer.cancel();
		if (success) {
			onReconnectSuccess();
		} else {
			synchronized (connectionLock) {
				if (pendingRouterConnection != null) {
					pendingRouterConnection.addListener(null);
					pendingRouterConnection.setMode(Connection2.ConnectionMode.Complete);
					// Attempts that got as far as a pending connection are counted here;
					// ReconnectTask counts those that failed before one was set.
					reconnectAttempts++;
				}
				pendingRouterConnection = null;
			}

			// 3 attempts after 1s, 10 after 3s, 10 after 5s
			long attemptInterval = 0;
			if (reconnectAttempts < 3) {
				attemptInterval = 1000;
			} else if (reconnectAttempts < 13) {
				attemptInterval = 3000;
			} else if (reconnectAttempts < 23) {
				attemptInterval = 5000;
			}

			if (attemptInterval == 0) {
				giveUpReconnect();
			} else {
				synchronized (stopLock) {
					if (!stopped) {
						reconnectTimer.schedule(attemptInterval);
					}
				}
			}
		}
	}

	/**
	 * On TCP the session manager is told the reconnect failed. On UDP the session goes on over UDP
	 * and only the dead TCP link is closed and dropped.
	 */
	private void giveUpReconnect() {
		reconnecting = false;
		Logging.error("ConnectionManager", "All reconnect attempts failed. Giving up.");
		if (getTransportType() != TransportType.UDP) {
			SessionManager sessionManager = SessionManager.getInstance();
			sessionManager.handleConnectionEvent(sessionManager.getSessionId(),
					ConnectionEvents.ConnectionEvent.ACTION_TCP_RECONNECT_FAILED);
		} else {
			final Connection2 con = routerConnection;
			routerConnection = null;
			if (null != con) {
				con.setMode(Connection2.ConnectionMode.Complete);
			}
		}
	}

	/**
	 * The old connection is closed before the pending one takes its place. flushTo then runs after
	 * routerConnection already points at the new connection.
	 */
	private void onReconnectSuccess() {
		reconnecting = false;
		Logging.info("ConnectionManager", "Reconnect successful");
		final TcpConnection oldConnection = routerConnection;
		if (oldConnection != null) {
			oldConnection.setMode(Connection2.ConnectionMode.Complete);
		}
		synchronized (connectionLock) {
			if (pendingRouterConnection != null) {
				pendingRouterConnection.addListener(udpListener);
				routerConnection = pendingRouterConnection;
				pendingRouterConnection = null;
				if (oldConnection != null) {
					oldConnection.flushTo(routerConnection);
				}
			}
		}
		SessionManager sessionManager = SessionManager.getInstance();
		sessionManager.handleConnectionEvent(sessionManager.getSessionId(),
				ConnectionEvents.ConnectionEvent.ACTION_TCP_RECONNECT_SUCCEEDED);
	}

	/**
	 * Heartbeats are cancelled so this runs once. If the peer does not confirm within 10000 ms,
	 * CarrierSwitchTimeoutTask moves to the router on its own.
	 */
	private void onHeartbeatTimeout2() {
		Logging.error("ConnectionManager", "UDP onHeartbeatTimeout()");
		heartbeatTimer.cancel();
		Connection.TransportType carrier = ConnectionManager.this.getTransportType();
		if (carrier == TransportType.UDP) {
			requestCarrierSwitch(CarrierSwitchCommand.Carrier.Router);
		} else {
			Logging.error("ConnectionManager", "UDP onHeartbeatTimeout(): invalid carrier " + carrier);
		}
	}

	private class CarrierSwitchTimeoutTask implements Runnable {

		@Override
		public final void run() {
			Logging.error("ConnectionManager", "UDP onCarrierSwitchtimeout(): target=" + pendingCarrierSwitch);

			switch (pendingCarrierSwitch) {
			case UDP:
				switchToUdp2();
				break;
			case Router:
				switchToRouter2();
				break;
			default:
				break;
			}

			cancelCarrierSwitch();
		}
	}

	class UdpInitTimeoutTask implements Runnable {

		@Override
		public final void run() {
			Logging.warning("ConnectionManager", "UDP init timeout triggered");
			final UdpConnection con = udpConnection;
			if (con != null) {
				con.addListener(null);
			}
			initUdpPorts();
		}
	}

	private void markStopped() {
		synchronized (stopLock) {
			stopped = true;
		}
	}

	private class KeepAliveTask implements Runnable {
		@Override
		public void run() {
			sendKeepAliveBeep();
		}
	}

	private class DisconnectTimeoutTask implements Runnable {

		@Override
		public void run() {
			Logging.warning("ConnectionManager", "timeout while waiting for CMD_DISCONNECT");
			shutdown();
		}

	}

	private class ReconnectTimeoutTask implements Runnable {

		@Override
		public final void run() {
			Logging.warning("ConnectionManager", "Reconnect timeout triggered");
			onReconnectAttemptFinished(false);
		}

	}

	class ReceiveTimeoutTask implements Runnable {

		@Override
		public void run() {
			if (getTransportType() == TransportType.UDP) {
				final long now = System.currentTimeMillis();
				final long lastReceive = lastUdpReceiveTime;
				if (lastReceive > 0 && now - lastReceive > 60000) {
					SessionManager sessionManager = SessionManager.getInstance();
					sessionManager.handleConnectionEvent(sessionManager.getSessionId(),
							ConnectionEvents.ConnectionEvent.ACTION_UDP_RECEIVE_TIMEOUT);
				}
			}
		}

	}

	private class ReconnectTask implements Runnable {

		@Override
		public final void run() {
			final SessionIdPacket session = sessionInfo;
			if (session == null) {
				giveUpReconnect();
				return;
			}
			final String routerIp = ConnectionManager.this.routerIp;
			if (routerIp == null) {
				Logging.error("ConnectionManager", "reconnectToSession(): routerIP is null");
				giveUpReconnect();
				return;
			}

			final TcpConnection connection;
			// The connection is built and published under connectionLock so shutdown and the
			// failure path see it as pending. A constructor failure is counted here because no
			// pending connection exists for onReconnectAttemptFinished to count.
			synchronized (connectionLock) {
				try {
					connection = new TcpConnection(routerIp, tcpSocketConfig);
				} catch (IOException e) {
					Logging.info("ConnectionManager", "reconnectToSession(): Exception while connecting: " + e.getMessage());
					reconnectAttempts++;
					onReconnectAttemptFinished(false);
					return;
				}
				pendingRouterConnection = connection;
			}

			// The timeout is armed before the requests go out; Identify is sent before the
			// reconnect command that carries the session fields.
			reconnectTimeoutTimer.schedule(6000);
			connection.addListener(routerListener);
			connection.sendCommand(new IdentifyPacket());
			connection.sendCommand(new ReconnectSessionCommand(session.sessionHigh, session.sessionId));
		}

	}

}
