/*
 * Holds the partner-list account session: its connection state, the multi-step login exchange, the
 * tree of groups, buddies, machines and instant-support sessions, and the listeners told about
 * changes. Network events enter through onConnectionEvent, which may auto-login. Server commands
 * enter through dispatchCommand, which routes each command type to a handler; handleLoginResponse
 * moves the login from challenge through optional legacy or TFA steps to Finished, and then hands
 * list loading to a pool task. Every outgoing command passes through sendCommand, which keeps its
 * callbacks by command number until processGenericResponse matches the reply. The groups map is
 * guarded by its own monitor, and nativeCrypto may be null, so most crypto paths check it first.
 */
package app.core;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;
import com.ixnevan.teamviewerlib.crypto.NativeCryptoInterface;

import app.core.BuddyEnums.AosStatus;
import app.core.BuddyEnums.ClientState;
import app.core.Command3.ByteParam;
import app.core.Command3.BytesParam;
import app.core.Command3.IntParam;
import app.core.Command3.ParamId;
import app.core.Command3.StringParam;
import app.core.MeetingParams.InstantSupportParam;
import app.core.MeetingParams.ListInstantSupportsParam;
import app.core.MeetingParams.ListInstantSupportsResponseParam;
import app.core.MeetingParams.TokenOption;
import app.core.MeetingParams.OptionalParam;
import app.core.MeetingParams.ParameterKey;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;

public class SessionState
{
	/**
	 * Shared record of the current account: name, password (or token string once a token exists),
	 * token id and secret, the session secret from the challenge step, and the values copied from
	 * the login response. Many outgoing commands are built from it through the BuddyCommand2
	 * constructor.
	 */
	final AccountInfo accountInfo = new AccountInfo();	
	/**
	 * Changed only through setConnectionState, which fires the login, logoff and triggered events
	 * on each real transition.
	 */
	private ConnectionState connectionState = ConnectionState.offline;
	
	/**
	 * Started for 30 s when a login begins and restarted for 300 s when a TFA code is requested.
	 * It is cancelled on going online or offline; if it expires, LoginTimeout marks the login
	 * failed.
	 */
	private TimerHelper loginTimer = new TimerHelper(new LoginTimeout());
	
	/**
	 * Cleared whenever a new login enters the connecting state; autoLogin reads it to decide
	 * whether a standby logout may be followed by a fresh login.
	 */
	boolean loginFinished = false;
	
	// login error flag
	private boolean loginFailedFlag = false;
	
	/**
	 * Updated by logoutAccount only while not offline. autoLogin treats Standby specially: it
	 * allows a re-login even when the auto-login preference is off.
	 */
	LogoutReason logoutReason = LogoutReason.NeverLoggedOut;
	
	/**
	 * Receives meeting list, register and update commands; read and called only while holding
	 * meetingLock.
	 */
	private MeetingCommandHandler meetingHandler = null;
	private final Object meetingLock = new Object();

	int loginAttempts = 0;	
	/**
	 * Sent as AccountOnlineState in the legacy and step login commands; a new session starts as
	 * invisible.
	 */
	private AosStatus onlineState = BuddyEnums.AosStatus.AOS_Invisible;
	
	/**
	 * list of session groups
	 */
	private final Map<Integer,BuddyGroup> groups = new HashMap<Integer,BuddyGroup>();
	
	final static String TAG = "BuddyList";
	
	/** keep command result handler until response has arrived */
	private final Map<Integer, PendingCallbacks> pendingCallbacks = new ConcurrentHashMap<Integer, PendingCallbacks>(16, 0.75f, 3);

	/** update specific group */
	private final Map<Integer,List<Runnable>> updateListeners = new ConcurrentHashMap<Integer,List<Runnable>>(16, 0.75f, 3);
	/** update entire list */
	private final List<Runnable> changeListeners = new ArrayList<Runnable>(2);
	
	/**
	 * Supplies the buddy session key added to each login command and carries every command that
	 * sendCommand sends.
	 */
	private final KeepAliveManager connectionManager;
	
	/**
	 * Null when the native library could not be loaded or after releaseCrypto; login, group-key
	 * and decryption paths check it and log instead of calling it.
	 */
	NativeCryptoInterface nativeCrypto;
	
	/**
	 * Subscribed to session connection updates only while online: added on the switch to online,
	 * removed on the switch to offline.
	 */
	private EventListener sessionListener = new ConnectionStateListener(this);
	
	
	private final Runnable groupChangeTask = new StartTask(this);
	
	final Runnable listRefreshTask = new SessionStartTask(this);
	
	/**
	 * Passed with groupChangeTask into legacyLoginHandler, the callback for legacy and step login
	 * commands.
	 */
	private final Runnable changeNotifierTask = new ResetLoginFlagTask(this);
	
	/** result handler for login requests */
	private final ResponseCallback legacyLoginHandler = new GeneralBuddyResponse(changeNotifierTask, groupChangeTask);
	
	/**
	 * Callback for the first AccountLogin request sent by loginAccount.
	 */
	private final ResponseCallback loginHandler = new LogoutCallback(this);
	
	/**
	 * Callback for the AccountSetToken command sent after a new login token is created.
	 */
	private final ResponseCallback tokenResponseHandler = new LoginTokenCallback(this);
	
	public SessionState(KeepAliveManager conMgr) {
		
		connectionManager = conMgr;
		
		// A LinkageError is caught so the session still builds when the native library cannot
		// load; nativeCrypto then stays null unless construction succeeded before the error.
		try {
			nativeCrypto = new NativeCryptoInterface();
			nativeCrypto.initialize();
		} catch (LinkageError e) {
			Logging.error(TAG, "NativeCryptoInterface failed to load native lib!");
			e.printStackTrace();
		}			
	}
	
	/** 
	 * release native crypto object
	 */
	public final void releaseCrypto(){
		
		// Shuts down once and nulls the field, so a repeated call does nothing and later null
		// checks skip crypto work.
		if (nativeCrypto != null){
			nativeCrypto.shutdown();
			nativeCrypto = null;
		}
	}

	/**
	 * The same key names are used in both PreferenceStore and the default SharedPreferences.
	 */
	private static final String ACCOUNT_NAME = "PL_ACCOUNTNAME";
	private static final String PASSWORD = "PL_PASSWORD";
	
	/**
	 * Consumes a name placed in the default SharedPreferences: if it is non-empty it is returned
	 * and blanked there, so a second call falls back to PreferenceStore, which is read but never
	 * cleared. Example: prefs hold "bob" → returns "bob" and prefs become ""; the next call
	 * returns the store's value.
	 */
	public static final String readAndClearAccountName(){
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(TVApplication.getInstance());		
		
		PreferenceStore store = PreferenceStore.getInstance();
		
		String accountName = preferences.getString(ACCOUNT_NAME, "");
		
		// delete saved username
		if (accountName.length() > 0){
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(ACCOUNT_NAME, "");
			editor.commit();
		} else {
			accountName = store.getString(ACCOUNT_NAME, "");
		}

		return accountName;
	}
	
	/**
	 * Same consume-once lookup as readAndClearAccountName, for the password key.
	 */
	public static final String readAndClearPassword(){
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(TVApplication.getInstance());		

		PreferenceStore store = PreferenceStore.getInstance();

		String password = preferences.getString(PASSWORD, "");
		
		// delete saved password
		if (password.length() > 0){

			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(PASSWORD, "");
			editor.commit();
		} else {
			password = store.getString(PASSWORD, "");
		}
		
		return password;
	}
	
	/** 
	 * login user at partner list
	 */
	private void autoLogin() {		

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(TVApplication.getInstance());		
	
		// Auto-login is on by default when the preference has never been written.
		boolean autoLogin = preferences.getBoolean("PL_AUTO_LOGIN", true);
	
		// Outside remote-control mode the preference is overridden and auto-login is off.
		if (!TVApplication.isRemoteControl())
			autoLogin = false;
		
		// Only logged; the condition below still requires the offline state, so no login starts
		// from connecting or online.
		if (this.getConnectionState()!= ConnectionState.offline)
			Logging.error(TAG, "autoLoginBuddyList: connetion state not offline ");	
		
		// Logs in when offline and either auto-login is on and the last attempt did not fail, or
		// auto-login is off but the session was left by a Standby logout before a login had
		// finished. Example: auto-login off, logoutReason Standby, loginFinished false → login
		// proceeds.
		if (((autoLogin && !this.isLoginFailed()) || (!autoLogin && !this.isLoginFinished() && this.logoutReason == LogoutReason.Standby)) 
			&& this.getConnectionState()== ConnectionState.offline)
		{
			// The stored name is consumed from the preferences here, so a later call finds it
			// blank there.
			this.setLoginName(readAndClearAccountName());
			String password = readAndClearPassword();
			// A stored password wins; without one, restoreToken loads the saved token string into
			// the password field and the token id into accountInfo.
			if (password.length() > 0) {
				Logging.info(TAG, "autoLoginBuddyList(): set password");
				this.setPassword(password);
			} else {

				// try token
				this.restoreToken();
			}
			// Checks accountInfo.password rather than the local variable because restoreToken may
			// have filled it. Without any secret the login is marked failed, which also forces
			// offline and fires the failed event.
			if (this.accountInfo.password.length() > 0) {
				loginAccount(null);
			} else {
				Logging.warning(TAG, "skipping login - no password");
				this.setLoginFailed(true);
			}
		}
	}

	private final static String TOKEN = "PL_TOKEN";
	private final static String TOKEN_ID = "PL_TOKEN_ID";
	
	private void restoreToken() {
		
		PreferenceStore store = PreferenceStore.getInstance();
		
		// The saved token string becomes the password; the id defaults to "0", meaning no token.
		String value = store.getString(TOKEN, "");
		String tid = store.getString(TOKEN_ID, "0");
		
		this.accountInfo.password = value;
		try {
			// An id of 0 or an unparsable id leaves accountInfo.token untouched, but the password
			// field has already been overwritten with the stored string.
			int tokenId = Integer.parseInt(tid);
			if (tokenId != 0) {
				Logging.info(TAG, "restore token");
				this.accountInfo.token = tokenId;
			} else {
				Logging.info(TAG, "no token found");	
			}
		
		} catch (NumberFormatException e) {
			Logging.error(TAG, "restoreToken: error parsing token id");
		}
	}
	
	/**
	 * Writes a secret and its id to PreferenceStore. sendLegacyLogin stores the password with id
	 * 0, handleTokenId stores the real id, and logoutAccount stores "" and 0 to clear it.
	 */
	private void saveToken(int token, String key) {
		
		PreferenceStore store = PreferenceStore.getInstance();		
		
		store.putString(TOKEN, key);
		store.putString(TOKEN_ID, String.valueOf(token));
	}

	/**
	 * handle internet connection event
	 * @param conState
	 */
	public final void onConnectionEvent(KeepAliveManager.KeepAliveState conState) {
		
		// Maps keep-alive states to session actions: Online tries auto-login, while ChangeToOnline
		// and Offline both drop the session to offline.
		switch(conState) {
		case ChangeToOnline: 
			this.handleChangeToOnline(); 
			break;
		case Online: 
			this.handleOnline();
			break;
		case Offline: 
			this.handleOffline();
			break;
		}
		
	}
	
	/**
	 * handle established internet connection
	 */
	private void handleOnline() {
		// autoLogin only acts from the offline state, which the ChangeToOnline handler has already
		// set.
		autoLogin();
	}
	
	/**
	 * handle internet connection termination
	 */
	private void handleOffline() 
	{
		setConnectionState(ConnectionState.offline);
	}
	
	/**
	 * handle change to online
	 */
	private void handleChangeToOnline() 
	{
		// Dropping to offline while the connection is switching lets the following Online event
		// pass autoLogin's offline check.
		setConnectionState(ConnectionState.offline);
	}

	/////////////////////////////////////////////
	// properties
	
	/**
	* user login name
	*/
	public final void setLoginName(String loginName) {
		
		accountInfo.name = loginName;
	}
	public final String getLoginName() {

		return accountInfo.name;
	}
	
	/**
	* account id
	*/
	public final int getAccountId() {
		// accountInfo.port is filled from the AccountID parameter of a successful login response;
		// it also keys SRP, legacy decryption and the ready check for instant supports.
		return accountInfo.port;
	}
	
	public final int getCompanyId() {
		
		// Filled from the CompanyId parameter of the login response.
		return accountInfo.retries;
	}
	
	public final int getAccountOptions() {
		// Filled from AccountOptions in the login response and zeroed again by logoutAccount.
		return accountInfo.id;
	}

	public final ConnectionState getConnectionState() 
	{
		return connectionState;
	}

	void setConnectionState(ConnectionState val) 
	{
		// Setting the current state again does nothing, so repeated offline calls do not refire
		// the logoff event or touch the listener again.
		if (val != connectionState) {

			// set new connection state
			connectionState = val;
			
			switch (connectionState)
			{
			case connecting:
				
				// A new attempt starts with both flags cleared, so the previous result does not
				// block autoLogin.
				this.loginFinished = false;
				this.loginFailedFlag = false;
				// 30000 ms gives the server 30 seconds to finish the login before LoginTimeout
				// fires.
				loginTimer.schedule(30000);
				EventBus.getInstance().fire(EventBus.EventType.EVENT_PARTNER_LIST_LOGIN_TRIGGERED);
				
				break;
				
			case online:
				
				loginTimer.cancel();
				EventBus.getInstance().fire(EventBus.EventType.EVENT_PARTNER_LIST_LOGIN);
				// The session listener is added only once the login is confirmed and removed in
				// the offline case below.
				EventBus.getInstance().addListener(sessionListener, EventBus.EventType.EVENT_SESSION_CONNECTION_STATE_UPDATE);
				
				break;
				
			case offline:
				
				loginTimer.cancel();
				EventBus.getInstance().fire(EventBus.EventType.EVENT_PARTNER_LIST_LOGOFF);
				EventBus.getInstance().removeListener(sessionListener);
				
				break;
				
			default:
				// Only checked when Java assertions are enabled; otherwise an unknown state passes
				// silently.
				assert false : "Unknown connection state " + connectionState;
			}
		}
	}
	
	public final boolean isOnline() {
		return (connectionState == ConnectionState.online);
	}

	/**
	* password or token ID
	*/
	public final void setPassword(String password) {
		
		// reset() runs first so the new password is not wiped; any other account fields reset()
		// clears are lost as well.
		accountInfo.reset();
		accountInfo.password = password;
	}	
	
	public boolean isLoginFinished() {

		return loginFinished;
	}
	
	/**
	 * find a specific group by id
	 */
	public final BuddyGroup getGroup(int groupid) 
	{
		// Every access to groups synchronizes on the map itself, because list parsing and network
		// handlers run on other threads.
		synchronized (groups) {
			
			return groups.get(groupid);
		}
	}	
	
	/**
	 * find a buddy in the buddy list
	 */
	public final Buddy findBuddy(int buddyID) 
	{
		synchronized (groups) {
			
			// Linear scan of each group; the first group holding the id wins, and null means no
			// group has it.
			for (BuddyGroup g : groups.values()) {
				
				Buddy buddy = g.findSessionById(buddyID);
				if (buddy != null) {					
					
					return buddy;
				}
			}
		}
		return null;
	}	
	
	/**
	 * find a buddy by its dyngate id
	 */
	public final Buddy findBuddyByDyngateId(long dyngateId)
	{
		// Zero is treated as no id and returns null without scanning.
		if (dyngateId != 0) {
			
			synchronized(groups) {
			
				for (BuddyGroup g : groups.values()) {

					Buddy b = g.findSessionByRemoteId(dyngateId);
					if (b != null)
						return b;
				}
			}
		}
		return null;
	}
	
	
	/**
	 * find a machine object by session id
	 */
	public final MachineBuddy findMachine(int sessionID) 
	{
		synchronized (groups) {
			
			for (BuddyGroup g : groups.values()) 
			{
				// Searches the machines of every buddy in every group by session id; null when
				// none match.
				for (Buddy buddy : g.getSessions()) {
					
					MachineBuddy machine = buddy.findMachine(sessionID);
					if (machine != null) {
						
						return machine;
					}
				}
			}
		}
		return null;
	}
	
	
	/**
	 * find an instant support session by id
	 */
	public final InstantSupportBuddy findInstantSupport(int instantSuppportId)
	{
		synchronized (groups)
		{
			for (BuddyGroup g : groups.values())
			{
				// Each group keeps instant-support sessions as channels; the first group holding
				// the id wins.
				InstantSupportBuddy instantSupport = g.getChannel(instantSuppportId);
				if (instantSupport != null)
				{
					return instantSupport;
				}
			}
		}
		return null;
	}

	public final void loginAccount(ResponseCallback callback)
	{
		ClientInfo info = ClientInfo.getInstance();
		
		app.core.ConnectionState kaConState = app.core.ConnectionState.getInstance();
		// Login needs a live keep-alive connection; otherwise it only logs and leaves the state
		// unchanged.
		if (kaConState.getKeepAliveState() == app.core.ConnectionState.ConnectionStateType.connectedToKeepAlive)
		{
			Logging.info(TAG, "login account");
			
			// set login name if unassigned
			if (accountInfo.name == null) {
				// A null name is replaced by an empty string so the Login parameter can still be
				// written.
				Logging.error(TAG, "loginAccount(): m_LoginName is NULL");			
				accountInfo.name = "";		
			}
			
			// set connection state
			setConnectionState(ConnectionState.connecting);
			
			BuddyCommand2 cmd = new BuddyCommand2(MeetingParams.AccountLogin);
			cmd.setNullTerminatedString(ParameterKey.Login, accountInfo.name);
			
			cmd.setInt(ParameterKey.AccountDyngateID, info.getClientId());
			cmd.setInt(ParameterKey.SupportedFeatures, 1076235152);
			cmd.setInt(ParameterKey.SupportedFeatures2, RemoteFlags.defaultFlags);
			cmd.setNullTerminatedString(ParameterKey.Language, info.getLanguage());
			
			byte[] sessionKey = connectionManager.getBuddySessionKey();
			cmd.setBytes(ParameterKey.SessionKey, sessionKey);
			cmd.cancel();

			// Adds TokenID only when restoreToken or handleTokenId has set a positive token id.
			if (this.accountInfo.token > 0) {
				Logging.info(TAG, "login pl: token");	
				cmd.setInt(ParameterKey.TokenID, this.accountInfo.token);
			} else {
				Logging.info(TAG, "login pl: normal");
			}
			
			Logging.info(TAG, "login pl: setup encryption");
			
			// setup encryption
			if ((nativeCrypto == null) || nativeCrypto.createSrpUser(ByteEncoder.normalizeUtf8(this.accountInfo.password)) == false)
			{
				if (nativeCrypto != null) {
					Logging.error(TAG, "loginAccount: create srp failed");				
					return;	
				} else {
					Logging.error(TAG, "NativeCrypto is null");					
				}
			}
			else
			{
				// startLogin yields the client's SRP challenge bytes, sent as LoginChallenge; null
				// aborts the login.
				byte[] challenge = nativeCrypto.startLogin();
				if (challenge == null) {
					Logging.error(TAG, "loginAccount: creating challenge failed.");
					return;	
				}
						
				cmd.setBytes(ParameterKey.LoginChallenge, challenge);
			}
			
			// Marks this as the Challenge step (code 1); the server's reply goes through
			// handleLoginResponse.
			cmd.setByte(ParameterKey.LoginStep, LoginStep.Challenge.getCode());
			
			// loginHandler goes in the first callback slot and the caller's callback in the
			// second; processGenericResponse runs both on the matching reply.
			sendCommand(cmd, loginHandler, callback);
			
		} else {
			
			Logging.error(TAG, "login failed: KeepAlive not connected");
		}
	}
	
	private final void sendChallengeResponse(byte[] sessionSecret) {
		
		// Stored so sendLoginStep can attach it as SessionSecret.
		accountInfo.key = sessionSecret;
		
		app.core.ConnectionState kaConState = app.core.ConnectionState.getInstance();					
		 
		if (kaConState.getKeepAliveState() == app.core.ConnectionState.ConnectionStateType.connectedToKeepAlive){

			// Sends step 2 (ChallengeResponse) without a TFA code.
			this.sendLoginStep(LoginStep.ChallengeResponse, false, 0);
		} else {

			Logging.error(TAG, "login failed: KeepAlive not connected");
		}
	}

	
	private final void sendLegacyLogin() {
		
		ClientInfo info = ClientInfo.getInstance();
		
		app.core.ConnectionState kaConState = app.core.ConnectionState.getInstance();					
		 
		if (kaConState.getKeepAliveState() == app.core.ConnectionState.ConnectionStateType.connectedToKeepAlive){

			// Reached when the server answers the login with the Legacy step.
			BuddyCommand2 cmd = new BuddyCommand2(MeetingParams.AccountLogin, accountInfo);

			cmd.setByte(ParameterKey.LoginStep, LoginStep.Legacy.getCode());
			// The plain password is packed into bytes and sent, unlike the SRP path, which sends
			// only a challenge.
			cmd.setBytes(ParameterKey.Password, ByteEncoder.packString(accountInfo.password));
			cmd.setNullTerminatedString(ParameterKey.Login, accountInfo.name);

			cmd.setInt(ParameterKey.AccountDyngateID, info.getClientId());
			cmd.setInt(ParameterKey.AccountOnlineState, onlineState.getValue());
			cmd.setInt(ParameterKey.SupportedFeatures, 1076235152);
			cmd.setInt(ParameterKey.SupportedFeatures2, RemoteFlags.defaultFlags);
			// accountInfo.state holds the SessionID returned by the earlier login response.
			cmd.setInt(ParameterKey.SessionID, accountInfo.state);

			byte[] sessionKey = connectionManager.getBuddySessionKey();
			cmd.setBytes(ParameterKey.SessionKey, sessionKey);

			cmd.setBool(ParameterKey.SupportsExtendedValidation, false);
			cmd.setNullTerminatedString(ParameterKey.Language, info.getLanguage());

			// Stores the password under the token key with id 0, so a later restoreToken fills the
			// password but sets no token id.
			saveToken(0, this.accountInfo.password);
			
			sendCommand(cmd, legacyLoginHandler, null);

		} else {

			Logging.error(TAG, "login failed: KeepAlive not connected");
		}
	}
	
	
	/**
	 * restart login timer and request the TFA code
	 */
	private final void startTfaLogin() {
		
		// The timer is restarted for 300000 ms (5 minutes) so the user has time to enter the TFA
		// code before LoginTimeout fires.
		loginTimer.cancel();
		loginTimer.schedule(300000);
		
		EventBus.getInstance().post(EventBus.EventType.EVENT_PARTNER_LIST_LOGIN_TFA_REQUEST);
	}
	
	
	/**
	 * Builds a follow-up AccountLogin for a given step from the stored account data; here it is
	 * called only for ChallengeResponse. When tfa is true it also carries the TFA code.
	 */
	private final void sendLoginStep(LoginStep step, boolean tfa, int tfaData) {
		
		ClientInfo info = ClientInfo.getInstance();
		
		BuddyCommand2 cmd = new BuddyCommand2(MeetingParams.AccountLogin, accountInfo);
		
		cmd.setByte(ParameterKey.LoginStep, step.getCode());
		cmd.setInt(ParameterKey.AccountDyngateID, info.getClientId());
		cmd.setInt(ParameterKey.AccountOnlineState, onlineState.getValue());
		cmd.setInt(ParameterKey.SupportedFeatures, 1076235152);
		cmd.setInt(ParameterKey.SupportedFeatures2, RemoteFlags.defaultFlags);
		cmd.setInt(ParameterKey.SessionID, accountInfo.state);

		byte[] sessionKey = connectionManager.getBuddySessionKey();
		cmd.setBytes(ParameterKey.SessionKey, sessionKey);

		cmd.setBool(ParameterKey.SupportsExtendedValidation, false);
		cmd.setNullTerminatedString(ParameterKey.Language, info.getLanguage());

		if (this.accountInfo.token != 0) {
			cmd.setInt(ParameterKey.TokenID, this.accountInfo.token);
		} 
		// A missing session secret is only logged; the command is still sent.
		if (this.accountInfo.key != null) {
			cmd.setBytes(ParameterKey.SessionSecret, this.accountInfo.key);
		} else {
			Logging.error(TAG, "sendAccountLoginChallenge: SessionSecret is null!");
		}

		if (tfa)
		{
			cmd.setInt(ParameterKey.TFA_Code, tfaData);
		}
		
		cmd.cancel();
		
		// Replies are handled by legacyLoginHandler, the same callback used for the legacy login.
		sendCommand(cmd, legacyLoginHandler, null);
	}
	
	
	/**
	* logout from account and clear buddy list
	*/
	public final void logoutAccount(ResponseCallback callback, LogoutReason reason) {
		
		ClientInfo info = ClientInfo.getInstance();		
		Logging.info(TAG, "logout account: " + reason);
		
		// The server is told only while a session exists; when already offline only the local
		// cleanup below runs.
		if (getConnectionState()!= ConnectionState.offline)
		{
			logoutReason = reason;
						
			// A server-initiated logout needs no logout command; the state is still forced
			// offline.
			if (reason != LogoutReason.RemoteLogout) {
				
				BuddyCommand2 cmd = new BuddyCommand2(MeetingParams.AccountLogout, accountInfo);
				cmd.setInt(MeetingParams.ParameterKey.AccountDyngateID, info.getClientId());
				
				// don't delete the token on standby
				if (reason == LogoutReason.Standby) {
					// Standby keeps the server-side token and leaves accountInfo intact so
					// autoLogin can sign in again later.
					cmd.setBool(TokenOption.KeepToken, true);
				} else {
					accountInfo.reset();
					
					LicenseManager.getInstance().setPartnerLicense(0, 0);
				}
				// No success callback; the caller's callback sits in the second slot and runs when
				// the reply arrives.
				sendCommand(cmd, null, callback);
			}
			setConnectionState(ConnectionState.offline);
		}
		else
			Logging.error(TAG, "logout skipped - already offline");

		// Every reason except Standby wipes local credentials, even when already offline: history,
		// account data, license, the saved token, and the in-memory name and password.
		if (reason != LogoutReason.Standby){
			ConnectionHistory.getInstance().clearHistory();

			this.accountInfo.reset();
			
			LicenseManager.getInstance().setPartnerLicense(0, 0);

			// clear raw token
			saveToken(0, "");
			
			// clear password and token
			setPassword("");		
			setLoginName("");	
			
			PreferenceStore store = PreferenceStore.getInstance();

			// PASSWORD is blanked in both PreferenceStore and the default SharedPreferences, the
			// two places readAndClearPassword reads.
			String key = PASSWORD;
			store.putString(key, "");
			
			SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(TVApplication.getInstance());
			SharedPreferences.Editor editor = preference.edit();
			editor.putString(key, "");
			editor.commit();
		}
		
		// Runs for every reason, Standby included: the group tree and account identifiers are
		// dropped, and the next login rebuilds them.
		synchronized (groups) {

			groups.clear();
		}
		this.accountInfo.id = 0;
		info.setFlag(0);
		info.setState(0);
		this.accountInfo.user = null;
		// A null name is replaced by an empty string by loginAccount's check on the next attempt.
		accountInfo.name = null;
	}
	
	private void requestSharedGroupMembers(BuddyGroup group) {
		
		// Only shared groups have members to fetch; others return at once.
		if(!group.shared)
			return;
		
		BuddyCommand2 cmd = new BuddyCommand2(MeetingParams.AccountListSharedGroupMembers, this.accountInfo);
		
		cmd.setInt(MeetingParams.ParameterKey.GroupID, group.id);
		
		// add optional property "IncludeAllMembersIfNotOwner" for groups not owned
		if(!group.secure)
			cmd.setBool(OptionalParam.IncludeAllMembersIfNotOwner, true);
		
		// The callback is bound to this group object and checks that the reply names the same
		// group id.
		sendCommand(cmd, new SharedGroupMembersCallback(group), null);
	}


	/**
	 * refresh list of instant support sessions
	 */
	final void refreshInstantSupports()
	{
		// An offset of 0 is omitted from the request, so the first page is fetched.
		requestInstantSupports(0);
	}


	/**
	 * request instant support session list from partner list
	 */
	private void requestInstantSupports(int lastInstantSupportId)
	{
		BuddyCommand2 cmd = new BuddyCommand2(MeetingParams.ListInstantSupports, this.accountInfo);

		// Asks only for open sessions, with the fields OR-ed into one bitmask.
		cmd.setInt(ListInstantSupportsParam.ListInstantSupports_Filter, MeetingParams.InstantSupportFilter.ISFilter_Open.getValue());

		int fields = MeetingParams.InstantSupportField.ISField_Password.getFlag()
				| MeetingParams.InstantSupportField.ISField_Group.getFlag()
				| MeetingParams.InstantSupportField.ISField_WaitingMessage.getFlag()
				| MeetingParams.InstantSupportField.ISField_EndCustomerName.getFlag()
				| MeetingParams.InstantSupportField.ISField_EndCustomerEmail.getFlag()
				| MeetingParams.InstantSupportField.ISField_ClientIDCustomer.getFlag()
				| MeetingParams.InstantSupportField.ISField_Description.getFlag()
				| MeetingParams.InstantSupportField.ISField_AssignedAccountID.getFlag()
				| MeetingParams.InstantSupportField.ISField_State.getFlag()
				| MeetingParams.InstantSupportField.ISField_CreatedAt.getFlag()
				| MeetingParams.InstantSupportField.ISField_ValidUntil.getFlag()
				| MeetingParams.InstantSupportField.ISField_AssignedAt.getFlag();
		cmd.setInt(ListInstantSupportsParam.ListInstantSupports_Fields, fields);

		// The id of the last session already added serves as the paging offset;
		// handleInstantSupportsList supplies it for the next page.
		if (lastInstantSupportId > 0) {
			cmd.setInt(ListInstantSupportsParam.ListInstantSupports_Offset, lastInstantSupportId);
		}
		// The ok slot is empty; GeneralBuddyResponse runs on the reply, while the list itself
		// arrives as a separate ListInstantSupportsResponse command.
		sendCommand(cmd, null, new GeneralBuddyResponse());
	}



	/*
	* receive buddy command
	*/
	public final void dispatchCommand(BuddyCommand2 cmd)
	{
		// The command type decides the handler; several handlers below have empty bodies, so those
		// types are accepted and ignored.
		MeetingParams type = cmd.initCommandType();
		
		Logging.info(TAG, "received " + type);

		switch (type)
		{		
		case AccountUpdateBuddyState:
			
			handleBuddyStateUpdate(cmd);
			break;
			
		case AccountListBuddies: 
			
			handleBuddyList(cmd);
			break;
			
		case AccountResponse:
			
			handleResponse(cmd);
			break;
			
		case AccountLoginResponse:
			
			handleLoginResponse(cmd);
			break;
			
		case AccountRemoteLogout:
			
			handleRemoteLogout(cmd);
			break;

		case AccountAddBuddyResponse:
			
			handleAddBuddyResponse(cmd);
			break;

		case AccountAddGroupResponse:
			
			handleAddGroupResponse(cmd);
			break;

		case AccountDeleteBuddy:
			
			handleDeleteBuddy(cmd);
			break;
			
		case AccountAddBuddy:
		case AccountAddSharedBuddy:		
			
			handleAddBuddy(cmd);
			break;
			
		case AccountAddSharedGroup:
		case AccountAddGroup: 
			
			handleAddGroup(cmd);
			break;
			
		case AccountMoveBuddy: 
			
			handleMoveBuddy(cmd);
			break;

		case AccountRenameGroup: 
			
			handleRenameGroup(cmd);
			break;

		case AccountRenameBuddy: 
			
			handleRenameBuddy(cmd);
			break;
			
		case AccountDeleteGroup: 
			
			handleDeleteGroup(cmd);
			break;
			
		case AccountClearList: 
			
			handleClearList(cmd);
			break;
			
		case AccountInstantMessage: 
			
			handleInstantMessage(cmd);
			break;
			
		case AccountChangeBuddyProperties: 
			
			handleBuddyPropertiesChanged(cmd);
			break;
			
		case MessageToClient:
			
			handleMessageToClient(cmd);
			break;
			
		case AccountChangeOnlineState:
			
			handleOnlineStateChange(cmd);
			break;
			
		case AccountChange:
			
			handleAccountChange(cmd);
			break;
			
			
		// Listed explicitly so these types are dropped without the unexpected-command warning.
		case UpgradeBuddy:
		case UpgradeGroup:
			
			break;
			
		case ListMeeting:
			
			handleMeetingList(cmd);						
			break;
			
		case RegisterMeeting: 

			handleMeetingRegister(cmd);
			break;
			
		case UpdateMeeting: 

			handleMeetingUpdate(cmd);
			break;
			
		case AccountRequestPublicKey:
			
			handlePublicKeyRequest(cmd);
			break;
			
		case AccountChangeGroupProperties:
			
			handleChangeGroupProperties(cmd);
			break;
			
		case QuickJoinParticipantRequest:
			
			handleQuickJoinParticipant(cmd);
			break;
			
		case AccountNotification:
			
			handleNotification(cmd);
			break;
			
		case AccountNotificationRemove:
			
			handleNotificationRemove(cmd);
			break;
			
		case MachineAccountBlacklist:
			
			handleMachineBlacklist(cmd);
			break;
			
		case AccountSessionIdNotFound:
			
			handleSessionIdNotFound(cmd);
			break;
			
		case AccountListSharedGroupMembers:
			
			handleSharedGroupMembers(cmd);
			break;
			
		case AccountGroupShared:
			
			handleGroupShared(cmd);
			break;

		// instant support sessions
		case ListInstantSupportsResponse:

			handleInstantSupportsList(cmd);
			break;
		case InstantSupportCreated:

			handleInstantSupportCreated(cmd);
			break;
		case InstantSupportModified:

			handleInstantSupportModified(cmd);
			break;
		case InstantSupportDeleted:

			handleInstantSupportDeleted(cmd);
			break;
		
		default:
			Logging.warning(TAG, "receivedBuddyCommand() unexpected " + cmd);
			break;
		}
	}
	
	
	////////////////////////////////////////////////////////////////////////////////
	// receive commands

	

	private void handleRemoteLogout(BuddyCommand2 cmd) {

		Logging.info(TAG, "receivedAccountRemoteLogout");
		
		// setLoginFailed forces offline first, so logoutAccount sends nothing and logs "already
		// offline" but still clears local credentials because the reason is not Standby.
		this.setLoginFailed(true);
		
		logoutAccount(null, LogoutReason.RemoteLogout);
		
		// Runs after the logout cleanup and sends the delete request only if accountInfo.token is
		// still non-zero at that point.
		deleteToken();
	}

	private void deleteToken() {

		// The request carries the token id and its secret; accountInfo is reset after sending.
		if (this.accountInfo.token != 0){
			
			BuddyCommand2 cmd = new BuddyCommand2(MeetingParams.AccountDeleteToken, accountInfo);
			cmd.setInt(ParameterKey.TokenID, this.accountInfo.token);
			cmd.setNullTerminatedString(ParameterKey.TokenSecret, this.accountInfo.tokenSecret);
			
			sendCommand(cmd, new ShowMessageListener(this), null);

			this.accountInfo.reset();
		}
	}

	private void handleGroupShared(BuddyCommand2 cmd) {
	}

	private void handleSharedGroupMembers(BuddyCommand2 cmd) {
	}

	private void handleSessionIdNotFound(BuddyCommand2 cmd) {
	}

	private void handleMachineBlacklist(BuddyCommand2 cmd) {
	}

	private void handleNotificationRemove(BuddyCommand2 cmd) {
	}

	private void handleNotification(BuddyCommand2 cmd) {
	}

	private void handleQuickJoinParticipant(BuddyCommand2 cmd) {
	}

	private void handleChangeGroupProperties(BuddyCommand2 cmd) {
	}

	private void handleMeetingList(BuddyCommand2 cmd) {
		
		Session c = SessionManager.getCurrentSession();
		
		// Meeting commands are dropped without logging when no current session exists or it is not
		// connected.
		if(c == null || !c.isConnected())
			return;
		
		// Holding meetingLock keeps the handler from changing during the call.
		synchronized (meetingLock){
			if (meetingHandler != null) {
				meetingHandler.onMeetingList(cmd);
			}
			else
				Logging.error(TAG, "receivedMeetingList: CmdHandlerMeeting is null");
		}
	}

	private void handleMeetingRegister(BuddyCommand2 cmd) {

		Session c = SessionManager.getCurrentSession();
		
		if(c == null || !c.isConnected())
			return;
		
		synchronized (meetingLock){
			if (meetingHandler != null) {
				meetingHandler.onMeetingRegister(cmd);
			}
			else
				Logging.error(TAG, "receivedMeetingRegister: CmdHandlerMeeting is null");
		}

	}

	private void handleMeetingUpdate(BuddyCommand2 cmd) {

		Session c = SessionManager.getCurrentSession();
		
		if(c == null || !c.isConnected())
			return;

		synchronized (meetingLock){
			if (meetingHandler != null) {
				meetingHandler.onMeetingUpdate(cmd);
			}
			else
				Logging.error(TAG, "receivedMeetingUpdate: CmdHandlerMeeting is null");
		}
		
	}

	private void handlePublicKeyRequest(BuddyCommand2 cmd) {

		if (nativeCrypto != null) {

			BytesParam key = cmd.getBytes(MeetingParams.KeyParam.PublicKey);
			// The key is registered under this account's id (accountInfo.port); an empty key is
			// only logged.
			if (key.length > 0) {
				nativeCrypto.addPublicKey(getAccountId(), key.value);
			} else {
				Logging.error(TAG, "receivedAccountPublicKey: ");
			}
		}

	}

	private void handleAccountChange(BuddyCommand2 cmd) {
	}

	private void handleOnlineStateChange(BuddyCommand2 cmd) {
		
		IntParam sessionId = cmd.getInt(ParameterKey.BuddySessionID);		
		
		// Machines are found by session id across all groups; an unknown id is logged and the
		// command ignored.
		MachineBuddy machine = findMachine(sessionId.value);
		if (machine == null) {
			Logging.error(TAG, "receivedChangeOnlineState(): machine with sessionID=" + sessionId.value + " not found!");
		} else {
		
			IntParam newState = cmd.getInt(ParameterKey.AccountOnlineState);		
			machine.status = AosStatus.fromValue(newState.value);
		}
	}

	private void handleMessageToClient(BuddyCommand2 cmd) {
	}

	private void handleBuddyPropertiesChanged(BuddyCommand2 cmd) {
		
		// Each property below is applied only if the command carries it (length > 0), so a partial
		// update keeps the other values.
		IntParam buddyID = cmd.getInt(ParameterKey.BuddyID);
		
		Buddy buddy = findBuddy(buddyID.value);
		if (buddy == null) {
			Logging.error(TAG, "receivedAccountPropertiesChanged findBuddy " + buddyID.value + " not found!");
			return;
		}
		
		// SmartAccessRightsOutgoing maps to pendingCount and SmartAccessRightsIncoming to
		// priority.
		IntParam pendingCount = cmd.getInt(ParameterKey.SmartAccessRightsOutgoing);
		if (pendingCount.length > 0)
			buddy.pendingCount = pendingCount.value;
		
		IntParam incomingCount = cmd.getInt(ParameterKey.SmartAccessRightsIncoming);
		if (incomingCount.length > 0)
			buddy.priority = incomingCount.value;
		
		// password
		BytesParam pw = cmd.getBytes(ParameterKey.BuddyPassword);
		if (pw.length > 0) {
			buddy.setToken(pw.value);
		}
		
		BytesParam note = cmd.getBytes(ParameterKey.Note);
		if (note.length > 0) {
			// The note is decrypted with the id of the buddy's current group as key selector.
			buddy.comment = decryptData(note.value, buddy.connection.id);
		}
		
		// Only listeners of the buddy's own group are told.
		notifyUpdateListeners(buddy.connection.id);		
	}


	private void handleInstantMessage(BuddyCommand2 cmd) {
		
		Logging.error(TAG, "receivedInstantMessage unimplemented");
		
	}

	private void handleClearList(BuddyCommand2 cmd) {
		
		// clear all session groups
		synchronized (groups) {
			
			groups.clear();
		}
		
		// Clearing affects the whole tree, so change listeners run rather than per-group update
		// listeners.
		notifyChangeListeners();
	}

	private void handleRenameBuddy(BuddyCommand2 cmd) {
		
		IntParam buddyID = cmd.getInt(ParameterKey.BuddyID);
		
		Buddy buddy = findBuddy(buddyID.value);
		if (buddy == null) {
			Logging.error(TAG, "receivedRenameBuddy findBuddy " + buddyID.value + " not found!");
			return;
		}
		StringParam alias = cmd.getNullTerminatedString(ParameterKey.Alias);
		
		buddy.alias = alias.value;
		buddy.displayName = null;
		
		notifyUpdateListeners(buddy.connection.id);
	}

	private void handleMoveBuddy(BuddyCommand2 cmd) {

		IntParam buddyID = cmd.getInt(ParameterKey.BuddyID);

		Buddy buddy = findBuddy(buddyID.value);
		if (buddy == null) {
			Logging.error(TAG, "receivedMoveBuddy Buddy " + buddyID.value + " not found!");
			return;
		}

		IntParam groupID = cmd.getInt(ParameterKey.GroupID);
		
		// Both the buddy and the target group must exist; otherwise the move is logged and skipped
		// before anything changes.
		BuddyGroup newGrp = getGroup(groupID.value);
		if (newGrp == null) {
			Logging.error(TAG, "receivedMoveBuddy new Group " + groupID.value + " not found!");
			return;
		}
		
		// Removal uses buddyId in the old group and addition uses the same object in the new one;
		// both groups' listeners are then told.
		BuddyGroup oldGrp = buddy.connection;

		// remove buddy from old group
		oldGrp.removeSession(buddy.buddyId);
		
		// add buddy to new group
		newGrp.addSession(buddy);

		notifyUpdateListeners(oldGrp.id);
		notifyUpdateListeners(groupID.value);
	}

	private void handleAddBuddyResponse(BuddyCommand2 cmd) {
		
		// Only a reply with status 0 is parsed; it carries buddy-list data, so the list parser
		// reads it.
		if (processGenericResponse(cmd)) {
			
			// reuse buddy-list handler
			this.handleAddBuddy(cmd);
		}
	}

	private void handleAddBuddy(BuddyCommand2 cmd) {
		
		// re-use buddy-list parser
		handleBuddyList(cmd);
	}

	private void handleDeleteBuddy(BuddyCommand2 cmd) {
		
		IntParam buddyID = cmd.getInt(ParameterKey.BuddyID);
		
		Buddy buddy = findBuddy(buddyID.value);
		if (buddy == null) {
			Logging.error(TAG, "receivedDeleteBuddy Buddy " + buddyID.value + " not found!");
			return;
		}		
		
		BuddyGroup grp = buddy.connection;
		
		// The buddy is removed from the group it currently belongs to, whatever group id the
		// command might carry.
		grp.removeSession(buddy.buddyId);
		
		notifyUpdateListeners(grp.id);		
	}

	private void handleBuddyStateUpdate(BuddyCommand2 cmd) {
		
		IntParam buddyID = cmd.getInt(ParameterKey.BuddyID);
		IntParam accountId = cmd.getInt(ParameterKey.BuddyAccountID);
		IntParam dyngateId = cmd.getInt(ParameterKey.BuddyDyngateID);
		IntParam sessionId = cmd.getInt(ParameterKey.BuddySessionID);
		IntParam state = cmd.getInt(ParameterKey.BuddyState);
		IntParam machineCode = cmd.getInt(ParameterKey.SupportedFeatures);
		IntParam flags = cmd.getInt(ParameterKey.ClientType);
		
		Buddy buddy = findBuddy(buddyID.value);
		
		if (buddy == null) {
			
			Logging.error(TAG, "changeBuddyState() findBuddy failed");
			return;
		}
		
		ClientState clientState = ClientState.fromValue(state.value);
		
		// take over parameters
		if (accountId.length > 0)
		{
			// update machine sessions
			if (clientState == ClientState.LoggedOut) {
				
				buddy.removeMachine(sessionId.value);
			} else {
				
				MachineBuddy machine = buddy.getMachine(sessionId.value);
							
				machine.dyngateId = dyngateId.value;
				
				if (machineCode.length > 0)
					machine.machineCode = machineCode.value;
				
				if (flags.length > 0)
					machine.flags = flags.value;
			}
		} else {
			
			// update buddy session
			buddy.clientState = clientState;
		}

		
		// update group
		notifyUpdateListeners(buddy.connection.id);
	}

	private void handleRenameGroup(BuddyCommand2 cmd) {
		
		IntParam groupId = cmd.getInt(ParameterKey.GroupID);
		BuddyGroup grp;
		synchronized (groups) {
			// Looked up directly under the groups monitor, as getGroup does.
			grp = groups.get(groupId.value);
		}
		
		if (grp != null)
		{
			StringParam newName = cmd.getNullTerminatedString(ParameterKey.GroupName);
			
			// update group name
			grp.name = newName.value;
			
			// update entire list
			notifyChangeListeners();
		}
		else
			Logging.error(TAG, "receivedRenameGroup groupID=" + groupId.value + " not in list");
	}

	private void handleDeleteGroup(BuddyCommand2 cmd) {

		final IntParam groupId = cmd.getInt(ParameterKey.GroupID);
		
		synchronized (groups) {
			
			// Removing an absent id does nothing, but change listeners still run.
			groups.remove(groupId.value);
		}
		
		// update entire list
		notifyChangeListeners();
	}

	private void handleAddGroupResponse(BuddyCommand2 cmd) {
		
		if (processGenericResponse(cmd)) {

			// re-use group-list parser
			handleAddGroup(cmd);			
		}
		
	}

	private void handleAddGroup(BuddyCommand2 cmd) {
		
		final IntParam groupId = cmd.getInt(ParameterKey.GroupID);		
		final StringParam groupName = cmd.getNullTerminatedString(ParameterKey.GroupName);
		final BytesParam key = cmd.getBytes(ParameterKey.GroupKey);
		final boolean isOwn = cmd.getBool(ParameterKey.GroupIsOwned).value;

		// The server's group fields go straight to addGroup, which stores the key only when
		// accountInfo.isOptionSet() holds.
		addGroup(groupId.value, groupName.value, key.value, isOwn);
	}

	private void handleInstantSupportsList(BuddyCommand2 cmd)
	{
		final IntParam elementsLeft = cmd.getInt(ListInstantSupportsResponseParam.ListInstantSupportsResponse_ElementsLeft);
		// Each list element is a nested BuddyCommand2 read with BuddyCommand2.READER; a missing
		// list ends handling without notifying.
		final ArrayList<BuddyCommand2> supportList = cmd.getVector(ListInstantSupportsResponseParam.ListInstantSupportsResponse_List, BuddyCommand2.READER);
		if (supportList == null) {
			return;
		}

		int lastId = 0;
		for (BuddyCommand2 subCommand : supportList) {
			InstantSupportBuddy support = InstantSupportBuddy.createFromMessage(subCommand);
			// lastId follows the last session actually added, skipping expired ones and ones
			// without a group.
			if (addInstantSupportToGroup(support)) {
				lastId = support.instantSupportId;
			}
		}

		if (lastId > 0) {
			notifyUpdateListeners(-1);
		}

		// The next page is requested only if the server reports more and this page added
		// something. Example: ids 10, 11, 12 added and elementsLeft 5 → request with offset 12. If
		// every entry was rejected, lastId stays 0 and paging stops.
		if (elementsLeft.value > 0 && lastId != 0) {
			requestInstantSupports(lastId);
		}
	}

	private void handleInstantSupportCreated(BuddyCommand2 cmd)
	{
		InstantSupportBuddy support = InstantSupportBuddy.createFromMessage(cmd);
		if (addInstantSupportToGroup(support)) {
			// Only the session's own group is told.
			notifyUpdateListeners(support.groupId);
		}
	}

	private boolean addInstantSupportToGroup(InstantSupportBuddy support)
	{
		if (support == null) {
			return false;
		}

		// validUntil is compared with currentTimeMillis, so it is in milliseconds; 0 means no
		// expiry.
		if (support.validUntil > 0 && support.validUntil < System.currentTimeMillis()) {
			// don't display timed out sessions
			return false;
		}

		// A session assigned to this account (accountInfo.port) is marked ready.
		if (support.assignedAccountId == accountInfo.port) {
			support.setReady(true);
		}

		if (support.encryptedLabel != null) {
			support.label = decryptGroupData(support.encryptedLabel, support.groupId);
		}
		// Sessions whose group is not in the tree are rejected, which also keeps them out of
		// lastId during paging.
		BuddyGroup group = getGroup(support.groupId);
		if (group != null) {
			group.addChannel(support);
			support.setConnection(group);
			return true;
		} else {
			Logging.error(TAG, "Tried to add buddy to non-existing group");
			return false;
		}
	}

	private void handleInstantSupportModified(BuddyCommand2 cmd)
	{
		final IntParam supportId = cmd.getInt(InstantSupportParam.InstantSupportID);
		if (supportId.value > 0) {
			InstantSupportBuddy support = findInstantSupport(supportId.value);
			if (support != null) {
				// Kept so the old group can be told as well if the update changed the group id.
				int oldGroupId = support.groupId;
				support.update(cmd);

				// An update that expires the session or sets state 2 removes it from its current
				// group and returns; when that group is missing, handling continues below.
				if ((support.validUntil > 0 && support.validUntil < System.currentTimeMillis()) || support.state == 2) {
					BuddyGroup group = getGroup(support.groupId);
					if (group != null) {
						group.removeChannel(support.instantSupportId);
						notifyUpdateListeners(group.id);
						return;
					}
				}

				// Ready is recomputed in both directions, since the assignment may have moved to
				// or away from this account.
				if (support.assignedAccountId == accountInfo.port) {
					support.setReady(true);
				} else {
					support.setReady(false);
				}

				if (support.encryptedLabel != null) {
					support.label = decryptGroupData(support.encryptedLabel, support.groupId);
				}

				notifyUpdateListeners(support.groupId);
				// When the group id changed, both the new and the old group's listeners run.
				if (oldGroupId != support.groupId) {
					notifyUpdateListeners(oldGroupId);
				}
			} else {
				// may be that we cancel a support session and receive the modified notification
				// after we received the deletion.
				Logging.warning(TAG, "Tried to update already closed or invalid instant support session.");
			}
		} else {
			Logging.error(TAG, "Received a modify command with invalid support session id.");
		}
	}

	private void handleInstantSupportDeleted(BuddyCommand2 cmd)
	{
		final IntParam supportId = cmd.getInt(InstantSupportParam.InstantSupportID);
		if (supportId.value > 0) {
			// Unknown ids are only logged, because the session may already have been removed.
			InstantSupportBuddy support = findInstantSupport(supportId.value);
			if (support != null) {
				BuddyGroup group = getGroup(support.groupId);
				group.removeChannel(supportId.value);
				notifyUpdateListeners(support.groupId);
			} else {
				Logging.warning(TAG, "Tried to delete non existing instant support session.");
			}
		} else {
			Logging.error(TAG, "Received a delete command with invalid support session id.");
		}
	}

	final void addGroup(int groupId, String name, byte[] key, boolean isOwn) {

		final BuddyGroup grp = new BuddyGroup();
		
		grp.id = groupId;
		grp.name = name;
		
		// save session key
		if (accountInfo.isOptionSet()) {
			
			grp.sessionKey = key;
			grp.secure = isOwn;
			
			// add "real" key
			if (key != null) {
				nativeCrypto.addGroupKey(groupId, key);
			}
		}
			
		synchronized (groups) {
			
			// put replaces any existing group with the same id.
			groups.put(grp.id, grp);
		}

		notifyChangeListeners();		
	}

	final void handleBuddyList(BuddyCommand2 cmd) 
	{
		// Code -1 marks the end of the list; readParamType also returns it when the buffer is
		// exhausted.
		final ParameterKey endKey = ParameterKey.fromCode((byte)-1);
		
		BytesParam p = cmd.getBytes(ParameterKey.UpdateBuddyList);
		BytesParam p2 = cmd.getBytes(ParameterKey.UpdateSharedBuddyList);
		
		// An empty list still notifies every group so views refresh.
		if ((p == null || p.length <= 0) && (p2 == null || p2.length <= 0)){
			notifyUpdateListeners(-1);
			return;
		}
		
		ByteBuffer buffer;
		// Both the own and the shared list are joined into one buffer and parsed as one stream.
		if (p != null) {
			buffer = ByteBuffer.allocate(p.length + p2.length);
			if (p.length > 0)
				buffer.put(p.value);
			if (p2 != null && p2.length > 0)
				buffer.put(p2.value);
			buffer.position(0);	
		} else if (p2 != null && p2.length > 0){
			buffer = ByteBuffer.wrap(p2.value);
		} else {
			Logging.error(TAG, "readBuddyList: no data");
			return;
		}

		// Lengths and integer values in the list are little-endian.
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		// decode parameter buffer
		try {

			// Records are chained: each parser consumes one record and returns the key that ended
			// it, which becomes the next record's type without being read again.
			ParameterKey buddyKey = this.readParamType(buffer);
			while (buddyKey != endKey) {

				switch (buddyKey) {
				case Group: 

					buddyKey = this.parseGroup(buffer, buddyKey);
					break;

				case Buddy:

					buddyKey = this.parseBuddy(buffer, buddyKey);
					break;

				case Machine: 

					buddyKey = this.parseMachine(buffer, buddyKey);
					break;

				default: 

					// An unknown top-level key is skipped by its length prefix.
					buddyKey = skipParam(buffer, buddyKey);
				}
			}

		} catch (BufferUnderflowException e) {		

			// A truncated or oversized length stops parsing; records already stored stay in the
			// tree and listeners still run below.
			Logging.error(TAG, "receivedAccountListBuddies " + e.getMessage());
			e.printStackTrace();
		}
		
		// update entire list
		notifyUpdateListeners(-1);
	}
	
	private MeetingParams.ParameterKey skipParam(ByteBuffer buffer, MeetingParams.ParameterKey key) {
		
		// Jumps over the value by its length prefix and returns the next key.
		int len = this.readLength(buffer);
		buffer.position(buffer.position()+len);
		
		return this.readParamType(buffer);		
	}

	private MeetingParams.ParameterKey parseGroup(ByteBuffer buffer, MeetingParams.ParameterKey buddyKey) {
		
		boolean inGroup = true;
		final BuddyGroup grp = new BuddyGroup();
		// Parameters are read into a new group until one arrives that is neither known here nor in
		// skipIntParam's list; that key ends the group and is returned.
		while (inGroup) {

			// read next parameter
			buddyKey = this.readParamType(buffer);
			
			switch (buddyKey) 
			{
			case GroupID: 

				grp.id = this.readInt(buffer);
				break;

			case GroupName: 

				grp.name = this.readString(buffer);
				break;

			case GroupExpanded: 

				grp.expanded = this.readInt(buffer);
				break;

			case IsSharedGroup:

				grp.shared = this.readBool(buffer);
				break;
				
			case GroupIsOwned:

				grp.secure = this.readBool(buffer);
				break;

			case GroupOwner:

				grp.port = this.readInt(buffer);
				break;

			case GroupOwnerName:

				grp.host = this.readString(buffer);
				break;

			case SharedAccountPermissions:

				grp.retryCount = this.readInt(buffer);
				break;

			case SharedFields:

				grp.flags = this.readInt(buffer);
				break;

			case GroupKey:

				grp.sessionKey = this.readBytes(buffer);
				break;

			default: 

				// Known display integers are consumed and parsing goes on; any other key clears
				// the flag and ends the group.
				inGroup &= skipIntParam(buddyKey, buffer);
				break;
			}
		}
		
		// update encryption keys
		if (accountInfo.isOptionSet() && nativeCrypto != null) 
		{
			// A key from the server is registered for decryption. Without one, a local key is
			// derived from the group id and uploaded with sendGroupKey.
			if (grp.sessionKey != null && grp.sessionKey.length > 0) {
				// add "real" key for decoding
				nativeCrypto.addGroupKey(grp.id, grp.sessionKey);
			}
			else
			{
				// generate local key for encoding
				grp.sessionKey = nativeCrypto.createGroupKeyFromID(grp.id);
				
				// set real key at the server
				sendGroupKey(grp);
			}
		} else {
			if (nativeCrypto == null) {
				Logging.error(TAG, "parseGroup: crypto interface is null");
			}
		}
		
		synchronized (groups){
			// Stored before members and buddies are handled, since parseBuddy looks the group up
			// by id.
			this.groups.put(grp.id, grp);
		}

		// update entire list
		notifyChangeListeners();
		
		// Shared groups fetch their member names at once; other groups return immediately.
		requestSharedGroupMembers(grp);
		
		return buddyKey;
	}


	private MeetingParams.ParameterKey parseBuddy(ByteBuffer buffer, MeetingParams.ParameterKey buddyKey) {
		
		boolean inBuddy = true;
		
		// allocate containers
		int groupID = 0;
		final Buddy buddy = new Buddy();
		// Password and note are kept raw until the record ends, because the note is decrypted with
		// the group id, which may arrive later in the record.
		byte[] password = null;
		byte[] note = null;
		
		while (inBuddy) {

			// read next parameter
			buddyKey = this.readParamType(buffer);
			
			switch (buddyKey) 
			{
			case GroupID: 

				groupID = this.readInt(buffer);
				break;

			case BuddyID: 

				buddy.buddyId = this.readInt(buffer);
				break;

			case Alias: 

				buddy.alias = this.readString(buffer);
				break;

			case BuddyDyngateID: 

				buddy.dyngateId = this.readInt(buffer);
				break;

			case BuddyAccountID: 

				buddy.accountId = this.readInt(buffer);
				break;

			case BuddyState: 

				buddy.clientState = ClientState.fromValue(this.readInt(buffer));
				break;

			case SmartAccessRightsIncoming:

				buddy.priority = this.readInt(buffer);
				break;

			case SmartAccessRightsOutgoing:

				buddy.pendingCount = this.readInt(buffer);
				break;

			case BuddyLogin: 

				buddy.nickname = this.readString(buffer);
				break;

			case BuddyPassword:

				password = this.readBytes(buffer);
				break;

			case Note: 

				note = this.readBytes(buffer);
				break;

			case SupportedFeatures: 

				buddy.clientId = this.readInt(buffer);
				break;

			case DisplayName: 

				buddy.name = this.readString(buffer);
				break;

			case ClientType: 

				buddy.status = ClientType.fromCode(this.readInt(buffer));
				break;
				
			case HadConnection:
				
				// HadConnection maps to blocked, the same flag markBuddyConnected sets.
				buddy.blocked = this.readBool(buffer);
				break;
				
			case AccountType:
				
				buddy.accountType = AccountType.fromCode(this.readInt(buffer));
				break;
				
			case BuddyUpgraded:

				buddy.visible = this.readBool(buffer);
				break;
			
			case AccountFeatures:
				
				buddy.index = this.readInt(buffer);
				break;

			default: 

				inBuddy &= skipIntParam(buddyKey, buffer);
				break;
			}
		}
		
		// decrypt data if needed
		if (note != null) {

			buddy.comment = decryptData(note, groupID);

		}
		if (password != null) {

			// set encrypted password 			
			buddy.setToken(password);
		}		
		
		BuddyGroup grp = this.getGroup(groupID);
		
		// A buddy is added only if its group has already been parsed; otherwise it is logged and
		// dropped.
		if (grp == null) {
			
			Logging.error(TAG, "parseBuddy not found groupID=" + groupID);
		} else {

			// add buddy to group
			grp.addSession(buddy);
		}
		
		return buddyKey;
	}
	
	/**
	 * skip intergers -- keeps stream alive after unknown parameters
	 */
	private boolean skipIntParam(MeetingParams.ParameterKey buddyKey, ByteBuffer buffer) {

		boolean found = false;
		// These keys carry 4-byte values that are read and discarded, returning true so the record
		// continues. Any other key is left unconsumed and false ends the record.
		switch (buddyKey) {
 
		case RemoteResolution: case RemoteResolution_X: case RemoteResolution_Y: case ScalingMode: case ScalingFactor:
		case Fullscreen: case Quality: case Monitor: case SelectedMonitor: case Authentification: case RemoteInput:
		
			found = true;
			this.readInt(buffer);
			break;
			
		default:
			break;
		}
		return found;
	}

	private MeetingParams.ParameterKey parseMachine(ByteBuffer buffer, MeetingParams.ParameterKey buddyKey) {
		
		boolean inMachine = true;
		MachineBuddy machine = new MachineBuddy();
		
		while (inMachine){

			buddyKey = this.readParamType(buffer);
			
			switch (buddyKey) {

			case BuddyID: machine.buddyId = this.readInt(buffer);
			break;

			case BuddyDyngateID: machine.dyngateId = this.readInt(buffer);
			break;

			case SupportedFeatures: machine.machineCode = this.readInt(buffer);
			break;

			case ClientType: machine.flags = this.readInt(buffer);
			break;

			case BuddySessionID: machine.machineId = this.readInt(buffer);
			break;

			case AccountOnlineState: machine.status = AosStatus.fromValue(this.readInt(buffer));
			break;

			default:

				inMachine &= skipIntParam(buddyKey, buffer);
			}
		}
		
		// Machines attach by buddyId, so the buddy must have been parsed earlier in the stream;
		// otherwise the machine is logged and dropped.
		Buddy buddy = findBuddy(machine.buddyId);
		if (buddy == null) {
			
			Logging.error(TAG, "parseMachine not found buddyID=" + machine.buddyId);
		} else {
			
			// add machine to buddy
			buddy.addMachine(machine);
		}
		
		return buddyKey;
	}
	
	
	private MeetingParams.ParameterKey readParamType(ByteBuffer buffer) {
		
		// An exhausted buffer yields the end key, so the loops stop cleanly at the end of data.
		if (buffer.remaining() == 0) {
			return MeetingParams.ParameterKey.fromCode((byte)-1);
		}
		
		byte code = buffer.get();
		MeetingParams.ParameterKey key= MeetingParams.ParameterKey.fromCode(code);
		// Unknown codes map to Undefined, which ends the current record and is then skipped by its
		// length at the top level.
		if (key == MeetingParams.ParameterKey.Undefined) {
			Logging.warning(TAG, "received unknown AccountParam " + code);
		}
		return key;
	}
	
	private int readLength(ByteBuffer buffer) {
		
		int len = buffer.getInt();
		// A negative length or one past the end of the buffer becomes BufferUnderflowException,
		// caught by handleBuddyList.
		if (len < 0 || len > buffer.remaining()) {
			throw new BufferUnderflowException();
		}
		return len;
	}
	
	private String readString(ByteBuffer buffer) 
	{
		byte[] tmp = new byte[this.readLength(buffer)];
		buffer.get(tmp);
		// String values are UTF-16LE bytes.
		return ByteEncoder.decodeUtf16Le(tmp);
	}
	
	private int readInt(ByteBuffer buffer) {
		
		int len = this.readLength(buffer);
		int val = 0;
		// Only a 4-byte value is read; any other length is skipped and 0 returned. Example: a
		// length of 8 moves the position 8 bytes and yields 0.
		if (len == 4) {
		
			val = buffer.getInt();
		} else {
			// skip unknown field
			Logging.error(TAG, "getIntFromBuf len="+len);
			buffer.position(buffer.position()+len);
		}
		return val;
	}
	
	private boolean readBool(ByteBuffer buffer) {
		
		int len = this.readLength(buffer);
		boolean boolValue = false;
		// Booleans must be exactly 1 byte; other lengths are skipped and false is returned.
		if (len == 1) {
			
			boolValue = buffer.get() != 0;
		} else {
			
			Logging.error(TAG, "getBoolFromBuf len="+len);
			buffer.position(buffer.position()+len);
		}
		return boolValue;
	}
	
	private byte[] readBytes(ByteBuffer buffer){
	
		int len = buffer.getInt();
		// A zero or negative length returns null without reading a value, so parseGroup then
		// treats the group as having no key.
		if (len > 0) {			
			if (len > buffer.remaining()) {
				throw new BufferUnderflowException();
			}
			byte[] tmp = new byte[len];
			buffer.get(tmp, 0, len);
			
			return tmp;
		}	
		return null;
	}
	

	/**
	 * send command and keep its response callbacks
	 * @param ok  first response callback
	 * @param err second response callback
	 */
	private void sendCommand(BuddyCommand2 cmd, ResponseCallback ok, ResponseCallback err)
	{
		// generate unique id
		int id = Command3.nextId();
		// Replies carry this number back as ResponseToCommandNr, which processGenericResponse uses
		// to find the callbacks.
		cmd.setInt(ParamId.CommandNumber, id);	
	
		// Callbacks are stored only when at least one is given, so fire-and-forget commands leave
		// no entry behind.
		if (ok != null || err != null) {
			pendingCallbacks.put(id, new PendingCallbacks(ok, err));
		}
		connectionManager.sendCommand(cmd);
	}
	
	/**
	 * execute callback based on execution result.
	 */
	private void handleResponse(BuddyCommand2 cmd) 
	{
		processGenericResponse(cmd);
	}
	
	
	/**
	 * execute generic response
	 * @return returns true on "Ok"
	 */
	private boolean processGenericResponse(BuddyCommand2 cmd) {

		int id = cmd.getInt(ParameterKey.ResponseToCommandNr).value;	
		
		// handle response
		ResponseCallback.ResponseStatus status;
		int exitStatus = cmd.getInt(ParameterKey.Status).value;		
		// Status 0 means Ok; any other value means Error.
		if (exitStatus == 0) {
			status = ResponseCallback.ResponseStatus.Ok;
		} else {
			status = ResponseCallback.ResponseStatus.Error;
		}

		int messageNumber = cmd.getInt(MeetingParams.ParameterKey.MessageNumber).value;
		String message = cmd.getNullTerminatedString(MeetingParams.ParameterKey.MessageText).value;
		
		// Both stored callbacks run with the same status, whatever their slot names, and the entry
		// is removed afterwards. A reply with an unknown number only logs.
		PendingCallbacks cb = pendingCallbacks.get(id);
		if (cb != null) {

			// execute callback(s)
			if (cb.okCallback != null) {
				cb.okCallback.onResponse(status, message, messageNumber, cmd);
			}
			if (cb.errorCallback != null) {
				cb.errorCallback.onResponse(status, message, messageNumber, cmd);
			}	
			// remove callback from list
			pendingCallbacks.remove(id);
		}

		Logging.info(TAG, "genericResponse: status = " + status);
		
		return status == ResponseCallback.ResponseStatus.Ok;
	}
	
	
	private void sendGroupKey(BuddyGroup session) {
		
		BuddyCommand2 cmd = new BuddyCommand2(MeetingParams.AccountSetGroupKey, accountInfo);		
		cmd.setBytes(ParameterKey.GroupKey, session.sessionKey);
		// The group's id is sent in the AccountID parameter next to its key.
		cmd.setInt(ParameterKey.AccountID, session.id);
		
		// send command without response listener
		sendCommand(cmd, null, null);
	}

	/**
	 * handling incoming login response events
	 */
	private void handleLoginResponse(BuddyCommand2 cmd) 
	{		
		// On any non-Ok status nothing below runs; the stored callbacks have already received the
		// error.
		if (processGenericResponse(cmd)) {
			
			IntParam portParam = cmd.getInt(ParameterKey.AccountID);
			// Each account field is copied only if present, so values from an earlier step survive
			// a reply that omits them.
			if (portParam.length > 0)
				this.accountInfo.port = portParam.value;
			
			IntParam sessionIdParam = cmd.getInt(ParameterKey.SessionID);
			if (sessionIdParam.length > 0)
				this.accountInfo.state = sessionIdParam.value;

			IntParam flag = cmd.getInt(ParameterKey.LoginAccountFeatures);
			if (flag.length > 0)
				this.accountInfo.flags = flag.value;

			IntParam options = cmd.getInt(ParameterKey.AccountOptions);
			if (options.length > 0)
				this.accountInfo.id = options.value;
			
			IntParam compId = cmd.getInt(ParameterKey.CompanyId);
			if (compId.length > 0)
				this.accountInfo.retries = compId.value;
			
			StringParam user = cmd.getNullTerminatedString(ParameterKey.Email);
			if (user.length > 0)
				this.accountInfo.user = user.value;
			
			// license params
			int licenseVersion = 0;
			int licenseFeatures = 0;
			
			IntParam features = cmd.getInt(ParameterKey.LicenseFeatures);
			if (features.length > 0)
				licenseFeatures = features.value;
			else
				Logging.warning(TAG, "no license features received");
			
			IntParam version = cmd.getInt(ParameterKey.LicenseVersion);
			if (version.length > 0)
				licenseVersion = version.value;
			else
				Logging.warning(TAG, "no license version received");
			
			// Missing license values are logged and passed on as 0.
			LicenseManager.getInstance().setPartnerLicense(licenseVersion, licenseFeatures);
			
			if (this.accountInfo.isOptionSet()){
				
				// fetch secret key
				byte[] key = cmd.getBytes(ParameterKey.SecretKey).value;
				if (key != null)
				{	
					// Data encryption is set up from the account id, the normalized password and
					// the server's secret key; failure ends handling before any step change or
					// list loading.
					if (! nativeCrypto.createBuddyDataEncryption(this.accountInfo.port, ByteEncoder.normalizeUtf8(this.accountInfo.password), key)){
				
						Logging.error(TAG, "error setup encryption");
						return;
					}
				}
			}
				
			ByteParam step = cmd.getByte(ParameterKey.LoginStep);
			if (step.length > 0){
				
				LoginStep nextStep = LoginStep.fromCode(step.value);
				
				// TFA, Challenge and Legacy each send the next step and return, so list loading
				// below runs only after Finished, an unknown step, or a reply without a step.
				switch (nextStep) {			
				case TFA_Challenge:

					Logging.info(TAG, "TFA challenge step");
					startTfaLogin();
					return;

				case Challenge:

					Logging.info(TAG, "challenge step");
					this.handleLoginChallenge(cmd);
					return;
					
				case Legacy:
					
					Logging.info(TAG, "legacy step");
					sendLegacyLogin();
					return;

				case Finished:
					
					// create login token if none is stored
					if (this.accountInfo.isOptionSet() && this.accountInfo.token == 0)
					{
						if (!this.createLoginToken()){
							Logging.error(TAG, "login response - create token failed");
							this.setLoginFailed(true);
							this.logoutAccount(null, LogoutReason.Permanent);
							return;
						} 
					}
					Logging.info(TAG, "login done");
					this.setLoginFailed(false);
					break;

				default:
					Logging.error(TAG, "unknown login step");
					break;
				}
			}
			
			// set license type and add-on channels in client info
			IntParam nLicenses = cmd.getInt(ParameterKey.V6LicenseTypeForAccount);
			IntParam nFeatures = cmd.getInt(ParameterKey.V6AddOnChannelsForAccount);
			
			ClientInfo info = ClientInfo.getInstance();
			info.setFlag(nLicenses.value);
			info.setState(nFeatures.value);	
			
			StringParam name = cmd.getNullTerminatedString(ParameterKey.Login);
			// A non-empty login name from the server replaces the locally entered one.
			if (name.value.length() > 0) {
				
				this.accountInfo.name = name.value;
			}
			
			
			// start task to process groups and buddy list
			DispatchTarget.CACHEDTHREADPOOL.dispatch(new BuddyListLoginTask(this, cmd));	
		}
	}
	
	/**
	 * store the token at the partner list
	 */
	final void handleTokenId(BuddyCommand2 cmd) {

		IntParam token = cmd.getInt(ParameterKey.TokenID);
		
		// The current password is saved with the id. After createLoginToken it holds the random
		// token string, so restoreToken later loads the token rather than the user's password.
		if (token.length > 0) {
			
			this.accountInfo.token = token.value;

			saveToken(this.accountInfo.token, this.accountInfo.password);
		}
	}
	
	/**
	 * create token and set at server
	 */
	private boolean createLoginToken() {
		
		boolean ok = true;
		if (nativeCrypto != null && this.accountInfo.isOptionSet()) {
		
			// Creates a token string and a token secret, then derives an SRP salt, a verifier for
			// the account id and token, and an exported account key.
			String token = nativeCrypto.createRandomToken(96);
			String tsecret = nativeCrypto.createRandomToken(16);
			byte[] salt = nativeCrypto.createSrpSalt();

			byte[] verifier = nativeCrypto.createPasswordVerifier(salt, String.valueOf(this.getAccountId()), ByteEncoder.normalizeUtf8(token));
			byte[] key = null;
			if (token != null) {
				key = nativeCrypto.exportAccountKey(ByteEncoder.normalizeUtf8(token));
			}				

			// Any missing or empty piece aborts without sending and returns false.
			if (	token == null || tsecret == null 
					|| salt == null || salt.length <= 0 
					|| verifier == null || verifier.length <= 0 
					|| key == null || key.length <= 0)
			{
				ok = false;
				Logging.error(TAG, "createAndSetLoginToken create token failed");
			}
			else
			{
				BuddyCommand2 cmd = new BuddyCommand2(MeetingParams.AccountSetToken, accountInfo);					
				
				cmd.setBytes(ParameterKey.Salt, salt);
				cmd.setBytes(ParameterKey.PasswordVerifier, verifier);
				cmd.setBytes(ParameterKey.SecretKey, key);
				cmd.setNullTerminatedString(ParameterKey.TokenSecret, tsecret);
				
				Logging.info(TAG, "set token");

				// The in-memory password becomes the token, so later logins and handleTokenId work
				// with the token, not the user's password.
				this.accountInfo.password = token;
				this.accountInfo.tokenSecret = tsecret;
				
				// Returns true as soon as the command is sent; the server's answer goes to
				// tokenResponseHandler.
				sendCommand(cmd, tokenResponseHandler, null);							
			}		
		} else {
			
			ok = false;
			if (nativeCrypto == null){
				Logging.error(TAG, "createAndSetLoginToken() native interface is null");
			}
		}
		return ok;
	}
	
	private void handleLoginChallenge(BuddyCommand2 cmd) {

		final byte[] challenge;
		BytesParam p = cmd.getBytes(ParameterKey.LoginChallenge);
		// A missing challenge or salt is passed on as null rather than rejected here.
		if (p.length > 0) {
			challenge = p.value;
		} else {
			challenge = null;
		}
		
		final byte[] salt;
		BytesParam s = cmd.getBytes(ParameterKey.Salt);
		if (s.length > 0) {
			salt = s.value;
		} else {
			salt = null;
		}
		
		byte[] secret = this.computeSessionSecret(challenge, salt, this.accountInfo.port);
		
		if (secret != null) {
			this.sendChallengeResponse(secret);
		} else {
			Logging.error(TAG, "handleLoginChallenge: session secret not processed");
		}
	}
	
	private final byte[] computeSessionSecret(byte[] challenge, byte[] salt, int id) {

		byte[] secret = null;


		if (nativeCrypto != null) 
		{
			// The SRP login is finished with the account id as text; a null secret stops the login
			// after logging.
			secret = nativeCrypto.finishSrpLogin(challenge, salt, String.valueOf(id));
			if (secret == null) {
				Logging.error(TAG, "error calculationg session secret");
			} 
		} else {
			Logging.error(TAG, "crypto interface is null");
		}

		return secret;
	}

	/////////////////
	// state listener
	
	private boolean notifyChangeListeners(){
		
		boolean executed = false;
		
		// Listeners run one after another on the caller's thread; the result only reports whether
		// any ran.
		for (int i=0; i< changeListeners.size(); ++i) {			
			
			changeListeners.get(i).run();	
			executed = true;
		}
		return executed;
	}
	
	
	/** 
	 * notify update listeners
	 */
	public boolean notifyUpdateListeners(int groupid) 
	{
		boolean executed = false;

		// -1 means every group: all registered lists run. Any other id runs only that group's
		// list, e.g. notifyUpdateListeners(5) runs listeners registered for group 5.
		if (groupid == -1) {
				
			for (List<Runnable> list : updateListeners.values())
			{
				for (int i=0; i< list.size(); ++i) {			
		
					list.get(i).run();	
					executed = true;
				}
			}
		} else {
			
			final List<Runnable> list = updateListeners.get(groupid);
			if (list != null) {
				
				for (int i=0; i< list.size(); ++i) {			

					list.get(i).run();	
					executed = true;
				}
			}						
		}
		return executed;
	}
	
	final void markBuddyConnected(Buddy buddy, ResponseCallback cb)
	{
		// Sent at most once per buddy: blocked is set before the server replies, so repeated calls
		// do nothing.
		if (buddy != null && ! buddy.blocked) {

			BuddyCommand2 cmd = new BuddyCommand2(MeetingParams.AccountChangeBuddyProperties, this.accountInfo);
			cmd.setInt(ParameterKey.BuddyID, buddy.buddyId);
			cmd.setBool(ParameterKey.HadConnection, true);
			
			buddy.blocked = true;
			
			sendCommand(cmd, null, cb);
		}
	}	
	
	/**
	 * decryptGroupData - buddy list encryption data
	 */
	public String decryptGroupData(byte[] data, int groupId){

		// Null data or accounts without the option use the legacy cipher, which returns "" for
		// null. Option accounts decrypt with the group key, or return "" if crypto is missing.
		if (data == null || accountInfo.isOptionSet() == false){
			
			return decryptLegacyData(data, accountInfo.port);
		}
		else if (nativeCrypto != null){

			return nativeCrypto.decryptGroupData(groupId, data);
		}
		else {

			Logging.error(TAG, "parseBuddy: crypto interface is null");
			return "";
		}
	}
	
	
	private String decryptLegacyData(byte[] data, int key){
		
		byte[] out = null;
		if (data != null) {
			// Legacy data is AES-CBC decrypted keyed by the account id integer; a failed decrypt
			// yields "".
			out = AesCbcCipher.decryptByteArray(data, key);				
		}
		return out == null ? "" : ByteEncoder.decodeUtf16Le(out);
	}
	
	
	private String decryptData(byte[] data, int groupId) {
		
		String ret = null;
		// Unlike decryptGroupData, null data or missing crypto give null rather than "".
		if (data != null) 
		{					
			if (accountInfo.isOptionSet())
			{
				if (nativeCrypto != null) {

					ret = nativeCrypto.decryptGroupData(groupId, data);
				} else {
					
					Logging.error(TAG, "parseBuddy: crypto interface is null");
				}
			} else {
				
				ret = decryptLegacyData(data, accountInfo.port);
			}				
		}
		return ret;
	}
	
	
	public boolean isLoginFailed() {
		
		return this.loginFailedFlag;
	}
	
	public void setLoginFailed(boolean state)
	{
		// true forces offline and fires the failed event; false only clears the flag.
		this.loginFailedFlag = state;
		
		// login failed - set state to offline
		if (state)
		{
			setConnectionState(ConnectionState.offline);
			
			EventBus.getInstance().fire(EventBus.EventType.EVENT_PARTNER_LIST_LOGIN_FAILED);
		}
	}	
	
	/**
	 * Transitions are handled in setConnectionState: connecting starts the login timer, online and
	 * offline stop it.
	 */
	public enum ConnectionState {
		
		offline, 
		connecting, 
		online;
	}	
	
	/**
	 * Only Standby keeps saved credentials and the server token; the other reasons wipe them in
	 * logoutAccount.
	 */
	public enum LogoutReason {
		
		/** never logged out */
		NeverLoggedOut,
		Permanent,
		Standby,
		/** log out trigger by the server */
		RemoteLogout;
	}
	
	/**
	 * login steps
	 */
	enum LoginStep {
		
		/**
		 * Codes run 0 to 6 without gaps, which byCode relies on, since it is indexed by code.
		 */
		Unknown(0),
		Challenge(1),
		ChallengeResponse(2),
		Legacy(3),
		Finished(4),
		TFA_Challenge(5),
		TFA_Response(6);
		
		
		byte code;
			
		/**
		 * Sized by the number of constants, so each code must be unique and below that count.
		 */
		static LoginStep[] byCode = new LoginStep[values().length];
		static {
			
			for (LoginStep c : LoginStep.values()) {
				
				byCode[c.getCode()] = c;
			}
		}
		

		private LoginStep(int code) {
			
			this.code = (byte) code;
		}
		
		public byte getCode() {
			
			return code;
		}
		
		public static final LoginStep fromCode(byte code) 
		{
			try {
				
				// Codes outside the table, including negative bytes such as -1, give Unknown
				// through the caught index exception.
				return byCode[code];
				
			} catch (ArrayIndexOutOfBoundsException e) {

				return LoginStep.Unknown;
				
			} catch (NoSuchElementException e) {
				return LoginStep.Unknown;
			}
		}
	}
	
	
	////////////////////////////////////////////////////////////////////
	// inner classes
	
	
	/**
	 * pending data to process change command requests
	 */
	static class PendingCallbacks {

		/**
		 * Either callback may be null; processGenericResponse skips a null one.
		 */
		PendingCallbacks(ResponseCallback ok, ResponseCallback err) 
		{
			this.okCallback = ok;
			this.errorCallback = err;
		}
		
		final ResponseCallback okCallback;
		final ResponseCallback errorCallback;
	}	
	
	
	public interface MeetingCommandHandler {
		
		/**
		 * Called with meetingLock held, and only while a current session is connected.
		 */
		public void onMeetingList(BuddyCommand2 cmd);
		
		public void onMeetingUpdate(BuddyCommand2 cmd);
		
		public void onMeetingRegister(BuddyCommand2 cmd);
	}

	public interface ResponseCallback {

		/**
		 * processGenericResponse produces only Ok or Error.
		 */
		public enum ResponseStatus {
			Undefined,
			Ok, 
			Error;
		}		
		public void onResponse(ResponseStatus status, String message, int code, BuddyCommand2 cmd);
	}
	
	class LoginTimeout implements Runnable {

		private LoginTimeout() {
		}

		@Override
		public void run() {
			// Runs when loginTimer expires (30 s while connecting, 300 s while waiting for TFA);
			// it shows a toast and marks the login failed, which forces offline.
			Logging.error(TAG, "login timeout!");
			
			TVApplication.showToastResource(R.string.error_pl_login_timeout);
			
			setLoginFailed(true);
		}
	}
	
	class SharedGroupMembersCallback implements ResponseCallback {
		
		private BuddyGroup group;
		
		public SharedGroupMembersCallback(BuddyGroup group) {
			this.group = group;
		}
		@Override
		public void onResponse(ResponseStatus status, String message, int code, BuddyCommand2 cmd) {
			
			if(status == ResponseStatus.Ok){

				int groupId = cmd.getInt(ParameterKey.GroupID).value;
				// Ignores replies naming another group, so a late reply cannot fill the wrong
				// group.
				if(groupId == group.id){
					
					if (group != null && group.shared) {

						ArrayList<Integer> ids = cmd.getVectorPod(ParameterKey.SharedAccountIDs, Command3.intSerializer, 4);
						ArrayList<String> names = cmd.getVector(ParameterKey.SharedAccountNames, Command3.stringSerializer);
						
						// Ids and names are paired by index only when both lists exist and have
						// equal length; otherwise nothing is stored.
						if(ids != null && names != null && ids.size() == names.size()){
							for(int i=0; i< ids.size(); i++){
								
								String name = names.get(i);
								if (name == null){
									Logging.error(TAG, "SharedGroupMembersResponse: name is null.");
								}
								group.putName(ids.get(i), name);
							}
						} else {
							Logging.error(TAG, "SharedGroupMembersResponse: No shares");
						}
					} else {
						Logging.error(TAG, "SharedGroupMembersResponse: Tried to add sharer to non-shared group.");
					}
				} else {
					Logging.error(TAG, "SharedGroupMembersResponse: Wrong group id in response.");
				}
			} else {
				Logging.error(TAG, "SharedGroupMembersResponse: Error.");
			}
		}
	}
}
