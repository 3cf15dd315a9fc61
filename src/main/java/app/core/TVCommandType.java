/*
 * Maps each command of a binary protocol to a one-byte code and back, and groups the byte ids of
 * the parameters each kind of command carries as nested enums. A static table is built once when
 * the class loads, and fromCode uses it to turn an incoming code into its constant. getCode gives
 * the byte to write out. Each parameter enum implements Command3.ParamKey, so code that takes a
 * Command3.ParamKey reads the id through getId. A few nested enums, such as DisplayState,
 * WtsSessionEvent and BoolState, instead map plain int values to constants, each with its own
 * fallback for unrecognised input.
 */
package app.core;

/**
 * Codes run from 0 to 81 with 69 unassigned. Every code is below 128, so the byte cast in the
 * constructor keeps the value unchanged and getCode never returns a negative byte.
 */
public enum TVCommandType {
	/**
	 * fromCode returns this constant for any unsigned code above 82, so out-of-range input gives
	 * code 0 rather than an exception.
	 */
	TVCmdEmpty(0),
	TVCmdDisplayParams(1),
	TVCmdUpdate(2),
	TVCmdUpdateReceived(3),
	TVCmdMouse(4),
	TVCmdAuthenticate(5),
	TVCmdChat(6),
	TVCmdInfo(7),
	TVCmdKey(8),
	TVCmdDirectionChange(9),
	TVCmdSelectMonitor(10),
	TVCmdClipboard(11),
	TVCmdCursor(12),
	TVCmdConnectionMode(13),
	TVCmdSingleWindow(14),
	TVCmdShowMarker(15),
	TVCmdCtrlAltDel(16),
	TVCmdServerInput(17),
	TVCmdRefresh(18),
	TVCmdClientInputDisable(19),
	TVCmdUAC(20),
	TVCmdEcho(21),
	TVCmdAskConfirmation(22),
	TVCmdSendAccessControl(23),
	TVCmdVpn(24),
	TVCmdKeyframe(25),
	TVCmdKeyDParams(26),
	TVCmdNOP(27),
	TVCmdRemoteReboot(28),
	TVCmdRemoteLogoff(29),
	TVCmdRemoteSafeReboot(30),
	TVCmdNoUserLoggedIn(31),
	TVCmdNoShutdownPrivilege(32),
	TVCmdCannotGrabDesktop(33),
	TVCmdCanGrabDesktop(34),
	TVCmdRemoteUpdate(35),
	TVCmdDataCache(36),
	TVCmdRemoteInfoRequest(37),
	TVCmdShortRemoteInfoRequest(38),
	TVCmdShortRemoteInfoRequestCancel(39),
	TVCmdChangeScreenResolution(40),
	TVCmdMMInit(41),
	TVCmdMMQuit(42),
	TVCmdMMAudData(43),
	TVCmdMMVidData(44),
	TVCmdMMVideoFrameAck(45),
	TVCmdMMPing(46),
	TVCmdShowMessage(47),
	TVCmdTelephoneConference(48),
	TVCmdInfoBeforeAuthentication(49),
	TVCmdMMAdjust(50),
	TVCmd_Permission(51),
	TVCmdTransparentServerControl(52),
	TVCmdNegotiateVersion(53),
	TVCmdMMNoiseGateEnable(54),
	TVCmdWindowsSessionInfo(55),
	TVCmdSessionChanged(56),
	TVCmdLockWorkstation(57),
	TVCmdRestoreSession(58),
	TVCmdReconnectToMeeting(59),
	TVCmdWhiteboard(60),
	TVCmdDataTransceiverInit(61),
	TVCmdDataTransceiverInfos(62),
	TVCmdFileChunks(63),
	TVCmdDisplay(64),
	TVCmdNewParticipantUpAndRunning(65),
	TVCmdRemoteDragDrop(66),
	TVCmdNewMonitorStream(67),
	TVCmdSemanticDesktopInfo(68),
	/**
	 * Code 69 is skipped between these two constants, so its slot in valuesByCode stays null and
	 * fromCode with 69 returns null rather than TVCmdEmpty.
	 */
	TVCmdPrint(70),
	TVCmdTouch(71),
	TVCmdControlMode(72),
	TVCmdRemoteAudioData(73),
	TVCmdInitRemoteAudio(74),
	TVCmdCombinedCommands(75),
	TVCmdBlackWhitelistCheckRemote(76),
	TVCmdKeyVideoActive(77),
	TVCmdUIControlEvent(78),
	TVCmdSessionRecordingForceReinit(79),
	TVCmdAutoLockWorkstation(80),
	TVCmdConfirmSessionRecording(81);

	/**
	 * The one-byte wire value of this constant, set once in the constructor.
	 */
	private final byte code;
	// indexed by wire code; codes without a command stay null
	private static final TVCommandType[] valuesByCode;

	static {
		// The length 83 must stay above the largest code, 81 here; a constant with code 83 or more
		// would throw during class initialisation and leave the whole enum unusable. Index 82 has
		// no constant, so it also stays null.
		valuesByCode = new TVCommandType[83];
		for (TVCommandType cmd : values()) {
			// If two constants ever share a code, the one declared later overwrites the earlier
			// one here without any error.
			valuesByCode[cmd.getCode()] = cmd;
		}
	}

	/**
	 * Runs once per constant, in declaration order, before the static block, so every code is set
	 * by the time valuesByCode is filled.
	 */
	TVCommandType(int c) {
		this.code = (byte) c;
	}

	public final byte getCode() {
		return this.code;
	}

	public static TVCommandType fromCode(byte code) {
		// Masking with 0xff reads the byte as unsigned. For example, a received byte of -56
		// becomes 200 and takes the TVCmdEmpty branch instead of producing a negative array index.
		int index = code & 0xff;
		// 82 is the last index of valuesByCode, so together with the mask this bound keeps the
		// lookup in range for all 256 byte values.
		if (index > 82) {
			return TVCmdEmpty;
		}
		// The unassigned slots inside the range, 69 and 82, yield null here, so callers must
		// handle null as well as TVCmdEmpty.
		return valuesByCode[index];
	}

	/**
	 * Each nested enum below lists the byte ids of one group of parameters. getId returns the
	 * constructor argument, not the ordinal, so ids may start at 0 or 1 and may skip numbers.
	 */
	public enum RemoteDesktopReply implements Command3.ParamKey {
		RemoteDesktopID(0),
		Answer(1);

		private final byte code;

		RemoteDesktopReply(int c) {
			this.code = (byte) c;
		}

		@Override
		public final byte getId() {
			return this.code;
		}
	}

	public enum LockFlag implements Command3.ParamKey {
		Value(0),
		CanLock(1);

		private final byte code;

		LockFlag(int c) {
			this.code = (byte) c;
		}

		@Override
		public final byte getId() {
			return this.code;
		}
	}

	public enum CommandVectorType implements Command3.ParamKey {
		BCommandVector(1);

		private final byte code;

		CommandVectorType(int c) {
			this.code = (byte) c;
		}

		@Override
		public final byte getId() {
			return this.code;
		}
	}

	public enum AudioCodecParam implements Command3.ParamKey {
		Codec(1),
		FrameSize(2),
		Channels(3),
		SampleRate(4),
		FramesPerPacket(5);

		private final byte code;

		AudioCodecParam(int c) {
			this.code = (byte) c;
		}

		@Override
		public final byte getId() {
			return this.code;
		}
	}

	public enum CaptureDataField implements Command3.ParamKey {
		Number(1),
		Data(2),
		CaptureTime(3);

		private final byte code;

		CaptureDataField(int c) {
			this.code = (byte) c;
		}

		@Override
		public final byte getId() {
			return this.code;
		}
	}

	public enum MouseEventField implements Command3.ParamKey {
		ID(0),
		X(1),
		Y(2),
		Phase(3),
		Flags(4),
		Delay(5);

		private final byte code;

		MouseEventField(int c) {
			this.code = (byte) c;
		}

		@Override
		public final byte getId() {
			return this.code;
		}
	}

	public enum DisplayStateField implements Command3.ParamKey {
		TVCmdDisplay_State(1);

		private final byte code;

		DisplayStateField(int c) {
			this.code = (byte) c;
		}

		@Override
		public final byte getId() {
			return this.code;
		}

		public enum DisplayState implements ListenerHolder.Listener {
			State_Stop(0),
			State_Pause(1),
			State_Run(2);

			private final byte code;

			DisplayState(int c) {
				this.code = (byte) c;
			}

			/**
			 * All three constants have codes equal to their ordinals, so indexing by ordinal gives
			 * the same result as matching the code field: fromCode(2) is State_Run and fromCode(7)
			 * is State_Stop. A constant added with a code that differs from its ordinal would no
			 * longer match.
			 */
			public static DisplayState fromCode(int code) {
				final DisplayState[] vals = values();
				// This indexes by ordinal, not by the code field. Negative codes and codes of 3 or
				// more fall back to State_Stop.
				return code >= 0 && code < vals.length ? vals[code] : State_Stop;
			}
		}
	}

	public enum ReconnectField implements Command3.ParamKey {
		TVCmdReconnectToMeeting_SessionID(1),
		TVCmdReconnectToMeeting_RouterIP(2),
		TVCmdReconnectToMeeting_SessionKey(3),
		TVCmdReconnectToMeeting_LocalTVSession(4);

		private final byte code;

		ReconnectField(int c) {
			this.code = (byte) c;
		}

		@Override
		public final byte getId() {
			return this.code;
		}
	}

	public enum AccessQuery implements Command3.ParamKey {
		WhatAccess(1),
		Answer(2);

		private final byte code;

		AccessQuery(int c) {
			this.code = (byte) c;
		}

		@Override
		public final byte getId() {
			return this.code;
		}
	}

	public enum AccessControlField implements Command3.ParamKey {
		AccessControlType(0),
		FileTransferAccess(1),
		RemoteControlAccess(2),
		DisableRemoteInput(3),
		ChangeDirAllowed(4),
		ControlRemoteTV(5),
		AllowVPN(6),
		AllowPartnerViewDesktop(7),
		ShareMyFiles(8),
		ShareFilesWithMe(9);

		private final byte code;

		AccessControlField(int c) {
			this.code = (byte) c;
		}

		@Override
		public final byte getId() {
			return this.code;
		}
	}

	public enum SessionEventField implements Command3.ParamKey {
		Event(1),
		CADDisabled(2);

		private final byte code;

		SessionEventField(int c) {
			this.code = (byte) c;
		}

		@Override
		public final byte getId() {
			return this.code;
		}

		/**
		 * Codes are plain ints from 0 to 9 in declaration order, and INVALID at 0 doubles as the
		 * fallback for any other value.
		 */
		public enum WtsSessionEvent {
			INVALID(0),
			CONSOLE_CONNECT(1),
			CONSOLE_DISCONNECT(2),
			WTS_REMOTE_CONNECT(3),
			WTS_REMOTE_DISCONNECT(4),
			WTS_SESSION_LOGON(5),
			WTS_SESSION_LOGOFF(6),
			WTS_SESSION_LOCK(7),
			WTS_SESSION_UNLOCK(8),
			WTS_SESSION_REMOTE_CONTROL(9);

			private final int code;

			WtsSessionEvent(int c) {
				this.code = c;
			}

			public final int getCode() {
				return this.code;
			}

			public static final WtsSessionEvent fromCode(int code) {
				// This is a linear scan over values(), which returns a fresh array on each call.
				// For example, fromCode(7) gives WTS_SESSION_LOCK and fromCode(42) gives INVALID.
				for (WtsSessionEvent val : values()) {
					if (val.getCode() == code) {
						return val;
					}
				}
				return INVALID;
			}
		}
	}

	public enum InputStateField implements Command3.ParamKey {
		InputState(0);

		private final byte code;

		InputStateField(int c) {
			this.code = (byte) c;
		}

		@Override
		public final byte getId() {
			return this.code;
		}
	}

	public enum ClientInputField implements Command3.ParamKey {
		ClientInput_Disable(0);

		private final byte code;

		ClientInputField(int c) {
			this.code = (byte) c;
		}

		@Override
		public final byte getId() {
			return this.code;
		}
	}

	public enum MMDataField implements Command3.ParamKey {
		TVCmdMMData_data(1);

		private final byte code;

		MMDataField(int c) {
			this.code = (byte) c;
		}

		@Override
		public final byte getId() {
			return this.code;
		}
	}

	public enum MMQuitField implements Command3.ParamKey {
		TVCmdMMQuit_type(1);

		private final byte code;

		MMQuitField(int c) {
			this.code = (byte) c;
		}

		@Override
		public final byte getId() {
			return this.code;
		}
	}

	public enum MMChangeCodecField implements Command3.ParamKey {
		/**
		 * Ids are grouped by tens: 1 for the type, 10 to 12 for the wav fields, 20 to 26 for the
		 * spx fields and 30 to 31 for the img fields. The numbers between groups are unassigned.
		 */
		TVCmdMMChangeCodec_type(1),
		TVCmdMMChangeCodec_wav_bps(10),
		TVCmdMMChangeCodec_wav_chan(11),
		TVCmdMMChangeCodec_wav_sps(12),
		TVCmdMMChangeCodec_spx_vbr(20),
		TVCmdMMChangeCodec_spx_bitrate(21),
		TVCmdMMChangeCodec_spx_cmplx(22),
		TVCmdMMChangeCodec_spx_qual(23),
		TVCmdMMChangeCodec_spx_vad(24),
		TVCmdMMChangeCodec_spx_dtx(25),
		TVCmdMMChangeCodec_spx_fpp(26),
		TVCmdMMChangeCodec_img_width(30),
		TVCmdMMChangeCodec_img_height(31);

		private final byte code;

		MMChangeCodecField(int c) {
			this.code = (byte) c;
		}

		@Override
		public final byte getId() {
			return this.code;
		}
	}

	public enum MonitorSetting implements Command3.ParamKey {
		Width(1),
		Heigth(2),
		BPP(3),
		Frequency(4),
		Monitor(5);

		private final byte code;

		MonitorSetting(int c) {
			this.code = (byte) c;
		}

		@Override
		public final byte getId() {
			return this.code;
		}
	}

	public enum MessageField implements Command3.ParamKey {
		MessageNumber(1),
		MessageText(2);

		private final byte code;

		MessageField(int c) {
			this.code = (byte) c;
		}

		@Override
		public final byte getId() {
			return this.code;
		}
	}

	public enum WhiteboardField implements Command3.ParamKey {
		/**
		 * This id equals the code of the TVCmdWhiteboard command. The other whiteboard ids run
		 * from 1 to 12, so 60 does not collide with them within this enum.
		 */
		TVCmdWhiteboard(60),
		Version(1),
		Tool(2),
		PosVectorX(3),
		PosVectorY(4),
		DrawState(5),
		Font(6),
		FontSize(7),
		Thickness(8),
		Color1(9),
		Color2(10),
		Flag(11),
		Text(12);

		private final byte code;

		WhiteboardField(int c) {
			this.code = (byte) c;
		}

		/**
		 * Unlike the other getId methods this one is not final, though an enum whose constants
		 * have no bodies cannot be subclassed anyway.
		 */
		@Override
		public byte getId() {
			return this.code;
		}
	}

	public enum KeyFlag implements Command3.ParamKey {
		/**
		 * Ids skip 3 and 6, so ordinal and id differ from Extended onward. For example,
		 * ResetKeyboard has ordinal 4 but id 5, so its id must be read through getId, never
		 * ordinal().
		 */
		Virtual(0),
		Unicode(1),
		Released(2),
		Extended(4),
		ResetKeyboard(5),
		NumlockActive(7);

		private final byte code;

		KeyFlag(int c) {
			this.code = (byte) c;
		}

		@Override
		public final byte getId() {
			return this.code;
		}
	}

	public enum MouseField implements Command3.ParamKey {
		Buttons(0),
		X(1),
		Y(2),
		Wheel(3);

		private final byte code;

		MouseField(int c) {
			this.code = (byte) c;
		}

		@Override
		public final byte getId() {
			return this.code;
		}
	}

	public enum CursorShapeField implements Command3.ParamKey {
		Color(0),
		ColorInfo(1),
		Mask(2),
		MaskInfo(3),
		XHotSpot(4),
		YHotSpot(5),
		X(6),
		Y(7),
		Grabbing(8);

		private final byte code;

		CursorShapeField(int c) {
			this.code = (byte) c;
		}

		@Override
		public final byte getId() {
			return this.code;
		}
	}

	public enum MarkerField implements Command3.ParamKey {
		MarkerX(0),
		MarkerY(1);

		private final byte code;

		MarkerField(int c) {
			this.code = (byte) c;
		}

		@Override
		public final byte getId() {
			return this.code;
		}
	}

	public enum NumberField implements Command3.ParamKey {
		Number(0);

		private final byte code;

		NumberField(int c) {
			this.code = (byte) c;
		}

		@Override
		public final byte getId() {
			return this.code;
		}
	}

	/**
	 * Ids 2 to 4 and 7 are unassigned, so Data sits at ordinal 2 but carries id 5, and every later
	 * constant's id also differs from its ordinal.
	 */
	public enum ScreenUpdateField implements Command3.ParamKey {
		Encoding(0),
		Rect(1),
		Data(5),
		Number(6),
		OldLeft(8),
		OldTop(9),
		UsedColors(10),
		ColorsPal(11),
		SameMarker(12),
		Line(13),
		DataCached(14),
		RequestRedrawLocalMonitor(15);

		private final byte code;

		ScreenUpdateField(int c) {
			this.code = (byte) c;
		}

		@Override
		public final byte getId() {
			return this.code;
		}
	}

	public enum DisplayInfoField implements Command3.ParamKey {
		Width(0),
		Height(1),
		Bpp(2),
		Monitors(3),
		IsSingleWindow(4),
		MaxBPP(5),
		Quality(6),
		CurrentMonitor(7),
		Palette(8),
		VDesktopOffsetX(9),
		VDesktopOffsetY(10),
		DisplayNames(11),
		TileSize(12),
		TileFeatures(13),
		VideoStreamID(14),
		/**
		 * Ids jump from 14 to 24 here, and the same value 24 also appears as
		 * SessionInfoField.DevModes.
		 */
		DevModes(24),
		OriginalResolutionX(25),
		OriginalResolutionY(26),
		DPIFactor(27);

		private final byte code;

		DisplayInfoField(int c) {
			this.code = (byte) c;
		}

		@Override
		public final byte getId() {
			return this.code;
		}
	}

	public enum PacketResultField implements Command3.ParamKey {
		PacketNr(1),
		Result(2);

		private final byte code;

		PacketResultField(int c) {
			this.code = (byte) c;
		}

		@Override
		public final byte getId() {
			return this.code;
		}
	}

	public enum CacheField implements Command3.ParamKey {
		Version(1),
		MinDataSize(2),
		RemoveEntries(3),
		StoreWindow(4),
		RestoreWindow(5),
		WindowHandle(6),
		Rectangle(7),
		StoreScrolledLines(8),
		RestoreScrolledLines(9),
		ClearCache(10),
		CacheType(11),
		ExistingLines(12),
		AdjustCleanupSize(13);

		private final byte code;

		CacheField(int c) {
			this.code = (byte) c;
		}

		@Override
		public final byte getId() {
			return this.code;
		}
	}

	public enum SessionInfoField implements Command3.ParamKey {
		/**
		 * Id 1 is unassigned, so BPP at ordinal 1 carries id 2. From there the ids run without
		 * gaps up to 79.
		 */
		DyngateID(0),
		BPP(2),
		Remove_Wallpaper(3),
		Quality(4),
		UserName(5),
		ServerCursor(6),
		CanDisableInput(7),
		CanCtrlAltDel(8),
		InputDisabled(9),
		QualityMode(10),
		UseHooks(11),
		UseAeroGlass(12),
		Version(13),
		Has_VPN(14),
		Has_AccessControl(15),
		Remote_Reboot(16),
		Remote_Reboot_Safemode(17),
		Remote_Logoff(18),
		OperatingSystem(19),
		Has_AccessControl_2(20),
		CanUpdate(21),
		CanDragDropFiletransfer(22),
		CanRemoteSysinfo(23),
		DevModes(24),
		CanChangeScreenResolution(25),
		AccountID(26),
		AccountName(27),
		AccountAlias(28),
		CanTelephoneConference(29),
		CanAudio(30),
		CanVideo(31),
		AudioCodecs(32),
		VideoCodecs(33),
		SendStatistics(34),
		DisableSessionRecord(35),
		CanRemoveWallpaper(36),
		CanSingleWindow(37),
		GUID(38),
		ControlID(39),
		CanDisableInput_2(40),
		UserLoggedIn(41),
		ScreenLocked(42),
		DisableCAD(43),
		CanLockWorkstation(44),
		ServerDyngateID(45),
		MultiUserEnabled(46),
		CanFileShare(47),
		ParticipantIdentifier(48),
		DisableGuiAnimations(49),
		CanAccessMultiMonitors(50),
		ConnectionSettingsQuality(51),
		ConnectionSettingsResolution(52),
		ConnectionSettingsMonitor(53),
		ConnectionSettingsRemoteInput(54),
		ConnectionSettingsResolutionX(55),
		ConnectionSettingsResolutionY(56),
		CanConnectionSettingsRemoteInput(57),
		CanRemoteDragDrop(58),
		DisableFontSmoothing(59),
		Available_ControlModes(60),
		PrintMinVersion(61),
		PrintMaxVersion(62),
		TileFeatures(63),
		CanRCWithMultipleSupporters(64),
		AutoLock(65),
		UsedUIControlEvents(66),
		UseVideoCodec(67),
		CanRemoteAudio(68),
		TrapMouseInCorners(69),
		HasNoMouse(70),
		ClipboardVersion(71),
		NewestVersion(72),
		CanWhiteboardRC(73),
		DataTransceiverVersion(74),
		ServerResolutionX(75),
		ServerResolutionY(76),
		ClientResolutionX(77),
		ClientResolutionY(78),
		DPIScale(79);

		private final byte code;

		SessionInfoField(int c) {
			this.code = (byte) c;
		}

		@Override
		public final byte getId() {
			return this.code;
		}

		/**
		 * Here 0 means Yes and 1 means No, whereas in BoolState 0 is UNKNOWN and 1 is TRUE, so an
		 * int meant for one of these enums cannot be decoded with the other. This enum has no
		 * fromCode, so converting an int to a constant is left to the caller.
		 */
		public enum YesNoUnknown {
			Yes(0),
			No(1),
			Unknown(2);

			private final int code;

			YesNoUnknown(int c) {
				this.code = c;
			}

			public final int getCode() {
				return this.code;
			}
		}

		public enum BoolState {
			UNKNOWN(0),
			TRUE(1),
			FALSE(2);

			private final int code;

			BoolState(int c) {
				this.code = c;
			}

			public final int getCode() {
				return this.code;
			}

			/**
			 * Scans the three constants for a matching code. Any other value, such as 5 or -1,
			 * yields UNKNOWN, the same constant as code 0, so a result of UNKNOWN does not show
			 * whether the input was an explicit 0 or unrecognised.
			 */
			public static final BoolState fromCode(int code) {
				for (BoolState val : values()) {
					if (val.getCode() == code) {
						return val;
					}
				}
				return UNKNOWN;
			}
		}
	}

	public enum ModeField implements Command3.ParamKey {
		Mode(0),
		Incoming(1);

		private final byte code;

		ModeField(int c) {
			this.code = (byte) c;
		}

		@Override
		public final byte getId() {
			return this.code;
		}
	}

	public enum TextField implements Command3.ParamKey {
		Text(0);

		private final byte code;

		TextField(int c) {
			this.code = (byte) c;
		}

		@Override
		public final byte getId() {
			return this.code;
		}
	}

	public enum MonitorNumberField implements Command3.ParamKey {
		MonitorNumber(0);

		private final byte code;

		MonitorNumberField(int c) {
			this.code = (byte) c;
		}

		@Override
		public final byte getId() {
			return this.code;
		}
	}

	public enum ChatField implements Command3.ParamKey {
		Message(0),
		MessageType(1),
		Sender(2),
		Destination(3),
		Color(4),
		Version(5);

		private final byte code;

		ChatField(int c) {
			this.code = (byte) c;
		}

		@Override
		public final byte getId() {
			return this.code;
		}
	}

	/**
	 * Ids run from 0 to 24 without gaps in declaration order, so for this enum each id equals the
	 * constant's ordinal.
	 */
	public enum AuthField implements Command3.ParamKey {
		Challenge(0),
		Response(1),
		Authenticated(2),
		Retries(3),
		IncomingDenied(4),
		BlockDuration(5),
		WinLogin(6),
		WinDomain(7),
		WinPassword(8),
		Restarting(9),
		WinLoginAllowed(10),
		VistaLimitedQS(11),
		LimitAccess(12),
		ControlPassword(13),
		RetryReason(14),
		Restarting_Failed(15),
		MaxRetry(16),
		WaitForOnlineNotification(17),
		LoginTokenResponse(18),
		SRP_ClientData(19),
		SRP_ServerChallenge(20),
		SRP_Salt(21),
		SRP_ClientSecret(22),
		StartSRPAuth(23),
		StartSRPAuth_Identifier(24);

		private final byte code;

		AuthField(int c) {
			this.code = (byte) c;
		}

		@Override
		public final byte getId() {
			return this.code;
		}
	}

	public enum PhoneConferenceField implements Command3.ParamKey {
		SessionNumber(1),
		SessionNumberRequested(2),
		PhoneListTable(3),
		PhoneListRequested(4),
		Error(5),
		Action(6),
		ShowWidget(7),
		CustomText(8),
		DisplayMode(9),
		RequestMode(10);

		private final byte code;

		PhoneConferenceField(int c) {
			this.code = (byte) c;
		}

		@Override
		public final byte getId() {
			return this.code;
		}
	}

	/**
	 * Ids run from 1 to 9 without gaps, each one greater than the constant's ordinal.
	 */
	public enum MMAdjustField implements Command3.ParamKey {
		TVCmdMMAdjustVideoAllowed(1),
		TVCmdMMAdjustVideoActive(2),
		TVCmdMMAdjustLimitResolutionX(3),
		TVCmdMMAdjustLimitResolutionY(4),
		TVCmdMMAdjustDisplayedResolutionX(5),
		TVCmdMMAdjustDisplayedResolutionY(6),
		TVCmdMMAdjustLimitFramerate(7),
		TVCmdMMAdjustForceKeyframe(8),
		TVCmdMMAdjustAudioActive(9);

		private final byte code;

		MMAdjustField(int c) {
			this.code = (byte) c;
		}

		@Override
		public final byte getId() {
			return this.code;
		}
	}

	/**
	 * Ids run from 1 to 18 without gaps, each one greater than the ordinal. A constant added
	 * anywhere but the end would need explicit renumbering to keep that pattern.
	 */
	public enum ConnectionInfoField implements Command3.ParamKey {
		Version(1),
		ConnType(2),
		Lang(3),
		BuddyName(4),
		PresentationName(5),
		PresentationLocked(6),
		PartnerDynGateID(7),
		AC_AllowPresentations(8),
		CanMeetingCommands(9),
		BuddyAccountID(10),
		MeetingCompatibilityFlags(11),
		LicenseFeatures(12),
		CanVideoChatMode(13),
		ServerConnType(14),
		OSType(15),
		OSVersion(16),
		PreferredConnectionMode(17),
		DisplayName(18);

		private final byte code;

		ConnectionInfoField(int c) {
			this.code = (byte) c;
		}

		@Override
		public final byte getId() {
			return this.code;
		}
	}
}
