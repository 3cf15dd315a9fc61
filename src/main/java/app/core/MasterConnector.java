/*
 * Handles request and reply exchanges with a master server. Most requests build a MasterCommand
 * whose "F" parameter names the function, then pass it to sendMasterCommand. That method opens a
 * new TCP connection to the resolver's current address, adds identity parameters from the
 * ClientInfo singleton, waits for one reply and then marks the connection complete. Replies are
 * read as colon-separated parts by index, or as binary data, and turned into result objects.
 * Registration comes before login, because loginUser registers whenever the client id is still 0.
 * Login and route parsing also overwrite shared state in ClientInfo, LicenseManager,
 * ConnectionManager's static ping addresses and the default shared preferences.
 */
package app.core;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import app.core.ProtocolTypes.SessionType;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.UnresolvedAddressException;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class MasterConnector {

	private static final String TAG = "MasterConnector";

	/**
	 * Sends a "Reg" request with the machine id and Android version. On success the reply text is
	 * parsed as "id" or "id:fixed": for example, "12345:7" sets fixed id 7 and then client id
	 * 12345. Parse failures are only logged and leave the previous ids in place. The server's
	 * result code is returned whether or not parsing succeeded.
	 */
	public MasterResponse.ResponseCode registerClient() {
		ClientInfo ci = ClientInfo.getInstance();

		MasterCommand cmd = new MasterCommand();
		cmd.setParam("F", "Reg");
		cmd.setParam("MAC", ci.getMid());
		cmd.setParam("OS", ClientInfo.getAndroidVersion());

		MasterResponse rsp = sendMasterCommand(cmd);
		MasterResponse.ResponseCode result = rsp.result;

		Logging.info(TAG, "RegisterClient response " + result);

		if (result == MasterResponse.ResponseCode.NoError) {
			String str = rsp.responseText;
			// With a colon the first part is the client id and the second the fixed id; without
			// one the whole text is taken as the client id.
			String sparts[] = str.split(":");
			if (sparts.length >= 2) {
				str = sparts[0];
				try {
					ci.setFixedId(Integer.parseInt(sparts[1]));
				} catch (NumberFormatException e) {
					Logging.error(TAG, "RegisterClient(): invalid ic " + str);
				}
			}

			try {
				ci.setClientId(Integer.parseInt(str));
			} catch (NumberFormatException e) {
				Logging.error(TAG, "RegisterClient(): invalid id " + str);
			}
		} else {
			Logging.error(TAG, "RegisterClient(): error responsecode=" + rsp.result);
		}

		return result;
	}

	/**
	 * The defaults describe a failed login with no user id and zero flags; loginUser overwrites
	 * them only on a successful reply for a known client.
	 */
	public static class LoginResult {
		public MasterResponse.ResponseCode status = MasterResponse.ResponseCode.Failed;
		public String userId = "";
		int udpFlags = 0;
		public int tcpFlags = 0;
	}

	/**
	 * Makes at most two attempts. Each attempt registers first if the client id is 0, and moves on
	 * to the next attempt if it is still 0. A NoError reply of "UNKNOWN" clears the id, so the
	 * second attempt registers again before logging in. Any other NoError reply, and any error
	 * code, returns at once. If both attempts run out, status holds the last register or login
	 * code.
	 */
	public LoginResult loginUser() {
		LoginResult result = new LoginResult();

		ClientInfo ci = ClientInfo.getInstance();
		MasterResponse rsp;

		for (int tries = 1; tries <= 2; tries++) {
			if (ci.getClientId() == 0) {
				result.status = registerClient();
			}
			if (ci.getClientId() == 0) {
				continue;
			}

			MasterCommand cmd = new MasterCommand();
			cmd.setParam("F", "Login");
			cmd.setParam("Keepalive", 1);
			cmd.setParam("Runtime", ci.getUptimeSeconds());
			cmd.setParam("GWLevel", 400);
			cmd.setParam("OS", ClientInfo.getAndroidVersion());
			cmd.setParam("TCPOUT", 1);
			cmd.setParam("SupportedFeatures", 1076235152);
			cmd.setParam("Client", ClientInfo.getClientName());

			rsp = sendMasterCommand(cmd);
			result.status = rsp.result;

			if (result.status == MasterResponse.ResponseCode.NoError) {
				Logging.info(TAG, "LoginUser(): " + rsp.responseText);
				if (rsp.responseText.equals("UNKNOWN")) {
					ci.setClientId(0);
				} else {
					// Reply parts by index: 2 license type, 6 user id, 7 key checksum, 8 and 9 UDP
					// and TCP flags, 12 and 13 ping addresses, 14 active state, 17 license level,
					// 18 to 20 enterprise flag and machine license pair.
					String uid = rsp.getPart(6);
					String udpflags = rsp.getPart(8);
					String tcpflags = rsp.getPart(9);
					// These are static fields, so each successful login replaces the addresses for
					// every user of ConnectionManager.
					ConnectionManager.pingAddressSecondary = rsp.getPart(12);
					ConnectionManager.pingAddressPrimary = rsp.getPart(13);
					String pk = rsp.getPart(7);

					int licenseType = ByteEncoder.parseInt(rsp.getPart(2));
					ConnectionStats.setGlobal(ConnectionStats.StatisticKey.LicenseType, licenseType);
					// The same license type is recorded as a global statistic and also handed to
					// setTimeoutMs.
					ci.setTimeoutMs(licenseType);

					int activeState = ByteEncoder.parseInt(rsp.getPart(14));
					// Only a zero state changes the application; a nonzero state leaves the active
					// flag as it was, so login never sets it back to active.
					if (activeState == 0) {
						TVApplication.getInstance().setActive(false);
					}

					int licenseLevel = ByteEncoder.parseInt(rsp.getPart(17));
					LicenseManager lm = LicenseManager.getInstance();
					// Any value above 0 counts as enterprise.
					boolean isEnterprise = 0 < ByteEncoder.parseInt(rsp.getPart(18));
					int license1 = ByteEncoder.parseInt(rsp.getPart(19));
					int license2 = ByteEncoder.parseInt(rsp.getPart(20));

					lm.setFeatureEnabled(isEnterprise);
					lm.setMachineLicense(license1, license2);
					ci.setLicenseLevel(licenseLevel);

					String licenseName = LicenseManager.describeLicense(licenseType, licenseLevel);

					// commit() writes synchronously, so the preference write finishes before login
					// continues on the calling thread.
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(TVApplication.getInstance());
					SharedPreferences.Editor editLicense = pref.edit();
					editLicense.putString("LICENSE_NAME", licenseName);
					editLicense.commit();

					// The server's checksum of the registered keys is compared with the local
					// keys; on mismatch, new keys are generated and uploaded before the login
					// result is returned.
					generateKeysIfNeeded(ByteEncoder.parseInt(pk));

					result.userId = uid;
					result.udpFlags = ByteEncoder.parseInt(udpflags);
					result.tcpFlags = ByteEncoder.parseInt(tcpflags);
					return result;
				}
			} else {
				Logging.error(TAG, "LoginUser(): error responsecode=" + rsp.result);
				return result;
			}
		}

		return result;
	}


	/**
	 * Adds up every byte of both key encodings as unsigned values; for example, bytes {0x01, 0xFF}
	 * and {0x02} give 1 + 255 + 2 = 258. If the total equals refChecksum the keys are kept.
	 * Nothing happens if either key is missing, both before and after resetKeys. The uploads'
	 * results are only logged.
	 */
	private void generateKeysIfNeeded(int refChecksum) {
		ClientInfo ci = ClientInfo.getInstance();
		RsaKey pk = ci.getPk();
		if (null == pk) {
			return;
		}
		RsaKey sk = ci.getSk();
		if (null == sk) {
			return;
		}

		byte[] pk_bytes = pk.getKeyBytes();
		byte[] sk_bytes = sk.getKeyBytes();

		int checksum = 0;
		// A zero reference checksum skips the summing and always forces regeneration.
		boolean okChecksum = refChecksum != 0;
		if (okChecksum) {
			for (byte b : pk_bytes) {
				// Masking turns each byte into 0..255 instead of -128..127, so 0xFF adds 255
				// rather than -1.
				checksum += b & 0xFF;
			}
			for (byte b : sk_bytes) {
				checksum += b & 0xFF;
			}
			okChecksum = checksum == refChecksum;
		}

		if (!okChecksum) {
			Logging.debug(TAG, "generating new keys");
			ci.resetKeys();

			// The keys are fetched again after resetKeys so the uploads carry the new keys, not
			// the old ones.
			pk = ci.getPk();
			if (null == pk) {
				return;
			}
			sk = ci.getSk();
			if (null == sk) {
				return;
			}

			sendKey("SetPublicKey", pk.getKeyBytes());
			sendKey("SetSignatureKey", sk.getKeyBytes());
		}
	}

	/**
	 * Sends the raw key as the command's binary payload. The result is logged but not returned, so
	 * a failed upload is not retried here.
	 */
	private void sendKey(String identifier, byte[] keyBytes) {
		MasterCommand cmd = new MasterCommand(true);
		cmd.setParam("F", identifier);
		cmd.setBinaryData(keyBytes);
		MasterResponse rsp = sendMasterCommand(cmd);
		Logging.info(TAG, "SendKey " + identifier + ": " + rsp.result);
	}

	/**
	 * Credentials for an authenticated route request; each field becomes one SA_ parameter in
	 * requestRoute. access defaults to 4.
	 */
	public static class SessionAuth {
		public int access = 4;
		public int accountId;
		public int targetBuddyId;
		public int sessionId;
		public String passwordHash;
		public String sessionSecret;
	}

	/**
	 * Outcome of a route request. type starts as ROUTE_ERROR and is set by parseRoutingResult.
	 * createConnection builds LAN routes directly, filling only host, sessionMode and, for remote
	 * control, accessInfo.
	 */
	public static class RouteResult {
		public enum RouteType {
			ROUTE_CONNECTTO,
			ROUTE_NOROUTE,
			ROUTE_ERROR,
			ROUTE_INVALID_RESPONSE,
			ROUTE_LANCONNECTION
		}

		public RouteType type = RouteType.ROUTE_ERROR;
		public String host;
		public int routerPort = 0;
		public int routerSalt = 0;
		public int relayPort = 0;
		public int sessionMode = 0;
		public int extraVersion = 0;
		public int keyOffset = 0;
		public SessionType connectionMode = SessionType.CM_Unknown;
		public byte[] routeData;
		public boolean useEncryption = false;
		public String extraInfo;
		public String error;
		public SessionAuth accessInfo;
		public int timeout = 0;
		public boolean remoteControl = false;
		public boolean enabled = true;
	}

	/**
	 * Variant without authentication: it uses the default MasterCommand constructor, sends no SA_
	 * parameters and parses with null access info.
	 */
	public final RouteResult requestRoute(String partnerId, SessionType connectionMode) {
		ClientInfo ci = ClientInfo.getInstance();
		RouteResult result;
		MasterCommand cmd = new MasterCommand();
		cmd.setParam("F", "RequestRoute2");
		cmd.setParam("Client", "TV");
		cmd.setParam("ID1", ci.getClientId());
		cmd.setParam("ID2", partnerId);
		cmd.setParam("ConnectionMode", connectionMode.getCode());
		MasterResponse rsp = sendMasterCommand(cmd);
		result = parseRoutingResult(rsp, connectionMode, null);
		return result;
	}

	/**
	 * Same RequestRoute2 request, built with MasterCommand(true). SA_ parameters are added only
	 * when accessInfo is non-null, and the given accessInfo is attached to a CONNECT result.
	 */
	public final RouteResult requestRoute(String partnerId, SessionType connectionMode, SessionAuth accessInfo) {
		ClientInfo ci = ClientInfo.getInstance();
		RouteResult result;
		MasterCommand cmd = new MasterCommand(true);
		cmd.setParam("F", "RequestRoute2");
		cmd.setParam("Client", "TV");
		cmd.setParam("ID1", ci.getClientId());
		cmd.setParam("ID2", partnerId);
		cmd.setParam("ConnectionMode", connectionMode.getCode());
		if (accessInfo != null) {
			cmd.setParam("SA_Access", accessInfo.access);
			cmd.setParam("SA_AccountID", accessInfo.accountId);
			cmd.setParam("SA_TargetBuddyID", accessInfo.targetBuddyId);
			cmd.setParam("SA_SessionID", accessInfo.sessionId);
			cmd.setParam("SA_PasswordMD5HashBase64Encoded", accessInfo.passwordHash);
			cmd.setParam("SA_SessionSecret", accessInfo.sessionSecret);
		}
		MasterResponse rsp = sendMasterCommand(cmd);
		result = parseRoutingResult(rsp, connectionMode, accessInfo);
		return result;
	}

	/**
	 * The defaults describe an unusable endpoint: empty host, no ports and no permitted features.
	 */
	public static class UdpConnectivity {
		public String host;
		public ArrayList<Short> ports;
		public int permittedFeatures;

		public boolean unusable = true;

		public UdpConnectivity() {
			host = "";
			ports = new ArrayList<>();
			permittedFeatures = 0;
		}
	}

	/**
	 * The reply text is split on a literal "+" (quoted because + is a regex metacharacter). The
	 * first section is "host:port:port..." and the third holds the permitted features. For
	 * example, "h:5938:0:70000++12" gives host "h", ports [5938], usable, features 12. A transport
	 * error returns the unusable defaults.
	 */
	public final UdpConnectivity getUdpConnectivity(int peerId, int threadId) {
		MasterCommand cmd = new MasterCommand(true);
		cmd.setParam("F", "GetUDPConnectivity");
		cmd.setParam("ClientID", peerId);
		cmd.setParam("ThreadID", threadId);

		MasterResponse rsp = sendMasterCommand(cmd);

		UdpConnectivity conn;
		if (rsp.result == MasterResponse.ResponseCode.NoError) {
			String[] sections = rsp.responseText.split(Pattern.quote("+"));
			String[] ipParts = sections[0].split(":");
			conn = new UdpConnectivity();
			if (ipParts.length >= 2) {
				conn.host = ipParts[0];
				try {
					// Reading stops at the end of the parts or at index 20, so at most 19 ports
					// are read. Values outside 1..65535 are skipped. A non-numeric part ends the
					// loop but keeps the ports read before it.
					for (int i = 1; i != ipParts.length && i != 20; ++i) {
						int port = Integer.parseInt(ipParts[i]);
						if (port > 0 && port <= 65535) {
							// Ports above 32767 are stored as negative shorts (40000 becomes
							// -25536), so reading them back as unsigned needs & 0xFFFF.
							conn.ports.add((short)port);
						}
					}
				} catch (NumberFormatException e) {}

				// unusable is recomputed only when the first section has a colon; otherwise it
				// stays true.
				conn.unusable = conn.host.length() == 0 || conn.ports.size() == 0;
			}

			// Features need at least three sections; the second section is never read.
			if (sections.length >= 3) {
				try {
					conn.permittedFeatures = Integer.parseInt(sections[2]);
				} catch (NumberFormatException e) {
					Logging.error(TAG, "GetUDPConnectivity(): cannot parse permittedFeatures: '" + sections[2] + "': " + e.getMessage());
				}
			}
		} else {
			conn = new UdpConnectivity();
		}

		return conn;
	}

	/**
	 * error starts as "unknown error". connectToMeeting replaces it with "Success", the text after
	 * NOROUTE_, the raw reply, or "ConnectFailed".
	 */
	public static class MeetingResult {
		public MeetingIdentifier meetingId;
		public SessionModeCommand sessionMode;
		public String error;
		public String routerIp;
		public int accessKey;
		public int localLicenseType;
		public int routerAuthSalt;

		public MeetingResult() {
			meetingId = null;
			sessionMode = null;
			error = "unknown error";
			routerIp = "";
			accessKey = 0;
			localLicenseType = 0;
			routerAuthSalt = 0;
		}

		@Override
		public String toString() {
			return "mid: " + meetingId + " routerIP: " + routerIp + " sessionMode: " + sessionMode +
					" error: " + error + " accessKey: " + accessKey + " localLicenseType: " + localLicenseType +
					" routerAuthenticationSalt: " + routerAuthSalt;
		}
	}

	/**
	 * AccountID and the session secret, as binary data, are sent only for a nonzero accountId. On
	 * a CONNECT@ reply, part 1 gives the router address, parts 2 to 4 and 8 to 9 feed
	 * SessionModeCommand, part 5 the meeting id, part 6 the access key, part 7 the license and
	 * part 10 the salt.
	 */
	public final MeetingResult connectToMeeting(String id, int access, int accountId, byte[] sessionSecret) {
		MeetingResult res = new MeetingResult();

		MasterCommand cmd = new MasterCommand(true);
		cmd.setParam("F", "ConnectToMeeting");
		cmd.setParam("MeetingID", id);
		cmd.setParam("Flags", access);
		cmd.setParam("CFlags", 2);
		if (accountId != 0) {
			cmd.setParam("AccountID", accountId);
			cmd.setBinaryData(sessionSecret);
		}
		MasterResponse rsp = sendMasterCommand(cmd);
		if (rsp.result == MasterResponse.ResponseCode.NoError) {
			String str = rsp.responseText;
			Logging.info(TAG, "connectToMeeting(): response " + str);
			if (str.startsWith("CONNECT@")) {

				// substring(8) removes the 8 characters of the CONNECT@ prefix.
				res.routerIp = rsp.getPart(1).substring(8);

				try {
					int x1 = Integer.parseInt(rsp.getPart(2));
					int y1 = Integer.parseInt(rsp.getPart(3));
					int x2 = Integer.parseInt(rsp.getPart(4));
					int y2 = 0;
					int width = 0;

					res.meetingId = new MeetingIdentifier(rsp.getPart(5));
					res.accessKey = Integer.parseInt(rsp.getPart(6));

					String part7 = rsp.getPart(7);
					// Parts 7 to 10 are optional; an empty part leaves the default 0.
					if ( part7.length() > 0) {
						res.localLicenseType = Integer.parseInt(part7);
					}

					String part8 = rsp.getPart(8);
					if ( part8.length() > 0) {
						y2 = Integer.parseInt(part8);
					}

					String part9 = rsp.getPart(9);
					if ( part9.length() > 0) {
						width = Integer.parseInt(part9);
					}

					String part10 = rsp.getPart(10);
					if ( part10.length() > 0) {
						res.routerAuthSalt = Integer.parseInt(part10);
					}

					// Integer division keeps only the digits above the last four; for example,
					// 30042 gives 3.
					int sessionModeLicenseType = res.localLicenseType / 10000;

					res.sessionMode = new SessionModeCommand(x1, y1, x2, sessionModeLicenseType, y2, width);
				} catch (NumberFormatException nfe) {
					Logging.error(TAG, "connectToMeeting:" + nfe.getMessage());
				}

				res.error = "Success";
			} else if (str.startsWith("NOROUTE_")) {
				// Drops the 8-character "NOROUTE_" prefix, so "NOROUTE_X" yields "X".
				res.error = str.substring(8);
			} else {
				res.error = str;
			}
		} else {
			res.error = "ConnectFailed";
		}

		return res;
	}

	/**
	 * Chooses session properties by the request's runtime type, in the order of the instanceof
	 * checks. Each branch gets a route or meeting result first. Request types not matched here get
	 * SessionPropertiesDefaults.instance.
	 */
	public final BaseSession createConnection(ConnectionRequest request, int uid) {
		if (request instanceof RemoteControlRequest) {
			RemoteControlRequest rcReq = (RemoteControlRequest) request; 
			RouteResult route;
			// Mode 1 builds a LAN route locally, with no master request, and sets the
			// LicenseManager extras itself instead of taking them from a route reply.
			if (rcReq.mode == 1) {
				route = new RouteResult();
				route.type = RouteResult.RouteType.ROUTE_LANCONNECTION;
				route.host = request.host;
				route.sessionMode = 77;
				route.accessInfo = rcReq.sessionAuth;
				LicenseManager lm = LicenseManager.getInstance();
				lm.setExtraFeatures(32);
				lm.setExtraVersion(32);
				return new PropertiesRemoteControl(route, rcReq, uid);
			} else if (rcReq.mode == 12345) {
				route = requestRoute(rcReq.host, SessionType.RemoteControl, rcReq.sessionAuth);
				if (route != null) {
					// Only this mode marks the route as remote control.
					route.remoteControl = true;
					return new PropertiesRemoteControl(route, rcReq, uid);
				}
			} else {
				route = requestRoute(rcReq.host, SessionType.RemoteControl, rcReq.sessionAuth);
				return new PropertiesRemoteControl(route, rcReq, uid);
			}
		} else if (request instanceof MeetingDataPacket) {
			MeetingDataPacket req = (MeetingDataPacket) request;
			RouteResult route = requestInstantSupport(req);

			// Flagged requests get instant-support properties; the rest are handled as incoming
			// remote support, matching the connection mode requestInstantSupport chose.
			if (req.isFlagged()) {
				return new PropertiesInstantSupport(route, req, uid);
			}
			return new PropertiesIncomingRemoteSupport(route, req, uid);
		} else if (request instanceof MeetingLoginData) {
			MeetingLoginData ld = (MeetingLoginData) request;
			// The login data's mode is passed as the account id and its payload as the session
			// secret.
			MeetingResult meeting = connectToMeeting(ld.meetingId, ld.flags, ld.mode, ld.payload);
			return new MeetingConnection(meeting, request, uid);
		} else if (request instanceof MeetingConnectionRequest) {
			MeetingConnectionRequest mcr = (MeetingConnectionRequest) request;
			// Priority 1 uses a local LAN route with no server request; any other value asks the
			// master for a file-transfer route.
			if (mcr.priority == 1) {
				RouteResult route = new RouteResult();
				route.type = RouteResult.RouteType.ROUTE_LANCONNECTION;
				route.host = request.host;
				route.sessionMode = 77;
				return new FiletransferProperties(route, request, FileTransferCommand.magicValue);
			} else {
				RouteResult routeResult = requestRoute(mcr.host, SessionType.Filetransfer);
				return new FiletransferProperties(routeResult, request, FileTransferCommand.magicValue);
			}
		}

		return SessionPropertiesDefaults.instance;
	}


	/**
	 * Opens a new connection for each command. A failed connect or a timeout advances the
	 * resolver, so the next call tries the next address; an unexpected packet type or other
	 * exception does not. The V, IC, MID and, if known, ID parameters are written into the
	 * caller's command object. Every path returns a response object, never null.
	 */
	private MasterResponse sendMasterCommand(MasterCommand cmd) {
		MasterServerResolver resolver = MasterServerResolver.getInstance();
		TcpConnection connection;
		try {
			connection = new TcpConnection(resolver.getAddress(), new SequenceTracker());
		} catch (UnresolvedAddressException e) {
			resolver.resolveNextAddress();
			Logging.error(TAG, "SendMasterCommand new TCPConnection unresolved address " + e.getMessage());
			return new MasterResponse(MasterResponse.ResponseCode.ConnectFailed);
		} catch (IOException e) {
			resolver.resolveNextAddress();
			Logging.error(TAG, "SendMasterCommand new TCPConnection io exception " + e.getMessage());
			return new MasterResponse(MasterResponse.ResponseCode.ConnectFailed);
		}

		ClientInfo ci = ClientInfo.getInstance();

		cmd.setParam("V", ci.getVersionString());
		cmd.setParam("IC", ci.getFixedId());
		cmd.setParam("MID", ci.getMid());

		// don't send id until we got one
		if (ci.getClientId() != 0) {
			cmd.setParam("ID", ci.getClientId());
		}

		MasterResponse response;

		try {
			connection.sendCommand(cmd);
			IncomingPacket packet;
			// Waits up to 10000 ms; a null packet means nothing arrived in time.
			packet = connection.getPacket(10000L);

			if (packet == null) {
				resolver.resolveNextAddress();
				response = new MasterResponse(MasterResponse.ResponseCode.ReceiveFailed);
			} else if (packet.getType()==Command2.CommandId.CMD_MASTERRESPONSE||packet.getType()==Command2.CommandId.CMD_MASTERRESPONSE_ENCRYPTED) {					
				response=new MasterResponse(packet);
			} else {
				Logging.error(TAG, "SendMasterCommand unexpected response " + packet.getType());
				response = new MasterResponse(MasterResponse.ResponseCode.ReceiveFailed);
			}
		} catch (Exception IOex) {
			Logging.error(TAG, "SendMasterCommand send/receive");
			IOex.printStackTrace();
			response = new MasterResponse(MasterResponse.ResponseCode.ReceiveFailed);
		}

		// finish the connection
		connection.setMode(Connection2.ConnectionMode.Complete);
		return response;
	}


	/**
	 * Maps a reply to a RouteResult. A transport error gives ROUTE_INVALID_RESPONSE with the code
	 * name. CONNECT@ reads parts 1 to 8, 13 and 14. NOROUTE_ gives ROUTE_NOROUTE with the suffix.
	 * Any other text gives ROUTE_ERROR with the raw text.
	 */
	private final RouteResult parseRoutingResult(MasterResponse rsp, SessionType connectionMode, SessionAuth accessInfo) {
		RouteResult result = new RouteResult();

		if (rsp.result == MasterResponse.ResponseCode.NoError) {
			String str = rsp.responseText;
			Logging.info(TAG, "parseRoutingResult(): response " + str);
			if (str.startsWith("CONNECT@")) {
				result.type = RouteResult.RouteType.ROUTE_CONNECTTO;
				result.host = rsp.getPart(1).substring(8);

				result.routerPort = ByteEncoder.parseInt(rsp.getPart(2));
				result.routerSalt = ByteEncoder.parseInt(rsp.getPart(3));
				result.relayPort = ByteEncoder.parseInt(rsp.getPart(4));
				result.sessionMode = ByteEncoder.parseInt(rsp.getPart(5));
				result.timeout = ByteEncoder.parseInt(rsp.getPart(6));
				result.extraInfo = rsp.getPart(7);
				result.useEncryption = ByteEncoder.parseInt(rsp.getPart(8)) > 0;
				result.accessInfo = accessInfo;
				result.connectionMode = connectionMode;
				result.extraVersion = ByteEncoder.parseInt(rsp.getPart(13));
				result.keyOffset = ByteEncoder.parseInt(rsp.getPart(14));

				LicenseManager licenseManager = LicenseManager.getInstance();
				// Every CONNECT reply overwrites these LicenseManager values for the whole
				// process.
				licenseManager.setExtraFeatures(result.keyOffset);
				licenseManager.setExtraVersion(result.extraVersion);

				// A nonzero sessionMode needs route data: the reply's binary payload is used if
				// present; otherwise another round trip fetches the public key with sessionMode as
				// the client id, and that may return null.
				if (result.sessionMode!=0) {
					result.routeData = rsp.binaryData;
					if (result.routeData == null) {
						// resolve remote publickey
						result.routeData = getPublicKey(result.sessionMode);
					}
				}

			} else if (str.startsWith("NOROUTE_")) {
				result.type = RouteResult.RouteType.ROUTE_NOROUTE;
				result.error = str.substring(8);
			} else {
				result.type = RouteResult.RouteType.ROUTE_ERROR;
				result.error = str;
			}
		} else {
			Logging.error(TAG, "parseRoutingResult(): error responsecode=" + rsp.result);
			result.type = RouteResult.RouteType.ROUTE_INVALID_RESPONSE;
			result.error = rsp.result.toString();
		}

		return result;
	}

	/**
	 * Returns the reply's binary payload on NoError, which may itself be null, and null on any
	 * error code.
	 */
	public final byte[] getPublicKey(int id) {
		MasterCommand cmd = new MasterCommand();
		cmd.setParam("F", "GetPublicKey");
		cmd.setParam("ClientID", id);

		MasterResponse rsp = sendMasterCommand(cmd);
		if (rsp.result == MasterResponse.ResponseCode.NoError)
			return rsp.binaryData;

		return null;
	}

	/**
	 * Same as getPublicKey, but asks for the signature key.
	 */
	public final byte[] getSignatureKey(int id) {
		MasterCommand cmd = new MasterCommand();
		cmd.setParam("F", "GetSignatureKey");
		cmd.setParam("ClientID", id);

		MasterResponse rsp = sendMasterCommand(cmd);
		if (rsp.result == MasterResponse.ResponseCode.NoError)
			return rsp.binaryData;

		return null;
	}

	/**
	 * Flagged requests use RemoteControl mode. Unflagged ones use RemoteSupport and, on success,
	 * decode the binary payload as a Command3 whose password verifier and salt are stored on req.
	 * Missing pieces are only logged, and the route is parsed either way.
	 */
	public final RouteResult requestInstantSupport(MeetingDataPacket req) {
		MasterCommand cmd = new MasterCommand(true);
		cmd.setParam("F", "RequestInstantSupport");
		cmd.setParam("SupportSessionID", req.getName());
		cmd.setParam("SupportSessionFlags", req.getFlags());

		SessionType connectionMode = SessionType.RemoteControl;
		if (!req.isFlagged()) {
			connectionMode = SessionType.RemoteSupport;
		}
		cmd.setParam("ConnectionMode", connectionMode.getCode());

		MasterResponse rsp = sendMasterCommand(cmd);
		if(rsp.result == MasterResponse.ResponseCode.NoError && !req.isFlagged() ) {
			if (rsp.binaryData != null) {
				CommandDecoder decoder = new CommandDecoder();
				decoder.addData(ByteBuffer.wrap(rsp.binaryData));
				Command3 command = decoder.parse(new Command3.CommandFactoryImpl());
				if (command != null) {
					Command3.BytesParam passwordVerifierValue = command.getBytes(MeetingParams.InstantSupportParam.PasswordVerifier);
					// EMPTY is compared by identity and marks an absent parameter.
					if (passwordVerifierValue != Command3.BytesParam.EMPTY) {
						req.setExtraData(passwordVerifierValue.value);
					} else {
						Logging.error(TAG, "InstantSupport request: Password verifier is missing.");
					}
					Command3.BytesParam saltValue = command.getBytes(MeetingParams.InstantSupportParam.Salt);
					if (saltValue != Command3.BytesParam.EMPTY) {
						req.setKeyData(saltValue.value);
					} else {
						Logging.error(TAG, "InstantSupport request: salt is missing.");
					}
				} else {
					Logging.error(TAG, "InstantSupport request: parsing command failed.");
				}

			} else {
				Logging.error(TAG, "InstantSupport request: Secrets for instant support session are missing!");
			}
		}

		return parseRoutingResult(rsp, connectionMode, null);
	}

	/**
	 * Returns at once; the request runs on a new thread, and the callback is called on that
	 * thread.
	 */
	public final void activateLicense(String license, boolean moveLicense, LicenseCallback callback) {
		Thread activateThread = new ActivateLicenseThread(license, moveLicense, callback);
		activateThread.start();
	}

	/**
	 * Declared as an inner class so its run method can call the enclosing connector's
	 * sendMasterCommand and loginUser.
	 */
	class ActivateLicenseThread extends Thread {
		private final String license;
		private final boolean queryBeforeMove;
		private final LicenseCallback callback;

		ActivateLicenseThread(String license, boolean queryBeforeMove, LicenseCallback callback) {
			this.license = license;
			this.queryBeforeMove = queryBeforeMove;
			this.callback = callback;
		}

		@Override
		public void run() {
			ClientInfo ci = ClientInfo.getInstance();
			MasterCommand cmd = new MasterCommand(false);
			cmd.setParam("F", "ActivateLicense");
			cmd.setParam("License", license);
			cmd.setParam("QueryBeforeMove", this.queryBeforeMove ? "true" : "false");
			cmd.setParam("MachineIdentifier", ci.getMid());

			MasterResponse response = sendMasterCommand(cmd);
			Logging.info(TAG, "ActivateLicense " + response.result + " " + response.responseText);
			if (response.result == MasterResponse.ResponseCode.NoError) {
				// "OK" or "MOVED" triggers a fresh login before the callback. The callback gets
				// the raw reply text on NoError, or "CONNECTION_ERROR" otherwise.
				if (response.responseText.startsWith("OK") || response.responseText.startsWith("MOVED")) {
					loginUser();
				}

				callback.onResult(license, response.responseText);
			} else {
				callback.onResult(license, "CONNECTION_ERROR");
			}
		}
	}

	/**
	 * Called once per activateLicense, from the worker thread.
	 */
	public interface LicenseCallback {
		void onResult(String license, String resultString);
	}

}
