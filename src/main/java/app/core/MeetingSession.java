/*
 * Runs the client side of a meeting session: it announces the connection mode, receives decoded
 * partner commands in onEvent and sends replies through sendCommand. Screen updates go to a
 * ScreenCompressor that each DisplayParams command builds or rebuilds, and the resulting bitmap is
 * pushed to the attached ImageTarget. Multimedia commands are queued to the shared
 * MultimediaManager. Chat, phone-conference, display-state and recording requests become EventBus
 * events. Access requests are answered by resending the AccessControl settings. reset and onEvent
 * are synchronized on this object, and reset nulls the display, view, viewport and audio fields so
 * that later commands find nothing to act on.
 */
package app.core;

import android.graphics.Bitmap;
import android.os.Build;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedList;
import java.util.List;

import app.core.AccessControl.AccessFlag;
import app.core.AccessControl.AccessLevel;
import app.core.AccessControl.ControlType;
import app.core.Command3.BoolParam;
import app.core.Command3.BytesParam;
import app.core.Command3.IntParam;
import app.core.Command3.ParamId;
import app.core.Command3.StringParam;
import app.core.EventBus.EventType;
import app.core.MeetingParams.PhoneConferenceType;
import app.core.ConnectionEvents.ConnectionEvent;
import app.core.Connection2.ResultCode;
import app.core.ProtocolTypes.SessionType;
import app.core.TVCommandType.AccessQuery;
import app.core.TVCommandType.ChatField;
import app.core.TVCommandType.ClientInputField;
import app.core.TVCommandType.CacheField;
import app.core.TVCommandType.DisplayInfoField;
import app.core.TVCommandType.DisplayStateField;
import app.core.TVCommandType.DisplayStateField.DisplayState;
import app.core.TVCommandType.PacketResultField;
import app.core.TVCommandType.SessionInfoField;
import app.core.TVCommandType.ModeField;
import app.core.TVCommandType.PhoneConferenceField;
import app.core.TVCommandType.ReconnectField;
import app.core.TVCommandType.RemoteDesktopReply;
import app.core.TVCommandType.SessionEventField;

/**
 * reset and onEvent(DecodedCommand) share this object's monitor, so a teardown cannot run while a
 * single command is being dispatched, and the reverse.
 */
public class MeetingSession extends BaseSessionHandler implements ImageSource, CommandSink
{
	/**
	 * Receives the new bitmap after every display rebuild and the style for each ResultCode;
	 * waitForUiReset polls it, and reset sets it to null.
	 */
	private ImageTarget clientView;

	/**
	 * Handed to display.handleUpdate for every screen update and called with all-zero dimensions
	 * after each cursor command; it may be null.
	 */
	private DimensionListener cursorListener;

	/**
	 * Holds whether the most recent DisplayParams chose the GL ES path; it is rewritten on every
	 * DisplayParams, even when the display then fails to build.
	 */
	private boolean reinitPending = false;

	//stuff is initialized once the server sends the initial DisplayParams cmd
	private ScreenCompressor display;
	/**
	 * Makes sure SUCCESS_RECEIVED_DISPLAY_DATA is reported only for the first display that builds
	 * successfully, not for later rebuilds.
	 */
	private boolean displayInitialized = false;
	/**
	 * The constructor gives this controller ownInfo as its scaling factor, so the scale it uses
	 * follows each DisplayParams.
	 */
	private MouseController viewport = new MouseController(false);
	/**
	 * Wraps the same viewport instance; reset sets it to null, after which cursor commands are
	 * ignored.
	 */
	private RemoteCursor inputHandler = new RemoteCursor(viewport);

	/**
	 * Compared with the conference Error field in handleTelephoneConference; a match is only
	 * logged, and any other value is ignored.
	 */
	public static int phoneTableErrorCode = 3;
	public static int phoneTableNoErrorCode = 4;

	/**
	 * Kept between calls so a later DisplayParams with a texture size that fits can dismiss an
	 * open warning, and so showMaxTextureSizeWarning does not stack dialogs.
	 */
	DialogBuilder maxTextureDialog = null;

	/**
	 * Starts as State_Stop and changes only when a TVCmdDisplay carries a state.
	 */
	TVCommandType.DisplayStateField.DisplayState displayState = TVCommandType.DisplayStateField.DisplayState.State_Stop;
	/**
	 * Set to the MultimediaManager singleton in the constructor and to null in reset; multimedia
	 * commands that arrive after that are dropped.
	 */
	MultimediaManager audioChannel = null;

	/**
	 * Updated from every DisplayParams and also written, as a DPI scale, into the info command
	 * that disconnect sends.
	 */
	private final ServerScalingFactor ownInfo = new ServerScalingFactor();

	/**
	 * In the shown code it is only ever set to false, after an AskConfirmation that carries an
	 * answer.
	 */
	private boolean pendingAccessConfirm = false;

	/**
	 * Passes SessionType.Meeting to the base handler; viewport and inputHandler are already built
	 * by their field initializers when the body runs.
	 */
	public MeetingSession(CommandHandler handler, int id)
	{
		super(handler, id, SessionType.Meeting);

		//init screen parameters and contents
		viewport.setScalingFactor(ownInfo);

		audioChannel = MultimediaManager.getInstance();
	}

	/**
	 * Must run after the session properties exist, because it reads their connectionType to build
	 * the TVCmdConnectionMode command.
	 */
	public void startSession()
	{
		BaseSession ses = SessionManager.getInstance().getSessionProperties();

		//init screen parameters and contents
		DecodedCommand cmd = new DecodedCommand(TVCommandType.TVCmdConnectionMode);
		cmd.setInt(ModeField.Mode, ses.connectionType.getCode());

		// The Incoming flag is sent only for Incoming_Presentation; for every other type the
		// command carries just the mode code.
		if ( ses.connectionType == SessionType.Incoming_Presentation )
			cmd.setBool(ModeField.Incoming, true);

		sendCommand(cmd, false);

		// participantRemovedListener comes from a field initializer, so it exists before this
		// call; a failed registration is only logged and the session continues.
		if ( !EventBus.getInstance().addListener(participantRemovedListener,
				EventType.EVENT_MEETING_PARTICIPANT_REMOVED) )
		{
			Logging.warning("SessionMeeting", "Could not register listener!");
		}
	}

	/**
	 * Tears down in a fixed order: it reports the session end, waits for the view to clear,
	 * releases the display, detaches the UI, stops the viewport, drops the audio channel and
	 * removes the listener, then runs the base reset.
	 */
	@Override
	public synchronized void reset()
	{
		Logging.info("SessionMeeting", "destroy called");

		SessionManager sessionManager = SessionManager.getInstance();
		sessionManager.handleConnectionEvent(sessionManager.getSessionId(), ConnectionEvent.ACTION_SESSION_ENDED);

		// This has to happen before clientView is set to null further down, because waitForUiReset
		// does nothing when no view is attached.
		waitForUiReset();

		// stop display forwarding
		ScreenCompressor dpy = display;
		// The field is set to null before close and release, so getBitmap, which is not
		// synchronized, stops returning this compressor's bitmap before it is freed.
		display = null;

		if ( dpy != null )
		{
			dpy.close();
			dpy.release();
		}

		// stop ui operations
		setClientView((ImageTarget) null);
		setCursorListener((DimensionListener) null);
		inputHandler = null;
		clientView = null;

		// Same pattern as the display: the field is cleared first, then the old controller is
		// stopped.
		MouseController vp = viewport;
		viewport = null;
		if ( vp != null )
			vp.stop();

		audioChannel = null;

		EventBus.getInstance().removeListener(participantRemovedListener);
		participantRemovedListener = null;

		// The base reset runs last, once this class has let go of its own resources.
		super.reset();
	}

	@Override
	public final synchronized void onEvent(DecodedCommand cmd)
	{
		// Dispatches on command type. Every multimedia command is forwarded unchanged to the audio
		// queue if one exists, TVCmdEmpty and TVCmdMMPing are dropped, and unknown types are
		// logged.
		switch ( cmd.initCommandType() )
		{
			case TVCmdUpdate:
			case TVCmdCombinedCommands:
				if ( display != null )
					display.handleUpdate(cmd, cursorListener);
				else
					Logging.error("SessionMeeting", "processCommand: compress is null");
				break;
			case TVCmdDataCache:
				handleDataCache(cmd);
				break;
			case TVCmdEcho:
				handleEcho(cmd);
				break;
			case TVCmdEmpty:
				break;
			case TVCmdDisplayParams:
				handleDisplayParams(cmd);
				break;
			// Passes the cursor shape to the input handler first, then calls the listener with
			// zeros so the UI refreshes.
			case TVCmdCursor:
				if ( inputHandler != null )
					inputHandler.onCursorReceived(cmd);
				if ( cursorListener != null )
					cursorListener.onDimensionsChanged(0, 0, 0, 0);
				break;
			case TVCmdSendAccessControl:
				handleAccessControl(cmd);
				break;
			case TVCmd_Permission:
				Logging.info("SessionMeeting", "received TVCmd_Permission");
				break;
			case TVCmdAskConfirmation:
				handleAskConfirmation(cmd);
				break;
			case TVCmdWindowsSessionInfo:
				handleWindowsSessionInfo(cmd);
				break;
			case TVCmdClientInputDisable:
				handleClientInputDisable(cmd);
				break;

			case TVCmdDisplay:
				handleDisplayState(cmd);
				break;
			case TVCmdConfirmSessionRecording:
				handleConfirmRecording(cmd);
				break;

			// The partner's info is stored first; disconnect then builds and sends this client's
			// own TVCmdInfo in reply.
			case TVCmdInfo:
				sessionInfo.processCommand(cmd);
				disconnect();
				break;
			case TVCmdReconnectToMeeting:
				handleReconnect(cmd);
				break;

			case TVCmdSemanticDesktopInfo:
			case TVCmdDataTransceiverInfos:
			case TVCmdDataTransceiverInit:
				//silently ignore me
				break;
			case TVCmdChat:
				handleChatMessage(cmd);
				break;
			case TVCmdTelephoneConference:
				handleTelephoneConference(cmd);
				break;
			// audio stuff
			case TVCmdInitRemoteAudio:
				if ( audioChannel != null )
					audioChannel.enqueue(cmd);
				break;
			case TVCmdMMInit:
				if ( audioChannel != null )
					audioChannel.enqueue(cmd);
				break;

			case TVCmdRemoteAudioData:
				if ( audioChannel != null )
					audioChannel.enqueue(cmd);
				break;

			case TVCmdMMAudData: //fall through
			case TVCmdMMVidData: //fall through
			case TVCmdMMVideoFrameAck:
				if ( audioChannel != null )
					audioChannel.enqueue(cmd);
				break;

			case TVCmdMMQuit:
				if ( audioChannel != null )
					audioChannel.enqueue(cmd);
				break;

			case TVCmdMMAdjust:
			case TVCmdMMNoiseGateEnable:
				if ( audioChannel != null )
					audioChannel.enqueue(cmd);
				break;

			case TVCmdMMPing:
				break;

			default:
				Logging.warning("SessionMeeting", "unexpected TVCommand " + cmd);
		}
	}

	@Override
	public final Bitmap getBitmap()
	{
		// Returns null before the first DisplayParams, after a failed display build and after
		// reset.
		return display != null ? display.getBitmap() : null;
	}

	/**
	 * Only restyles the attached view; nothing happens without one. handleAskConfirmation also
	 * calls it with ViewScreenDenied.
	 */
	@Override
	public final void onEvent(ResultCode code)
	{
		if ( clientView != null )
			clientView.setStyle(code);
	}

	public final void setClientView(ImageTarget view)
	{
		this.clientView = view;
	}

	public final void setCursorListener(DimensionListener listener)
	{
		this.cursorListener = listener;
	}

	//ui management
	private void handleDisplayParams(DecodedCommand cmd)
	{
		// Reads the server's display geometry, updates RemoteSettings and the viewport, rebuilds
		// the compressor and hands its bitmap to the view. It runs inside the synchronized
		// onEvent, so waitForUiReset can block other synchronized calls for up to about two
		// seconds.
		Logging.info("SessionMeeting", "received DisplayParams");

		int width = cmd.getInt(DisplayInfoField.Width).value;
		int height = cmd.getInt(DisplayInfoField.Height).value;
		int bpp = cmd.getInt(DisplayInfoField.Bpp).value;
		int maxBpp = cmd.getInt(DisplayInfoField.MaxBPP).value;
		// A MaxBPP of 0 is treated as 32, both in the requested mode and in the resolution lookup.
		if ( maxBpp == 0 )
			maxBpp = 32;
		boolean resetUI = false;

		RemoteSettings rDisp = getRemoteControl();

		DisplayMode oldMode = rDisp.getRequestedResolution();
		// resetUI becomes true only if a previous request exists and differs. For example, a
		// stored 1920x1080x32 followed by 1280x1024 with maxBpp 32 gives true. The first
		// DisplayParams, with no stored mode, never resets.
		if ( oldMode != null ) //handle special case that both resolution stay the same
		{
			if ( oldMode.depth != maxBpp || oldMode.width != width || oldMode.height != height )
				resetUI = true;
		}

		// The request starts out as the raw values with a refresh rate of 60; in multi-window mode
		// it may be replaced by a matching mode from the parsed list.
		rDisp.setRequestedResolution(new DisplayMode(width, height, maxBpp, 60));
		ownInfo.onReceiveDisplayParams(cmd);

		int monitors = cmd.getInt(DisplayInfoField.Monitors).value;
		rDisp.setMonitorCount(monitors);

		int curMonitor = cmd.getInt(DisplayInfoField.CurrentMonitor).value;
		// -1 is accepted as it is; anything lower is clamped to 0 and logged.
		if ( curMonitor < -1 )
		{
			curMonitor = 0;
			Logging.error("SessionMeeting", "invalid current monitor received");
		}

		rDisp.setCurrentMonitor(curMonitor, false);
		boolean isSingleWindow = cmd.getBool(DisplayInfoField.IsSingleWindow).value;

		rDisp.setFixedResolution(isSingleWindow);

		IntParam vdeskTopOffsetX = cmd.getInt(DisplayInfoField.VDesktopOffsetX);
		// The offsets are optional: a parameter of length 0 counts as offset 0.
		int vdeskTopOffX = vdeskTopOffsetX.length > 0 ? vdeskTopOffsetX.value : 0;
		IntParam vdeskTopOffsetY = cmd.getInt(DisplayInfoField.VDesktopOffsetY);
		int vdeskTopOffY = vdeskTopOffsetY.length > 0 ? vdeskTopOffsetY.value : 0;
		if ( viewport != null )
			viewport.setOffset(vdeskTopOffX, vdeskTopOffY);

		int quality = cmd.getInt(DisplayInfoField.Quality).value;
		int tileSize = cmd.getInt(DisplayInfoField.TileSize).value;
		long tileFlags = cmd.getLong(DisplayInfoField.TileFeatures).value;
		int videoStreamID = cmd.getInt(DisplayInfoField.VideoStreamID).value;

		Logging.infoFormatted("SessionMeeting", "Server display is %dx%dx%d, quali=%d, monitors=%d/%d, sw=%b",
				width, height, bpp, quality, curMonitor, monitors, isSingleWindow);

		// In multi-window mode the device mode list is parsed, if it is present, before the lookup
		// runs. In single-window mode the list is cleared and the raw request stays in place.
		if ( !isSingleWindow )
		{
			StringParam devModes;
			if ( (devModes = cmd.getNullTerminatedString(DisplayInfoField.DevModes)).length > 0 )
				rDisp.parseDisplayResolutions(devModes.value);

			DisplayMode mode = rDisp.findDisplayResolution(width, height, maxBpp);
			if ( mode != null )
				rDisp.setRequestedResolution(mode);
			else
				Logging.error("SessionMeeting", "got DisplayParams with no matching resolution");
		}
		else
		{
			Logging.info("SessionMeeting", "Single window mode");
			rDisp.clearDisplayResolutions();
		}

		Logging.info("SessionMeeting", "reset current display resources");
		// The old compressor is closed and the field cleared before the UI wait, and it is
		// released only afterwards, once the view has cleared or the roughly two-second wait has
		// run out.
		if ( display != null )
		{
			ScreenCompressor oldDisplay = display;
			oldDisplay.close();
			display = null;
			waitForUiReset();
			oldDisplay.release();
		}

		Logging.info("SessionMeeting", "creating new display resources");

		// Requires a positive tile size, the bit with value 2 set in tileFlags, and GL ES 2
		// support. For example, tileSize 64 with flags 3 gives 3 & 2 = 2, so the GL ES path is
		// used if supported; flags 1 gives 0, so it is not.
		boolean useGlEs = tileSize > 0 && (tileFlags & 2) != 0
				&& ClientInfo.getInstance().getGlEs2Supported();
		setReinitPending(useGlEs);

		display = ScreenCompressor.create(width, height, bpp, tileSize, tileFlags, useGlEs, videoStreamID);

		// If the build fails, the method returns with display null: no connection event is sent,
		// the view keeps its old image and no texture warning is shown.
		if ( display == null )
		{
			Logging.error("SessionMeeting", "creating new display resources failed");
			return;
		}

		MemoryMonitor.getInstance().logMemoryInfo();

		// Reported with commandHandler.sessionId, only on the first display that builds
		// successfully.
		if ( !displayInitialized )
		{
			displayInitialized = true;
			SessionManager sessionManager = SessionManager.getInstance();
			sessionManager.handleConnectionEvent(commandHandler.sessionId, ConnectionEvent.SUCCESS_RECEIVED_DISPLAY_DATA);
		}

		// The field is copied to a local once, so the null check and the setImage call use the
		// same view.
		ImageTarget view = clientView;
		if ( view != null )
		{
			Bitmap bitmap = getBitmap();
			view.setImage(bitmap, resetUI);

			if ( bitmap == null )
				Logging.error("SessionMeeting", " reinitView: Bitmap is null");
		}
		else
			Logging.error("SessionMeeting", "Bitmap changed but ClientView is null");

		// The warning is shown only on the GL ES path when the local texture limit cannot hold
		// width by height; in every other case, any warning still open is dismissed.
		if ( useGlEs && !LocalConstraints.getInstance().isTextureSizeSupported(width, height) )
			showMaxTextureSizeWarning();
		else if ( maxTextureDialog != null && maxTextureDialog.isShowing() )
			maxTextureDialog.dismiss();
	}

	private void handleDisplayState(DecodedCommand cmd)
	{
		// The state is optional; without it the stored state is left as it was and no event is
		// fired.
		IntParam p = cmd.getInt(DisplayStateField.TVCmdDisplay_State);
		if ( p.length > 0 )
		{
			// change member field
			displayState = DisplayState.fromCode(p.value);
			// create data object holding new state
			EventData event = new EventData();
			event.setEnumValue(EventKeys.EP_MEETING_DISPLAY_STATE, displayState);
			EventBus.getInstance().fireWithData(EventBus.EventType.EVENT_MEETING_DISPLAY_STATE_CHANGE, event);
		}
		else
			Logging.error("SessionMeeting", "received_Display: state missing");
	}

	/**
	 * Created with this session by a field initializer, registered in startSession, and removed
	 * and set to null in reset.
	 */
	private EventListener participantRemovedListener = new MeetingDisplayStateListener(this);

	/**
	 * Handles a received meeting chat message.
	 * 
	 * @param cmd
	 */
	private void handleChatMessage(DecodedCommand cmd)
	{
		// The message, its type and the sender are all required; the checks stop at the first
		// missing one and log it, and no event fires. The destination is optional, so the receiver
		// ID comes from SessionKey.EMPTY when it is absent.
		StringParam msg;
		IntParam msgType;
		BytesParam destParam;
		BytesParam senderDestParam;
		SessionKey sessionKey = SessionKey.EMPTY;

		if ( (msg = cmd.getNullTerminatedString(ChatField.Message)).length > 0 )
		{
			String message = msg.value;
			if ( (msgType = cmd.getInt(ChatField.MessageType)).length > 0 )
			{
				ParticipantList.EntryType messageType = ParticipantList.EntryType.fromValue(msgType.value);

				// A missing destination leaves sessionKey at its EMPTY default instead of failing
				// the message.
				if ( (destParam = cmd.getBytes(ChatField.Destination)).length > 0 )
				{
					sessionKey = SessionKey.fromBytes(destParam.value);
				}

				if ( (senderDestParam = cmd.getBytes(ParamId.SenderParticipantID)).length > 0 )
				{
					SessionKey participantID = SessionKey.fromBytes(senderDestParam.value);

					EventData eventData = new EventData();
					eventData.setLong(EventKeys.EP_CHAT_SENDER_PARTICIPANT_ID, participantID.getValue());
					eventData.setLong(EventKeys.EP_CHAT_RECEIVER_PARTICIPANT_ID, sessionKey.getValue());
					eventData.setInt(EventKeys.EP_CHAT_MESSAGE_TYPE, messageType.getValue());
					eventData.setString(EventKeys.EP_CHAT_MESSAGE, message);
					EventBus.getInstance().fireWithData(EventType.EVENT_MEETING_CHAT_MESSAGE_RECEIVED, eventData);
				}
				else
					Logging.error("SessionMeeting", "handleReceivedChatMessage: sender missing");
			}
			else
				Logging.error("SessionMeeting", "handleReceivedChatMessage: type missing");
		}
		else
			Logging.error("SessionMeeting", "handleReceivedChatMessage: message missing");
	}

	private void handleTelephoneConference(DecodedCommand cmd)
	{
		// Each part of the command is optional and fires its own event on its own. A phone table
		// that cannot be parsed returns early, though, so the custom text and display mode in the
		// same command are skipped.
		EventData ed;

		IntParam error;
		// The error codes are only logged; they never stop the other fields from being processed.
		if ( (error = cmd.getInt(TVCommandType.PhoneConferenceField.Error)).length > 0 )
		{
			if ( error.value == phoneTableErrorCode )
			{
				Logging.warning("SessionMeeting", "received phone table error");
			}
			else if ( error.value == phoneTableNoErrorCode )
			{
				Logging.warning("SessionMeeting", "received phone table session no error");
			}
		}

		StringParam sessionNumber;
		if ( (sessionNumber = cmd.getNullTerminatedString(PhoneConferenceField.SessionNumber)).length > 0 )
		{
			String session = sessionNumber.value;

			ed = new EventData();
			ed.setString(EventKeys.EP_CONFERENCE_LIST_SESSION_NUMBER, session);
			EventBus.getInstance().fireWithData(EventType.EVENT_MEETING_CONFERENCE_SESSION_ID_RECEIVED, ed);
		}

		BytesParam phoneTable;
		if ( (phoneTable = cmd.getBytes(PhoneConferenceField.PhoneListTable)).length > 0 )
		{
			List<String> country = new LinkedList<String>();
			List<String> countryCode = new LinkedList<String>();
			List<String> dnis = new LinkedList<String>();
			List<String> cost = new LinkedList<String>();
			List<Integer> feature = new LinkedList<Integer>();

			byte[] all = phoneTable.value;

			// Each record holds two 32-bit ints, which are skipped, then four strings, then a
			// 32-bit feature int, all little-endian. Each string is a 16-bit UTF-16LE character
			// count followed by twice that many bytes. Records are read until the position reaches
			// the end of the array.
			ByteBuffer buffer = ByteBuffer.wrap(all);
			buffer.order(ByteOrder.LITTLE_ENDIAN);

			try
			{
				while ( buffer.position() < all.length )
				{
					buffer.getInt();
					buffer.getInt();
					// The mask makes the count unsigned. For example, a stored short of -1 reads
					// as 65535 characters, which is 131070 bytes; if the table is shorter, get
					// throws BufferUnderflowException.
					byte[] data1 = new byte[(buffer.getShort() & 0xFFFF) * 2];
					buffer.get(data1);
					String c = new String(data1, "UTF-16LE");
					country.add(c);
					byte[] data2 = new byte[(buffer.getShort() & 0xFFFF) * 2];
					buffer.get(data2);
					String cCode = new String(data2, "UTF-16LE");
					countryCode.add(cCode);
					byte[] data3 = new byte[(buffer.getShort() & 0xFFFF) * 2];
					buffer.get(data3);
					String d = new String(data3, "UTF-16LE");
					dnis.add(d);
					byte[] data4 = new byte[(buffer.getShort() & 0xFFFF) * 2];
					buffer.get(data4);
					String cst = new String(data4, "UTF-16LE");
					cost.add(cst);
					feature.add(buffer.getInt());
				}

				// Only reached when every record parsed completely; if one record is truncated,
				// the whole list is dropped, including records that parsed earlier.
				ed = new EventData();
				ed.setListValue(EventKeys.EP_CONFERENCE_LIST_COUNTRY, country);
				ed.setListValue(EventKeys.EP_CONFERENCE_LIST_COUNTRY_CODE, countryCode);
				ed.setListValue(EventKeys.EP_CONFERENCE_LIST_DNIS, dnis);
				ed.setListValue(EventKeys.EP_CONFERENCE_LIST_COST, cost);
				ed.setListValue(EventKeys.EP_CONFERENCE_LIST_FEATURE, feature);
				EventBus.getInstance().fireWithData(EventType.EVENT_MEETING_CONFERENCE_LIST_RECEIVED, ed);
			}
			catch (UnsupportedEncodingException e)
			{
				Logging.error("SessionMeeting", "received_TelephoneConference: can't parse string");
				return;
			}
			catch (BufferUnderflowException e)
			{
				Logging.error("SessionMeeting", "received_TelephoneConference: phone table truncated");
				return;
			}
		}

		StringParam customText;
		if ( (customText = cmd.getNullTerminatedString(PhoneConferenceField.CustomText)).length > 0 )
		{
			String text = customText.value;

			ed = new EventData();
			ed.setString(EventKeys.EP_CONFERENCE_CUSTOM_TEXT, text);
			EventBus.getInstance().fireWithData(EventType.EVENT_MEETING_CONFERENCE_CUSTOM_TEXT_RECEIVED, ed);
		}

		IntParam displayMode;
		if ( (displayMode = cmd.getInt(PhoneConferenceField.DisplayMode)).length > 0 )
		{
			PhoneConferenceType type = PhoneConferenceType.fromValue(displayMode.value);

			ed = new EventData();
			ed.setEnumValue(EventKeys.EP_CONFERENCE_DISPLAY_MODE, type);
			EventBus.getInstance().fireWithData(EventType.EVENT_MEETING_CONFERENCE_DISPLAY_MODE_RECEIVED, ed);
		}
	}

	/**
	 * Clears the view, then checks every 100 ms, up to 20 times (about two seconds), whether it is
	 * still visible. An interrupt is logged and does not use up an attempt. The outcome is only
	 * logged, and callers carry on either way.
	 */
	private void waitForUiReset()
	{
		if ( clientView != null )
		{
			clientView.clear2();
			int count = 20;
			while ( clientView.isVisible() && count > 0 )
			{
				try
				{
					Thread.sleep(100);
					count--;
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
					Logging.error("SessionMeeting", "caught exception while wating for resource reset");
				}
			}

			if ( clientView.isVisible() )
				Logging.error("SessionMeeting", "UI resource not reset");
			else
				Logging.info("SessionMeeting", "UI resource reset");
		}
	}

	@Override
	public final void disconnect()
	{
		// Builds this client's TVCmdInfo: client ID, user name, version, OS value, capability
		// flags, participant identifier and DPI scale.
		ClientInfo info = ClientInfo.getInstance();
		BaseSession ses = SessionManager.getInstance().getSessionProperties();

		// send initial meeting handshake
		DecodedCommand cmd = new DecodedCommand(TVCommandType.TVCmdInfo, ClientSettings.SOURCE);

		cmd.setInt(SessionInfoField.DyngateID, info.getClientId());

		// The user name defaults to the device model and is replaced by the login name only when
		// the app component exists and reports the online state.
		String accountName = Build.MODEL;

		KeepAliveManager man = TVApplication.getInstance().getAppComponent();
		if ( man != null )
		{
			SessionState ss = man.getSessionState();
			if ( ss.getConnectionState() == SessionState.ConnectionState.online )
				accountName = ss.getLoginName();
		}

		cmd.setNullTerminatedString(SessionInfoField.UserName, accountName);
		cmd.setNullTerminatedString(SessionInfoField.Version, info.getVersionString());
		cmd.setInt(SessionInfoField.OperatingSystem, info.getWindowsVersion()); //android version

		// SendStatistics is left out entirely when there are no session properties.
		if ( ses != null )
			cmd.setBool(SessionInfoField.SendStatistics, ses.connected);

		cmd.setBool(SessionInfoField.Has_AccessControl, true);
		cmd.setBool(SessionInfoField.Has_AccessControl_2, true);
		cmd.setBool(SessionInfoField.Has_VPN, false);

		// Of the capability flags, only telephone conference and audio are advertised as true;
		// video, file sharing, update, drag-and-drop transfer, system info and multi-monitor
		// access are sent as false.
		cmd.setBool(SessionInfoField.CanTelephoneConference, true);
		cmd.setBool(SessionInfoField.CanAudio, true);
		cmd.setBool(SessionInfoField.CanVideo, false);
		cmd.setBool(SessionInfoField.CanFileShare, false);
		cmd.setBool(SessionInfoField.CanUpdate, false);
		cmd.setBool(SessionInfoField.CanDragDropFiletransfer, false);
		cmd.setBool(SessionInfoField.CanRemoteSysinfo, false);
		cmd.setBool(SessionInfoField.CanAccessMultiMonitors, false);

		cmd.setBytes(SessionInfoField.ParticipantIdentifier, SessionManager.sessionId.toBytes());
		Logging.info("SessionMeeting", "*** own ParticipantIdentifier: " + SessionManager.sessionId);

		//set scaling info
		ownInfo.putDpiScale(cmd);

		sendCommand(cmd, false);
	}

	private void handleEcho(DecodedCommand cmd)
	{
		// The reply echoes the partner's packet number; a command without one gets no reply.
		IntParam pktNr = cmd.getInt(PacketResultField.PacketNr);

		if ( pktNr.length > 0 )
		{
			DecodedCommand reply = new DecodedCommand(TVCommandType.TVCmdEcho, ClientSettings.SOURCE);
			reply.setInt(PacketResultField.PacketNr, pktNr.value);
			sendCommand(reply, false);
		}
	}

	private void handleDataCache(DecodedCommand cmd)
	{
		// Whatever version the partner reports, the reply always states cache version 0.
		IntParam ver = cmd.getInt(CacheField.Version);

		if ( ver.length > 0 )
		{
			Logging.info("SessionMeeting", "Caching: partners version is " + ver.value + ", own version is 0");

			DecodedCommand cmdReply = new DecodedCommand(TVCommandType.TVCmdDataCache, ClientSettings.SOURCE);
			cmdReply.setInt(CacheField.Version, 0);
			sendCommand(cmdReply, false);
		}
	}

	private void handleWindowsSessionInfo(DecodedCommand cmd)
	{
		// Only logs the optional event and CADDisabled values; no state changes.
		IntParam ip;

		String msg = "windows session info ";
		if ( (ip = cmd.getInt(SessionEventField.Event)).length > 0 )
			msg = "windows session info event=" + ip.value;

		if ( (ip = cmd.getInt(SessionEventField.CADDisabled)).length > 0 )
			msg += "cad=" + ip.value;

		Logging.info("SessionMeeting", msg);
	}

	/**
	 * Lets AccessControl parse the partner's settings, then sends the resulting settings back
	 * before any confirmation request. The answer to that request comes back as a
	 * TVCmdAskConfirmation, which handleAskConfirmation handles.
	 */
	private void handleAccessControl(DecodedCommand cmd)
	{
		// process parameters
		accessControl.handleAccessControl(cmd);
		updateAccessState();

		// A Confirm level for viewing the desktop makes the client ask the partner explicitly for
		// AllowPartnerViewDesktop.
		if ( accessControl.settings.allowPartnerViewDesktop == AccessControl.AccessLevel.Confirm )
		{
			DecodedCommand confirm = new DecodedCommand(TVCommandType.TVCmdAskConfirmation, ClientSettings.SOURCE);
			confirm.setInt(AccessQuery.WhatAccess, AccessControl.AccessFlag.AllowPartnerViewDesktop.getCode());
			sendCommand(confirm, false);

			accessControl.notifyPartnerViewChanged();
		}

		// one final check for the app for decided access control
		if ( accessControl.settings.remoteControlAccess == AccessControl.AccessLevel.DenyAll
				&& accessControl.settings.allowPartnerViewDesktop == AccessControl.AccessLevel.FullAccess )
		{
			TVApplication.showToastResource(AppResources.Strings.remoteControlPermanentlyDenied);
		}
	}

	private void handleConfirmRecording(DecodedCommand cmd)
	{
		// A missing ID becomes the empty string, and the event fires anyway; the UI can answer
		// through sendConfirmSessionRecording.
		String id = "";
		StringParam ip;

		if ( (ip = cmd.getNullTerminatedString(RemoteDesktopReply.RemoteDesktopID)).length > 0 )
		{
			id = ip.value;
		}
		else
			Logging.info("SessionMeeting", "received_ConfirmSessionRecording: no remoteDesktopID received");

		EventData ev = new EventData();
		ev.setString(EventKeys.EP_MEETING_CONFIRMRECORD_REMOTEDESKTOPID, id);
		EventBus.getInstance().fireWithData(EventType.EVENT_MEETING_CONFIRM_SESSION_RECORDING_RECEIVED, ev);
	}

	private void updateAccessState()
	{
		// Sends the complete current settings every time, not only the fields that changed.
		DecodedCommand update = accessControl.buildAccessControlCommand(accessControl.settings);
		sendCommand(update, false);
	}

	//send command to client
	public void sendConfirmSessionRecording(String remoteDesktopId, boolean confirmation)
	{
		// The answer carries the same remote desktop ID that the request event delivered.
		DecodedCommand reply = new DecodedCommand(TVCommandType.TVCmdConfirmSessionRecording);
		reply.setNullTerminatedString(RemoteDesktopReply.RemoteDesktopID, remoteDesktopId);
		reply.setBool(RemoteDesktopReply.Answer, confirmation);
		sendCommand(reply, false);
	}

	private void handleAskConfirmation(DecodedCommand cmd)
	{
		// WhatAccess is read without a length check, while the answer is required; without an
		// answer the command is ignored and pendingAccessConfirm stays as it is.
		AccessFlag af = AccessFlag.fromCode(cmd.getInt(AccessQuery.WhatAccess).value);

		BoolParam permit = cmd.getBool(AccessQuery.Answer);
		if ( permit.length > 0 )
		{
			boolean permitted = permit.value;

			Logging.info("SessionMeeting", "received TVCmdAskConfirmation " + af + " allowed=" + permit.value);

			// Only three flags are handled: viewing the desktop, remote control and
			// ControlRemoteTV. Any other flag skips the switch but still clears
			// pendingAccessConfirm.
			switch ( af )
			{
				case AllowPartnerViewDesktop:
					if ( permitted )
					{
						// Granting the view resends the settings; if remote control is still
						// DenyAll, the user is also told it stays denied.
						accessControl.grantFullAccess();
						updateAccessState();

						if ( accessControl.settings.remoteControlAccess == AccessControl.AccessLevel.DenyAll )
							TVApplication.showToastResource(AppResources.Strings.remoteControlPermanentlyDenied);
					}
					else
					{
						TVApplication.showToastResource(AppResources.Strings.viewScreenWasDenied);
						Logging.warning("SessionMeeting", "view desktop denied by partner!");
						// Passes ViewScreenDenied to the attached view through
						// onEvent(ResultCode).
						onEvent(ResultCode.ViewScreenDenied);
					}
					break;
				case RemoteControlAccess:
					if ( permitted )
					{
						// An approved request switches the control type to Custom before raising
						// this one level, then resends the settings.
						accessControl.settings.controlType = ControlType.ControlType_Custom;
						accessControl.settings.remoteControlAccess = AccessLevel.FullAccess;
						updateAccessState();

						TVApplication.showToastResource(AppResources.Strings.remoteControlWasAllowed);
					}
					else
					{
						TVApplication.showToastResource(AppResources.Strings.remoteControlWasDenied);
						Logging.warning("SessionMeeting", "remote control access denied by partner!");
					}
					break;
				case ControlRemoteTV:
					if ( permitted )
					{
						accessControl.settings.controlType = ControlType.ControlType_Custom;
						accessControl.settings.controlRemoteTV = AccessLevel.FullAccess;

						TVApplication.showToastResource(AppResources.Strings.remoteControlTVAllowed);
						updateAccessState();
					}
					else
					{
						TVApplication.showToastResource(AppResources.Strings.remoteControlTVDenied);
						Logging.warning("SessionMeeting", "RemoteDesk control denied by partner!");
					}
					break;
				default:
			}

			pendingAccessConfirm = false;
		}
	}

	private void handleClientInputDisable(DecodedCommand cmd)
	{
		// The value is inverted: a disable of true turns remote control off. Without the field
		// nothing changes.
		BoolParam disable = cmd.getBool(ClientInputField.ClientInput_Disable);

		if ( disable.length > 0 )
			getRemoteControl().setRemoteControlActive(!disable.value);
	}

	private void handleReconnect(DecodedCommand cmd)
	{
		// Missing fields are logged and replaced by the empty string and 0, and the reconnect is
		// still requested with those values.
		String routerIP = "";
		StringParam ip;
		if ( (ip = cmd.getNullTerminatedString(ReconnectField.TVCmdReconnectToMeeting_RouterIP)).length > 0 )
			routerIP = ip.value;
		else
			Logging.error("SessionMeeting", "received_ReconnectToMeeting: router IP missing");

		int sessionID = 0;
		IntParam ssid;
		if ( (ssid = cmd.getInt(ReconnectField.TVCmdReconnectToMeeting_SessionID)).length > 0 )
			sessionID = ssid.value;
		else
			Logging.error("SessionMeeting", "received_ReconnectToMeeting: session id missing");

		if ( commandHandler != null )
			commandHandler.reconnectToMeeting(routerIP, sessionID);
		else
			Logging.error("SessionMeeting", "received_ReconnectToMeeting: command handler is null");
	}

	//ui hooks
	@Override
	public final MouseController getMouseController()
	{
		// Returns null after reset.
		return viewport;
	}

	public final DisplayState getDisplayState()
	{
		return displayState;
	}

	@Override
	public final boolean isConnected()
	{
		// Always reports true, whatever the state of the session.
		return true;
	}

	/**
	 * Show Warning message to the user when user's texture size doesnot support the server's texture size
	 */
	public void showMaxTextureSizeWarning()
	{
		// A new dialog is built only when none exists or the last one is hidden, so repeated
		// DisplayParams do not stack warnings.
		if ( maxTextureDialog == null || !maxTextureDialog.isShowing() )
		{
			MessageBus dlg = DialogManager.getMessageBus();
			maxTextureDialog = dlg.createDialog();
			maxTextureDialog.setCancelable(true);
			maxTextureDialog.setTitle(AppResources.Strings.warningMessage_MaxTextureSizeRemoteControlTitle);
			maxTextureDialog.setMessage(AppResources.Strings.warningMessage_MaxTextureSizeMeetingMessage);
			maxTextureDialog.setNeutralButton(AppResources.Strings.ok);
			// the neutral button handler is looked up by the field name
			dlg.addDialogEvent(this, new DialogEvent("maxTextureSizeWarningNeutral", maxTextureDialog.getDialogId(),
					DialogEvent.DialogEventType.Neutral));
			maxTextureDialog.show();
		}
		else
			Logging.info("SessionMeeting", "showMaxTextureSizeWarning called but not showed");
	}

	public void setReinitPending(boolean value)
	{
		// Also overwritten on every DisplayParams, so a value set here holds only until the next
		// one arrives.
		reinitPending = value;
	}

	public boolean isReinitPending()
	{
		return reinitPending;
	}

	/**
	 * This field's name must match the string given to the DialogEvent in
	 * showMaxTextureSizeWarning.
	 */
	public DialogListener maxTextureSizeWarningNeutral = new TextureWarningListener(this);
}
