/*
 * Keeps one process-wide audio controller that owns a native audio interface, drives VOIP
 * playback, microphone recording and a separate remote-sound player, and exchanges multimedia
 * commands with other session participants. Incoming commands (init, quit, data, adjust, noise
 * gate, remote init and data) create or remove native sources in a map keyed by session id, where
 * key 1 holds the mixer that every VOIP sender is added to and key 2 holds the remote-sound
 * source. Playback and recording each keep a requested external state and an internal state
 * mirroring what the native layer last accepted; pausing changes only the internal side, so the
 * update methods can restore the requested state later. Remote-audio stream registrations, the
 * mute flag from the system volume observer and a user preference together decide whether the
 * remote audio stream is subscribed. getInstance must run before any handler, and shutdown
 * releases the native layer and unregisters every listener the constructor added.
 */
package app.core;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;
import com.ixnevan.teamviewerlib.audio.NativeAudioInterface;

import java.util.HashMap;
import java.util.Map;

public class AudioManager2
{
	//------------------------------------------------------------------------
	// Enums
	//------------------------------------------------------------------------
	public enum AudioState
	{
		UNKNOWN,
		INITIALIZED,
		SHUTDOWN,
		ERROR
	}

	/**
	 * Internal states follow the native recorder and player: they change only after a native call
	 * returns, and applyRecording or applyPlayback set them to ERROR on a failed call.
	 */
	public enum InternalRecordState
	{
		UNKNOWN,
		ERROR,
		PAUSED,
		RECORDING,
	}

	/**
	 * External states hold what callers requested through recordAudio and playAudio; pauseAudio
	 * and updateSendAudioState leave them untouched, so the update methods can compare them with
	 * the internal states and reapply them.
	 */
	public enum ExternalRecordState
	{
		UNKNOWN,
		ERROR,
		PAUSED,
		RECORDING,
	}

	public enum ExternalPlaybackState
	{
		UNKNOWN,
		ERROR,
		PAUSED,
		PLAYING
	}

	public enum InternalPlaybackState
	{
		UNKNOWN,
		ERROR,
		PAUSED,
		PLAYING
	}

	//------------------------------------------------------------------------
	// Attributes
	//------------------------------------------------------------------------
	private static AudioManager2 instance = null;

	/**
	 * Stays null until initAudioInterface loads the native library, and release sets it back to
	 * null; every native call in this class is guarded by a null check on it.
	 */
	private NativeAudioInterface audioInterface = null;

	private AudioState audioState = AudioState.UNKNOWN;
	private InternalRecordState internalRecordState = InternalRecordState.UNKNOWN;
	private ExternalRecordState externalRecordState = ExternalRecordState.UNKNOWN;
	private ExternalPlaybackState externalPlaybackState = ExternalPlaybackState.UNKNOWN;
	private InternalPlaybackState internalPlaybackState = InternalPlaybackState.UNKNOWN;
	/**
	 * Tracks the native remote-sound player fed through source key 2, separately from
	 * internalPlaybackState, which covers the VOIP mixer player.
	 */
	private InternalPlaybackState internalRaPlaybackState = InternalPlaybackState.UNKNOWN;

	/**
	 * Built with a null handler, so ContentObserver delivers onChange on a binder thread instead
	 * of a looper thread; setMuted, which it calls, is synchronized on this instance.
	 */
	private SettingsObserver settingsObserver = new SettingsObserver(null);

	/**
	 * Keyed by session id: 1 is the mixer created in initVoip, 2 is the remote-sound source from
	 * handleRemoteInit, and any other key is a sender's session id from handleMMInit.
	 */
	private final Map<Long, ConnectionHandle> audioSources = new HashMap<Long, ConnectionHandle>();
	private final Map<Long, TrackedItem> audioSinks = new HashMap<Long, TrackedItem>();
	/**
	 * Package-private and keyed by SessionKey.getValue(); the constructor fills it for every
	 * current participant except this session, and handleMMAdjust updates an entry only when the
	 * sender is already present.
	 */
	final Map<Long, AudioSourceProperties> sourceMuteStates = new HashMap<Long, AudioSourceProperties>();

	/**
	 * Default codec settings used for the own recording sink under key 1 and copied into every
	 * init command this side sends.
	 */
	private final SpeexParams audioConfig = new SpeexParams();
	/**
	 * A stream id of 0 means no stream is registered; the subscribe helpers and
	 * handleRemoteAudioData do nothing while it is 0.
	 */
	private int remoteAudioStreamId = 0;
	private boolean remoteAudioSubscribed = false;
	private int remoteControlStreamId = 0;
	private boolean remoteControlSubscribed = false;
	/**
	 * Set from the stream state when the remote control stream registers; it is the target of
	 * subscribe requests and the only sender accepted by handleRemoteAudioData.
	 */
	private SessionKey remoteParticipant = SessionKey.EMPTY;

	private boolean remoteAudioInitialized = false;
	private boolean audioInitialized = false;
	private boolean remoteAudioEnabled = true;
	private boolean muted = false;

	/**
	 * Set when the remote audio stream gets subscribed and cleared by the first data chunk that
	 * arrives afterwards, which is the point where remote playback starts.
	 */
	private boolean pendingRemoteAudioStart = false;

	/**
	 * Taken at construction and set to null by release; the send helpers use it without a null
	 * check.
	 */
	private SessionManager commandSender = SessionManager.getInstance();

	//listener
	private EventListener participantAddedListener = new AudioParticipantListener(this);
	/**
	 * The listeners are kept in fields because release must pass the same objects to
	 * removeListener that the constructor registered.
	 */
	private EventListener participantRemovedListener = new ParticipantRemovedListener(this);

	private EventListener streamOutSubscribedListener = new AudioStreamListener(this);
	private EventListener streamInSubscribedListener = new AudioPlaybackStarter(this);

	private EventListener sessionResumeListener = new SessionEventListener(this);
	private EventListener sessionPauseListener = new ConferenceResetListener(this);

	//------------------------------------------------------------------------
	// Constructor
	//------------------------------------------------------------------------
	private AudioManager2()
	{
		Logging.info("AudioManager", "create");
		setAudioState(AudioState.UNKNOWN);

		// Without the VOIP flag the native interface is not created here; it appears later when
		// initVoip or initRemoteSound runs, for example from handleMMInit or handleRemoteInit.
		if (TVApplication.isVoipEnabled())
		{
			initVoip();
		}

		EventBus eventBus = EventBus.getInstance();

		eventBus.addListener(participantAddedListener, EventBus.EventType.EVENT_MEETING_PARTICIPANT_ADDED);
		eventBus.addListener(participantRemovedListener, EventBus.EventType.EVENT_MEETING_PARTICIPANT_REMOVED);

		eventBus.addListener(streamOutSubscribedListener, EventBus.EventType.EVENT_STREAM_OUT_SUBSCRIBED);
		eventBus.addListener(streamInSubscribedListener, EventBus.EventType.EVENT_STREAM_IN_SUBSCRIBED);

		eventBus.addListener(sessionResumeListener, EventBus.EventType.EVENT_SESSION_RESUME);
		eventBus.addListener(sessionPauseListener, EventBus.EventType.EVENT_SESSION_PAUSE);

		FileTransferManager currentFts = FileTransferManager.getInstance();
		Iterable<SessionKey> participantKeys = currentFts.getAllParticipants().getParticipants();
		// Seeds a default AudioSourceProperties for each participant already in the session,
		// skipping this session's own key, so that handleMMAdjust finds an entry for them.
		for (SessionKey participantKey : participantKeys)
		{
			if (!participantKey.isSameAs(SessionManager.sessionId))
			{
				sourceMuteStates.put(participantKey.getValue(), new AudioSourceProperties());
			}
		}

		// register for volume change
		TVApplication.getInstance().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);
	}

	//------------------------------------------------------------------------
	// Singleton Access
	//------------------------------------------------------------------------
	public static AudioManager2 getInstance()
	{
		// The first call constructs the instance, which registers listeners and may initialise
		// VOIP; the check-then-assign is not synchronized.
		if (instance == null)
		{
			instance = new AudioManager2();
		}
		return instance;
	}

	public static void shutdown()
	{
		// After shutdown the static reference is cleared, so the next getInstance builds a fresh
		// controller with newly registered listeners and empty maps.
		if (instance != null)
		{
			instance.release();
			instance = null;
		}
	}

	//------------------------------------------------------------------------
	// Lifecycle
	//------------------------------------------------------------------------
	private void release()
	{
		Logging.info("AudioManager", "shutdown");
		// shutdownAudio runs first because it needs audioInterface to remove source 2; the maps
		// are cleared and the native reference dropped only after observers and listeners are
		// gone.
		shutdownAudio();

		TVApplication.getInstance().getContentResolver().unregisterContentObserver(settingsObserver);

		EventBus eventBus = EventBus.getInstance();
		eventBus.removeListener(participantAddedListener);
		eventBus.removeListener(participantRemovedListener);
		eventBus.removeListener(streamOutSubscribedListener);
		eventBus.removeListener(streamInSubscribedListener);
		eventBus.removeListener(sessionResumeListener);
		eventBus.removeListener(sessionPauseListener);

		audioSources.clear();
		audioSinks.clear();
		sourceMuteStates.clear();

		audioInterface = null;
		commandSender = null;
	}

	//------------------------------------------------------------------------
	// API
	//------------------------------------------------------------------------
	public final boolean initAudioInterface()
	{
		boolean success = false;

		// create native interface
		if (audioInterface == null)
		{
			// Returns true only when this call created the interface; when one already exists it
			// returns false without error, which is why callers such as initVoip test
			// audioInterface afterwards instead of this result.
			try
			{
				audioInterface = new NativeAudioInterface();
				success = true;
			}
			catch (LinkageError error)
			{
				// A LinkageError such as UnsatisfiedLinkError from loading the native library is
				// caught, so audioInterface stays null and later calls fall into their
				// null-interface branches.
				Logging.error("AudioManager", "NativeAudioInterface failed to load native lib!");
				error.printStackTrace();
			}
		}
		return success;
	}

	public final boolean initVoip()
	{
		boolean success = false;
		if (audioInterface == null)
		{
			initAudioInterface();
		}

		// audioInitialized makes repeated calls cheap: handleMMInit calls this for every Speex
		// init, and once the native VOIP layer is up those later calls return false without
		// touching native code.
		if (!audioInitialized && audioInterface != null)
		{
			// init audio layer
			boolean voipResult = audioInterface.initAudioVOIP();
			if (voipResult)
			{
				success = true;
				audioInitialized = true;

				setAudioState(AudioState.INITIALIZED);
				setExternalPlaybackState(ExternalPlaybackState.UNKNOWN);

				// create mixed src for audio
				AudioParamsMixed paramsMixed = new AudioParamsMixed();
				// The mixer is created under key 1 and made the VOIP output; per-sender sources
				// are later attached to it by addToMixedSource.
				ConnectionHandle mixHandle = createAudioSource(1, paramsMixed);
				if (mixHandle != null)
				{
					Logging.info("AudioManager", "init audio success");
					setAudioSourceVoip(1);
				}
				else
				{
					// success remains true and the state INITIALIZED even when the mixer source
					// cannot be created; only this log records it.
					Logging.error("AudioManager", "init audio failed - mixer");
				}
			}
			else
			{
				Logging.error("AudioManager", "init audio failed");
				setAudioState(AudioState.ERROR);
			}
		}
		return success;
	}

	public final boolean initRemoteSound(AudioParams params)
	{
		boolean success = false;
		if (audioInterface == null)
		{
			initAudioInterface();
		}

		if (audioInterface != null)
		{
			// Passes the sample rate, bits per sample and channel count from the given parameters
			// straight to the native remote-sound setup; without an interface the result is false.
			success = audioInterface.initAudioRemoteSound(params.sampleRate, params.bitsPerSample,
				params.channels);
		}
		if (success)
		{
			Logging.info("AudioManager", " remote sound init done");
		}
		else
		{
			Logging.error("AudioManager", "remote sound init failed");
		}
		return success;
	}

	public final boolean shutdownAudio()
	{
		boolean success = false;

		if (audioInterface != null)
		{
			boolean result = audioInterface.shutdownAudio();

			// Source 2 is dropped from the map after the native shutdown only when remote audio
			// was set up, since removeAudioSource logs an error for a missing key.
			if (remoteAudioInitialized)
			{
				removeAudioSource(2);
			}
			if (result == true)
			{
				success = true;
				setAudioState(AudioState.SHUTDOWN);
			}
			else
			{
				Logging.error("AudioManager", "shutdown audio failed");
				setAudioState(AudioState.ERROR);
			}

			// Record and external playback states go back to UNKNOWN whatever the native result,
			// which lets setupAudioRecording create a recorder again later.
			setExternalRecordState(ExternalRecordState.UNKNOWN);
			setInternalRecordState(InternalRecordState.UNKNOWN);
			setExternalPlaybackState(ExternalPlaybackState.UNKNOWN);
		}
		else
		{
			Logging.error("AudioManager", "shutDownAudio: interface is null");
		}
		return success;
	}

	//------------------------------------------------------------------------
	// Recorder
	//------------------------------------------------------------------------
	private final boolean createRecorder()
	{
		boolean success = false;
		if (audioInterface != null)
		{
			// check existing recorder
			switch (getInternalRecordState())
			{
				case PAUSED:
				case RECORDING:
				{
					Logging.error("AudioManager", "createRecorder: recorder already created");
				}
			}

			// create recorder
			success = audioInterface.createRecorder();
			if (success)
			{
				// A new recorder starts PAUSED in both states: it exists but records nothing until
				// recordAudio(true) succeeds.
				setInternalRecordState(InternalRecordState.PAUSED);
				setExternalRecordState(ExternalRecordState.PAUSED);
			}
			else
			{
				setInternalRecordState(InternalRecordState.ERROR);
				setExternalRecordState(ExternalRecordState.ERROR);

				Logging.error("AudioManager", "create recorder failed");
			}
		}
		return success;
	}

	public final boolean setupAudioRecording()
	{
		boolean success = false;
		if (audioInterface != null)
		{
			ExternalRecordState extRecState = getExternalRecordState();

			// Setup runs only from UNKNOWN or ERROR; any other external state means a recorder was
			// already set up, and the call returns false.
			switch (extRecState)
			{
				case UNKNOWN:
				case ERROR:
				{
					// create recorder
					if (createRecorder())
					{
						// Order matters: the recorder must exist before the Speex sink under key 1
						// is created and linked as the native sink, and the init command goes out
						// only after linking succeeds, so peers learn of the codec only when this
						// side can actually send.
						TrackedItem sink = createAudioSink(1, audioConfig);
						if (sink != null && sink.isEnabled())
						{
							success = setAudioSink(1);
							if (success)
							{
								sendAudioInitCommand(audioConfig);
							}
							else
							{
								Logging.error("AudioManager", "setupAudioRecording:link sink failed");
							}
						}
						else
						{
							Logging.error("AudioManager", "setupAudioRecording: create audio sink speex failed");
						}
					}
					else
					{
						Logging.error("AudioManager", "setupAudioRecording: create recorder failed");
					}
					break;
				}
				default:
				{
					Logging.error("AudioManager", "setupAudioRecording: recorder already setup");
					break;
				}
			}
		}
		return success;
	}

	public final boolean isRecorderValid()
	{
		boolean isValid = false;
		if (audioInterface != null)
		{
			// False when there is no native interface; otherwise the native layer decides.
			isValid = audioInterface.isRecorderValid();
		}
		return isValid;
	}

	//------------------------------------------------------------------------
	// Player
	//------------------------------------------------------------------------
	public final boolean playAudio(boolean play)
	{
		ExternalPlaybackState extPlayState = 	getExternalPlaybackState();
		// An ERROR state is only logged here; applyPlayback still runs and decides on its own
		// whether the request is accepted.
		if (extPlayState == ExternalPlaybackState.ERROR)
		{
			Logging.error("AudioManager", "playAudio: play state invalid");
		}

		boolean success = applyPlayback(play);
		// The external state changes only on success; on failure applyPlayback has already set
		// both playback states to ERROR.
		if (success && play)
		{
			setExternalPlaybackState(ExternalPlaybackState.PLAYING);
		}
		else if (success && !play)
		{
			setExternalPlaybackState(ExternalPlaybackState.PAUSED);
		}
		return success;
	}

	private final boolean applyPlayback(boolean play)
	{
		boolean success = false;
		if (audioInterface != null)
		{
			InternalPlaybackState intPlayState = getInternalPlaybackState();

			//validate command
			if ((play && intPlayState == InternalPlaybackState.PAUSED) ||
				(play && intPlayState == InternalPlaybackState.UNKNOWN) ||
				(!play && intPlayState == InternalPlaybackState.PLAYING))
			{
				success = audioInterface.playAudio(play);
			}

			if (success)
			{
				if (play)
				{
					setInternalPlaybackState(InternalPlaybackState.PLAYING);
				}
				else
				{
					setInternalPlaybackState(InternalPlaybackState.PAUSED);
				}

				// adjust other participants
				sendAdjustCommand(play);
			}
			else
			{
				setInternalPlaybackState(InternalPlaybackState.ERROR);
				setExternalPlaybackState(ExternalPlaybackState.ERROR);

				Logging.error("AudioManager", "playAudio set failed");
			}
		}
		return success;
	}

	private final boolean applyRemotePlayback(boolean play)
	{
		boolean success = false;
		if (audioInterface != null)
		{
			InternalPlaybackState intPlayState = getInternalRaPlaybackState();

			//validate command
			if (play && intPlayState == InternalPlaybackState.PLAYING)
			{
				Logging.warning("AudioManager", "play internal: already playing");
			}
			else if (!play && intPlayState == InternalPlaybackState.PAUSED)
			{
				Logging.warning("AudioManager", "play internal: already paused");
			}

			success = audioInterface.playRemoteAudio(play);
			// On failure the remote-sound state stays as it was, unlike applyPlayback, which
			// switches to ERROR.
			if (success)
			{
				if (play)
				{
					setInternalRaPlaybackState(InternalPlaybackState.PLAYING);
				}
				else
				{
					setInternalRaPlaybackState(InternalPlaybackState.PAUSED);
				}
			}
		}
		return success;
	}

	//------------------------------------------------------------------------
	// Record Sink
	//------------------------------------------------------------------------
	public final boolean recordAudio(boolean record)
	{
		ExternalRecordState extRecState = getExternalRecordState();

		//validate command
		if (extRecState == ExternalRecordState.UNKNOWN || extRecState == ExternalRecordState.ERROR)
		{
			Logging.error("AudioManager", "recordAudio: invalid recorder state");
		}

		boolean success = applyRecording(record);

		// Starting recording re-sends the own init command so peers can set up a decoder again;
		// pausing sends an audio quit, which peers handle in handleMMQuit by removing this side's
		// source.
		if (success && record)
		{
			setExternalRecordState(ExternalRecordState.RECORDING);
			sendAudioInitCommand(audioConfig);
		}
		else if (success && (!record))
		{
			setExternalRecordState(ExternalRecordState.PAUSED);
			sendQuit();
		}

		return success;
	}

	/**
	 * Changes only the internal state on success, which lets updateSendAudioState and pauseAudio
	 * stop or restart native recording while the external state keeps the caller's request.
	 */
	private boolean applyRecording(boolean record)
	{
		boolean success = false;
		if (audioInterface != null)
		{
			success = audioInterface.recordAudio(record);
			if (success)
			{
				if (record)
				{
					setInternalRecordState(InternalRecordState.RECORDING);
				}
				else
				{
					setInternalRecordState(InternalRecordState.PAUSED);
				}
			}
			else
			{
				setInternalRecordState(InternalRecordState.ERROR);
				setExternalRecordState(ExternalRecordState.ERROR);

				Logging.warning("AudioManager", "recordAudio set failed");
			}
		}
		return success;
	}

	//------------------------------------------------------------------------
	// Event Handling
	//------------------------------------------------------------------------
	public final void handleMMInit(DecodedCommand cmd)
	{
		SessionKey fromPartId = SessionKey.EMPTY;

		Command3.BytesParam pidParam = cmd.getBytes(Command3.ParamId.SenderParticipantID);
		Command3.IntParam typeParam = cmd.getInt(TVCommandType.MMChangeCodecField.TVCmdMMChangeCodec_type);

		MultimediaManager.AudioCodec codec = MultimediaManager.AudioCodec.CodNul;
		// Without a sender id nothing is done; with a sender but no codec field the codec stays
		// CodNul and reaches the default branch as not implemented.
		if (pidParam.length > 0)
		{
			fromPartId = SessionKey.fromBytes(pidParam.value);
			if (typeParam.length > 0)
			{
				codec = MultimediaManager.AudioCodec.fromCode(typeParam.value);
			}

			switch (codec)
			{
				case CodAudSpeex:
				{
					// make sure main audio source exists
					initVoip();

					SpeexParams params = new SpeexParams(cmd);
					// SpeexParams reads its fields from the command; if they are incomplete the
					// init is dropped without a log.
					if (params.getInitialized())
					{
						// The sender gets its own source keyed by its session id; addToMixedSource
						// looks up key 1 for the mixer and passes the sender id as the source to
						// add.
						ConnectionHandle src = createAudioSource(fromPartId.getSessionId(), params);
						if (src != null)
						{
							boolean success = addToMixedSource(1, fromPartId.getSessionId());
							if (success)
							{
								Logging.info("AudioManager", "source added: " + fromPartId.getSessionId());

								// start audio on first incoming media
								if (getExternalPlaybackState() != ExternalPlaybackState.PLAYING)
								{
									playAudio(true);
								}
							}
							else
							{
								Logging.error("AudioManager",
									"handleMMInit: source added failed: " + fromPartId.getSessionId());
							}
						}
						else
						{
							Logging.error("AudioManager", "handleMMInit: createAudioSource failed");
						}
					}
					break;
				}

				default:
				{
					Logging.error("AudioManager", "handleMMInit : codec not implemented " + codec);
					break;
				}
			}
		}
		else
		{
			Logging.error("AudioManager", "handleMMInit: sender pid missing");
		}
	}

	public final void handleMMQuit(DecodedCommand cmd)
	{
		SessionKey fromPartId = SessionKey.EMPTY;

		Command3.BytesParam pidParam = cmd.getBytes(Command3.ParamId.SenderParticipantID);
		if (pidParam.length > 0)
		{
			fromPartId = SessionKey.fromBytes(pidParam.value);
			// removeAudioSource also detaches the sender from mixer 1; an unknown sender is only
			// logged there.
			removeAudioSource(fromPartId.getSessionId());
		}
		else
		{
			Logging.error("AudioManager", "handleMMQuit: sender pid missing");
		}
	}

	public final void handleMMAudData(DecodedCommand cmd)
	{
		SessionKey fromPartId = SessionKey.EMPTY;

		Command3.BytesParam pidParam = cmd.getBytes(Command3.ParamId.SenderParticipantID);
		Command3.BytesParam dataParam;

		if (pidParam.length > 0)
		{
			fromPartId = SessionKey.fromBytes(pidParam.value);
			dataParam = cmd.getBytes(TVCommandType.MMDataField.TVCmdMMData_data);

			// Empty payloads and a missing native interface drop the chunk silently; otherwise the
			// bytes go to the native VOIP source that handleMMInit created for this sender.
			if (dataParam.length > 0)
			{
				if (audioInterface != null)
				{
					audioInterface.updateAudioSourceVOIP(fromPartId.getSessionId(), dataParam.value);
				}
			}
		}
		else
		{
			Logging.error("AudioManager", "handleMMAudioData: sender pid missing");
		}
	}

	// uses remote sound source to enqueue all incoming chunks
	public final synchronized void handleRemoteAudioData(DecodedCommand cmd)
	{
		SessionKey fromPartId = SessionKey.EMPTY;

		Command3.BytesParam pidParam = cmd.getBytes(Command3.ParamId.SenderParticipantID);
		if (pidParam.length > 0)
		{
			// check source pid
			fromPartId = SessionKey.fromBytes(pidParam.value);
			// Only the participant that registered the remote control stream may feed the
			// remote-sound source; chunks from anyone else are discarded.
			if (!fromPartId.isSameAs(remoteParticipant))
			{
				Logging.error("AudioManager", "skipping remote audio data - wrong source: " + fromPartId);
				return;
			}

			// read capture params
			int chunkNum = 0;
			long chunkTime = 0;
			byte[] data = null;

			// Missing fields keep their defaults, so chunk number 0, time 0 and null data can
			// reach the native call.
			Command3.IntParam chunkNumParam = cmd.getInt(TVCommandType.CaptureDataField.Number);
			if (chunkNumParam.length > 0)
			{
				chunkNum = chunkNumParam.value;
			}

			Command3.LongParam chunkTimeParam = cmd.getLong(TVCommandType.CaptureDataField.CaptureTime);
			if (chunkTimeParam.length > 0)
			{
				chunkTime = chunkTimeParam.value;
			}

			Command3.BytesParam dataParam = cmd.getBytes(TVCommandType.CaptureDataField.Data);
			if (dataParam.length > 0)
			{
				data = dataParam.value;
			}

			// add data to remote sound source
			if (audioInterface != null && remoteAudioStreamId != 0)
			{
				boolean result = audioInterface.updateAudioSourceRemoteSound(2, chunkNum, chunkTime, data);
				if (!result)
				{
					Logging.error("AudioManager", "process remote data failed");
				}

				// delayed playback start
				if (pendingRemoteAudioStart && remoteAudioInitialized)
				{
					pendingRemoteAudioStart = false;
					applyRemotePlayback(true);
				}
			}
		}
		else
		{
			Logging.error("AudioManager", "handleRemoteAudioData: sender pid missing");
		}
	}

	public final void handleRemoteInit(DecodedCommand cmd)
	{
		SessionKey fromPartId = SessionKey.EMPTY;
		int codec = 0;

		Command3.BytesParam pidParam = cmd.getBytes(Command3.ParamId.SenderParticipantID);
		if (pidParam.length > 0)
		{
			fromPartId = SessionKey.fromBytes(pidParam.value);
			Command3.IntParam codecParam = cmd.getInt(TVCommandType.AudioCodecParam.Codec);
			if (codecParam.length > 0)
			{
				codec = codecParam.value;
			}
			Logging.info("AudioManager", "received init remote audio from: " + fromPartId);

			// check codec implemented
			if (codec == MultimediaManager.AudioCodec.CodAudOpus1.getCode())
			{
				// read init params
				OpusParams cfg = new OpusParams(cmd);

				// init sound source
				if (cfg.getInitialized() && initRemoteSound(cfg))
				{
					// create source
					ConnectionHandle handle = createAudioSource(2, cfg);
					if (handle != null)
					{
						Logging.info("AudioManager", "init audio success");

						// use as remote sound source
						if (setRemoteSoundSource(2))
						{
							remoteAudioInitialized = true;
						}

						//subscribe to stream
						updateRemoteAudioSubscription();
					}
					else
					{
						Logging.error("AudioManager", "init audio src opus failed");
					}
				}
				else
				{
					Logging.error("AudioManager", "init remote sound failed ");
				}
			}
			else
			{
				Logging.error("AudioManager", "unsupported audio codec requested: " + codec);
			}
		}
		else
		{
			Logging.error("AudioManager", "handleRemoteAudioData: sender pid missing");
		}
	}

	public final void handleNoiseGateEnable(DecodedCommand cmd)
	{
		SessionKey fromPartId = SessionKey.EMPTY;

		Command3.BytesParam pidParam = cmd.getBytes(Command3.ParamId.SenderParticipantID);

		if (pidParam.length > 0)
		{
			fromPartId = SessionKey.fromBytes(pidParam.value);
			if (audioInterface != null)
			{
				// Always enables the noise gate for the sender's source; the command carries no
				// flag to disable it.
				audioInterface.handleNoiseGate(fromPartId.getSessionId(), true);
			}
			else
			{
				Logging.error("AudioManager", "handleNoiseGateEnable: audio interface is null");

			}

		}
		else
		{
			Logging.error("AudioManager", "handleMMAudioData: sender pid missing");
		}
	}

	public final void handleMMAdjust(DecodedCommand cmd)
	{
		Logging.info("AudioManager", "mm adjust received");
		SessionKey fromPartId = SessionKey.EMPTY;

		Command3.BytesParam pidParam = cmd.getBytes(Command3.ParamId.SenderParticipantID);
		if (pidParam.length > 0)
		{
			fromPartId = SessionKey.fromBytes(pidParam.value);

			// check param changed
			Command3.BoolParam audioAdjustParam = cmd.getBool(TVCommandType.MMAdjustField.TVCmdMMAdjustAudioActive);
			if (audioAdjustParam.length > 0)
			{
				// avoid self side handling
				if (!fromPartId.isSameAs(SessionManager.sessionId))
				{
					// save partner state
					AudioSourceProperties properties = sourceMuteStates.get(fromPartId.getValue());
					if (properties != null)
					{
						properties.setSourceListening(audioAdjustParam.value);
						// Re-evaluates whether anyone is still listening, which may pause or
						// resume native recording.
						updateSendAudioState();
					}
					else
					{
						Logging.error("AudioManager", "handleMMAdjust source properties not found");
					}
				}
			}
		}
		else
		{
			Logging.error("AudioManager", "handleMMAudioData: sender pid missing");
		}
	}

	/**
	 * Handles a newly registered audio stream.
	 * @param state incoming stream state
	 * @return always false
	 */
	public final boolean onNewStream(DataStream state)
	{
		Logging.info("AudioManager", "handle new audio stream: " + state.count);

		switch (state.streamType)
		{
			case StreamType_RemoteAudioControl:
				// In remote-control mode the ENABLE_REMOTE_AUDIO preference (default true) can
				// turn remote audio off; remoteControlStreamId still holds the previous stream
				// here, so an unsubscribe is sent only if that earlier stream was subscribed, and
				// with id 0 nothing is sent.
				if (TVApplication.isRemoteControl()
					&& !PreferenceManager.getDefaultSharedPreferences(TVApplication.getInstance())
						.getBoolean("ENABLE_REMOTE_AUDIO", true))
				{
					Logging.info("AudioManager", "Audio control stream not registered: Remote audio disabled by user.");
					remoteAudioEnabled = false;
					updateRemoteControlSubscription();
					break;
				}

				Logging.info("AudioManager", "Remote audio control stream registered: " +
						state.count + " from: " + state.mode);
				// reset current stream
				if (remoteControlStreamId != 0)
				{
					resetRemoteControl();
				}

				// process stream state
				if (StreamTypeFlags.hasFlag(state.streamType, state.position))
				{
					remoteControlStreamId = state.count;
					remoteParticipant = state.mode;
					updateRemoteControlSubscription();
				}
				else
				{
					Logging.error("AudioManager", "!!! requested stream features not supported - please update App !!!");
				}
				break;

			case StreamType_RemoteAudio:
				Logging.info("AudioManager", "Remote audio data stream registered: " +
						state.count + " from: " + state.mode);
				if (StreamTypeFlags.hasFlag(state.streamType, state.position))
				{
					// updateRemoteAudioSubscription needs source 2 from handleRemoteInit; if the
					// init has not arrived yet it only logs, and handleRemoteInit subscribes
					// later.
					remoteAudioStreamId = state.count;
					updateRemoteAudioSubscription();
				}
				else
				{
					Logging.error("AudioManager", "!!! requested stream features not supported - please update App !!!");
				}
				break;
		}
		return false;
	}

	/**
	 * Handles closing of an audio stream.
	 * @param id incoming close id
	 * @param type type
	 */
	public final void onCloseStream(int id, OutgoingStreams.OutgoingStreamType type)
	{
		Logging.info("AudioManager", "handle close audio stream: " + id);
		// The id parameter is only logged; the stream type alone selects what is reset.
		switch (type)
		{
			case StreamType_RemoteAudioControl:
			{
				// Closing the control stream also clears the audio data stream id and its
				// subscribed flag.
				resetRemoteControl();
				break;
			}
			case StreamType_RemoteAudio:
			{
				// only process if source initialized
				if (getAudioSource(2) != null)
				{
					applyRemotePlayback(false);
					remoteAudioSubscribed = false;
					remoteAudioStreamId = 0;
				}
				break;
			}
		}
	}

	//------------------------------------------------------------------------
	// Audio Sources
	//------------------------------------------------------------------------
	public final ConnectionHandle getAudioSource(long sessionId)
	{
		// Returns null for an unknown id; the long argument is boxed to match the map's Long keys.
		return audioSources.get(sessionId);
	}

	public final ConnectionHandle createAudioSource(long sessionId, AudioParams params)
	{
		ConnectionHandle result = null;
		if (audioInterface != null)
		{
			// The source class is chosen by the runtime type of params; any other type, and null
			// params since instanceof is false for null, produces a PcmAudioSource.
			if (params instanceof SpeexParams)
			{
				result = new SpeexSource(audioInterface, sessionId, params);
			}
			else if (params instanceof OpusParams)
			{
				result = new OpusSource(audioInterface, sessionId, params);
			}
			else if (params instanceof AudioParamsMixed)
			{
				result = new MixedSource(audioInterface, sessionId, params);
			}
			else if (params instanceof RawAudioParams)
			{
				result = new RawAudioSource(audioInterface, sessionId, params);
			}
			else
			{
				result = new PcmAudioSource(audioInterface, sessionId, params);
			}

			// put replaces any handle already stored under the same id.
			audioSources.put(sessionId, result);
		}
		else
		{
			Logging.error("AudioManager", "createAudioSource: audio interface is null");
		}

		return result;
	}

	public final boolean removeAudioSource(long sessionId)
	{
		boolean success = false;

		ConnectionHandle src = getAudioSource(sessionId);
		if (src != null)
		{
			if (audioInterface != null)
			{
				// remove source from native layer
				success = audioInterface.destroyAudioSource(sessionId);
				if (!success)
				{
					Logging.error("AudioManager", "removeAudioSourceVOIP: destroy native source failed");
				}

				// remove from handle list
				audioSources.remove(sessionId);

				// remove from mix source
				if (sessionId != 2)
				{
					audioInterface.removeAudioSourceFromMixedSource(1, sessionId);
				}
			}
			else
			{
				Logging.error("AudioManager", "removeAudioSourceVOIP: audio interface is null");
			}
		}
		else
		{
			Logging.error("AudioManager", "removeAudioSourceVOIP: source not found: " + sessionId);
		}
		return success;
	}

	public final boolean setAudioSourceVoip(long sessionId)
	{
		boolean success = false;
		ConnectionHandle src = getAudioSource(sessionId);
		if ((src != null) && (audioInterface != null))
		{
			// The native layer receives the handle's own id from getId, not the map key used for
			// the lookup.
			success = audioInterface.setAudioSourceVOIP(src.getId());
		}
		else if (src == null)
		{
			Logging.error("AudioManager", "setAudioSourceVOIP - voip : src not found");
		}
		else if (audioInterface == null)
		{
			Logging.error("AudioManager", "setAudioSourceVOIP - voip :  audio interface is null");
		}

		return success;
	}

	public final boolean setRemoteSoundSource(long sessionId)
	{
		boolean success = false;
		ConnectionHandle src = getAudioSource(sessionId);
		if ((src != null) && (audioInterface != null))
		{
			success = audioInterface.setAudioSourceRemoteSound(src.getId());
		}
		else if (src == null)
		{
			Logging.error("AudioManager", "setAudioSource - rs : src not found");
		}
		else if (audioInterface == null)
		{
			Logging.error("AudioManager", "setAudioSource - rs  audio interface is null");
		}
		return success;
	}

	public final boolean addToMixedSource(long sessionId, long mixedSessionId)
	{
		boolean success = false;

		ConnectionHandle sourceHandle = getAudioSource(sessionId);
		if (sourceHandle != null && audioInterface != null)
		{
			// The first argument must name an existing source; both ids are passed unchanged to
			// the native mixer call.
			success = audioInterface.addAudioSourceToMixedSource(sessionId, mixedSessionId);
		}
		else if (sourceHandle == null)
		{
			Logging.error("AudioManager", "addToMixedSource: src not found");
		}
		else if (audioInterface == null)
		{
			Logging.error("AudioManager", "addToMixedSource: audio interface is null");
		}
		return success;
	}

	//------------------------------------------------------------------------
	// Audio Sinks
	//------------------------------------------------------------------------
	public final TrackedItem createAudioSink(long sessionId, AudioParams params)
	{
		TrackedItem result = null;
		if (audioInterface != null)
		{
			// Speex parameters give a SpeexSink; any other type, null included, gives a PcmSink,
			// and the sink replaces any earlier one under the same id.
			if (params instanceof SpeexParams)
			{
				result = new SpeexSink(audioInterface, sessionId, params);
			}
			else
			{
				result = new PcmSink(audioInterface, sessionId, params);
			}

			audioSinks.put(sessionId, result);
		}
		else
		{
			Logging.error("AudioManager", "createAudioSink: audio interface is null");
		}
		return result;
	}

	public final TrackedItem getAudioSink(long sessionId)
	{
		return audioSinks.get(sessionId);
	}

	public final boolean setAudioSink(long sessionId)
	{
		boolean success = false;
		TrackedItem tItem = getAudioSink(sessionId);
		// Returns false without logging when the sink or the interface is missing;
		// setupAudioRecording logs that case itself.
		if (tItem != null && audioInterface != null)
		{
			success = audioInterface.setAudioSink(tItem.getId());
		}
		return success;
	}

	//------------------------------------------------------------------------
	// Accessors
	//------------------------------------------------------------------------
	public final ExternalPlaybackState getExternalPlaybackState()
	{
		return externalPlaybackState;
	}

	private final InternalPlaybackState getInternalPlaybackState()
	{
		return internalPlaybackState;
	}

	private final InternalPlaybackState getInternalRaPlaybackState()
	{
		return internalRaPlaybackState;
	}

	private final InternalRecordState getInternalRecordState()
	{
		return internalRecordState;
	}

	public final ExternalRecordState getExternalRecordState()
	{
		return externalRecordState;
	}

	//------------------------------------------------------------------------
	// State Management
	//------------------------------------------------------------------------
	private void setAudioState(AudioState newState)
	{
		// Setting the current value again is a no-op, so only real transitions are logged; the
		// other state setters below follow the same pattern.
		if (newState != audioState)
		{
			Logging.info("AudioManager", "new audio state: " + newState);
			audioState = newState;
		}
	}

	private void setInternalRecordState(InternalRecordState newState)
	{
		if (newState != internalRecordState)
		{
			Logging.info("AudioManager", "new internal record state: " + newState);
			internalRecordState = newState;
		}
	}

	private void setExternalRecordState(ExternalRecordState newState)
	{
		if (newState != externalRecordState)
		{
			Logging.info("AudioManager", "new extrenal record state: " + newState);
			externalRecordState = newState;
		}
	}

	private void setExternalPlaybackState(ExternalPlaybackState newState)
	{
		if (newState != externalPlaybackState)
		{
			Logging.info("AudioManager", "new external playback state: " + newState);
			externalPlaybackState = newState;
		}
	}

	private void setInternalPlaybackState(InternalPlaybackState newState)
	{
		if (newState != internalPlaybackState)
		{
			Logging.info("AudioManager", "new internal playback state: " + newState);
			internalPlaybackState = newState;
		}
	}

	private void setInternalRaPlaybackState(InternalPlaybackState newState)
	{
		if (newState != internalRaPlaybackState)
		{
			Logging.info("AudioManager", "new internal ra playback state: " + newState);
			internalRaPlaybackState = newState;
		}
	}

	//------------------------------------------------------------------------
	// helpers
	//------------------------------------------------------------------------
	private void sendAudioInitCommand(SpeexParams params)
	{
		Logging.info("AudioManager", "sending own audio init command");

		DecodedCommand incmd = new DecodedCommand(
			TVCommandType.TVCmdMMInit,
			OutgoingStreams.KnownStreamType.DefaultStream_Audio);

		// The init command goes out on the audio stream with StreamFlags 1; params.toCommand then
		// adds the codec fields and returns the command that is actually sent.
		incmd.setShort(Command3.ParamId.StreamFlags, (short) 1);

		DecodedCommand cmd = params.toCommand(incmd);
		commandSender.sendCommand(cmd);
	}

	private void sendAdjustCommand(boolean play)
	{
		DecodedCommand cmd = new DecodedCommand(
			TVCommandType.TVCmdMMAdjust,
			OutgoingStreams.KnownStreamType.DefaultStream_Misc);

		cmd.setBool(TVCommandType.MMAdjustField.TVCmdMMAdjustAudioActive, play);
		// Video is always reported inactive; only the audio flag follows the play argument.
		cmd.setBool(TVCommandType.MMAdjustField.TVCmdMMAdjustVideoActive, false);

		commandSender.sendCommand(cmd);
	}

	final void restartStream()
	{
		// While recording, the own init is re-sent; otherwise an adjust with the current playback
		// flag is sent, carrying StreamFlags 1 like the init command.
		if (getExternalRecordState() == ExternalRecordState.RECORDING)
		{
			sendAudioInitCommand(audioConfig);
		}
		else
		{
			boolean audioPlaying = (getExternalPlaybackState() == ExternalPlaybackState.PLAYING);
			DecodedCommand cmd = new DecodedCommand(
				TVCommandType.TVCmdMMAdjust,
				OutgoingStreams.KnownStreamType.DefaultStream_Misc);

			if (!audioPlaying)
			{
				Logging.error("AudioManager", "restartStream: playback not active");
			}

			cmd.setBool(TVCommandType.MMAdjustField.TVCmdMMAdjustAudioActive, audioPlaying);
			cmd.setBool(TVCommandType.MMAdjustField.TVCmdMMAdjustVideoActive, false);
			cmd.setShort(Command3.ParamId.StreamFlags, (short) 1);

			commandSender.sendCommand(cmd);
		}
	}

	private void resetRemoteControl()
	{
		// Only ids and subscribed flags are cleared; remoteAudioInitialized, source 2 and the
		// remote playback state remain.
		remoteControlStreamId = 0;
		remoteControlSubscribed = false;

		remoteAudioStreamId = 0;
		remoteAudioSubscribed = false;
	}

	private void updateRemoteControlSubscription()
	{
		// Sends only when the wanted state differs from the current one and a stream exists.
		// Example: enabled true, subscribed false, id 5 sends subscribe(true); a repeat call finds
		// them equal and sends nothing.
		if (remoteAudioEnabled != remoteControlSubscribed && remoteControlStreamId != 0)
		{
			remoteControlSubscribed = remoteAudioEnabled;
			SessionManager.getInstance().sendSubscribeStream(remoteParticipant, remoteControlStreamId, remoteAudioEnabled);
		}
	}

	private synchronized void updateRemoteAudioSubscription()
	{
		ConnectionHandle src = getAudioSource(2);
		if (src != null)
		{
			// The wanted state is enabled and not muted. Example: muting while subscribed makes it
			// false, which differs, so an unsubscribe is sent and remote playback paused; unmuting
			// later resubscribes only if source 2 is initialised and a stream id is set.
			if (((remoteAudioEnabled && !muted) != remoteAudioSubscribed) && remoteAudioInitialized && remoteAudioStreamId != 0)
			{
				remoteAudioSubscribed = remoteAudioEnabled && !muted;
				Logging.info("AudioManager", "subscribe ra: " + remoteAudioSubscribed);
				SessionManager.getInstance().sendSubscribeStream(remoteParticipant, remoteAudioStreamId, remoteAudioSubscribed);

				if (remoteAudioSubscribed)
				{
					// Playback is not started here; handleRemoteAudioData starts it when the first
					// chunk arrives.
					pendingRemoteAudioStart = true;
				}
				else
				{
					applyRemotePlayback(false);
				}
			}
			else
			{
				Logging.error("AudioManager", "updateRemoteAudioDataStreamSubscription: skipping state change");
			}
		}
		else
		{
			Logging.error("AudioManager", "updateRemoteAudioDataStreamSubscription: src not found");
		}
	}

	private void sendQuit()
	{
		DecodedCommand cmd = new DecodedCommand(
			TVCommandType.TVCmdMMQuit,
			OutgoingStreams.KnownStreamType.DefaultStream_Audio);

		// The quit carries the MM_Audio flag, telling peers that only this side's audio stops.
		cmd.setByte(TVCommandType.MMQuitField.TVCmdMMQuit_type, MultimediaManager.MultimediaQuitFlag.MM_Audio.toByte());
		commandSender.sendCommand(cmd);
	}

	public void sendAudioData(byte[] data)
	{
		// Chunks are dropped unless native recording runs and a command handler exists, so paused
		// recording sends nothing even if the native layer still delivers data.
		if (getInternalRecordState() == InternalRecordState.RECORDING && commandSender.hasCommandHandler())
		{
			if (data.length > 0)
			{
				DecodedCommand cmd = new DecodedCommand(
					TVCommandType.TVCmdMMAudData,
					OutgoingStreams.KnownStreamType.DefaultStream_Audio
				);

				cmd.setBytes(TVCommandType.MMDataField.TVCmdMMData_data, data);

				FileTransferManager fts = FileTransferManager.getInstance();
				int aright = fts.getStreamRight(SessionTypes.StreamType.StreamType_AUDIO);
				// Sent only when the audio stream right has the bit with value 2 set: a right of 3
				// gives 3 & 2 = 2 and sends, a right of 1 gives 0 and drops the chunk.
				if ((aright & 2) == 2)
				{
					commandSender.sendCommand(cmd);
				}
			}
		}
	}

	public void sendNoiseGateEnable(boolean enable)
	{
		// Sent only while natively recording and a command handler exists; the command carries no
		// parameters.
		if (getInternalRecordState() == InternalRecordState.RECORDING && commandSender.hasCommandHandler())
		{
			DecodedCommand cmd = new DecodedCommand(TVCommandType.TVCmdMMNoiseGateEnable, OutgoingStreams.KnownStreamType.DefaultStream_Audio);
			commandSender.sendCommand(cmd);
		}
	}

	final void updateSendAudioState()
	{
		// An empty map counts as all muted, so with no other participants recording is paused.
		// Example: two entries, both not listening, pause; one listening resumes.
		boolean allMuted = true;
		for (AudioSourceProperties props : sourceMuteStates.values())
		{
			if (props.isSourceListening())
			{
				allMuted = false;
				break;
			}
		}
		Logging.info("AudioManager", "updateSendAudioState: all muted : " + allMuted);
		// Acts only while the caller wants recording; just the internal state changes, so external
		// RECORDING survives and the next listener resumes it.
		if (getExternalRecordState() == ExternalRecordState.RECORDING)
		{
			if (allMuted)
			{
				Logging.info("AudioManager", "updateSendAudioState: pause recording - no listeners");
				applyRecording(false);
			}
			else
			{
				Logging.info("AudioManager", "updateSendAudioState: resume recording - listeners");
				applyRecording(true);
			}
		}
	}

	final void updatePlaybackState()
	{
		// Brings the native player back to the requested state, for example after pauseAudio;
		// external UNKNOWN or ERROR triggers nothing, and resuming from internal PAUSED is a
		// transition applyPlayback accepts.
		if (getExternalPlaybackState() == ExternalPlaybackState.PLAYING && getInternalPlaybackState() != InternalPlaybackState.PLAYING)
		{
			applyPlayback(true);
		}
		else if (getExternalPlaybackState() == ExternalPlaybackState.PAUSED && getInternalPlaybackState() != InternalPlaybackState.PAUSED)
		{
			applyPlayback(false);
		}
	}

	final void updateRemotePlaybackState()
	{
		// Remote playback follows remoteAudioSubscribed, since it has no separate external state.
		if (getInternalRaPlaybackState() != InternalPlaybackState.PLAYING && remoteAudioSubscribed)
		{
			applyRemotePlayback(true);
		}
		else if (getInternalRaPlaybackState() == InternalPlaybackState.PLAYING && !remoteAudioSubscribed)
		{
			applyRemotePlayback(false);
		}
	}

	/**
	 * Session pause: stops what is running natively and keeps the external states, so that
	 * updateRemotePlaybackState, updatePlaybackState and updateSendAudioState restore it.
	 */
	final void pauseAudio()
	{
		// Each part is stopped only when active, so applyPlayback is never asked to pause from
		// PAUSED, which it would treat as a failure and mark as ERROR.
		if (getInternalRecordState() == InternalRecordState.RECORDING)
		{
			applyRecording(false);
		}
		if (getInternalPlaybackState() == InternalPlaybackState.PLAYING)
		{
			applyPlayback(false);
		}
		if (getInternalRaPlaybackState() == InternalPlaybackState.PLAYING)
		{
			applyRemotePlayback(false);
		}
	}

	private synchronized void setMuted(boolean mute)
	{
		// Only an actual change re-evaluates the remote audio subscription; repeated volume
		// notifications with the same outcome do nothing.
		if (muted != mute) //change state?
		{
			muted = mute;
			Logging.info("AudioManager", "mute audio: " + muted);

			updateRemoteAudioSubscription();
		}
	}

	//Settings Observer class
	class SettingsObserver extends ContentObserver
	{
		public SettingsObserver(Handler handler)
		{
			super(handler);
		}

		@Override
		public boolean deliverSelfNotifications()
		{
			return super.deliverSelfNotifications();
		}

		@Override
		public void onChange(boolean selfChange)
		{
			// Registered for all of Settings.System with descendants, so any system setting change
			// arrives here; the music stream volume is read each time and a volume of 0 or less
			// counts as muted.
			super.onChange(selfChange);

			AudioManager audio = (AudioManager) TVApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
			if (audio != null)
			{
				int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
				setMuted(volume <= 0);
			}
			else
			{
				// Without the system audio service the mute state stays as it was.
				Logging.error("AudioManager", "Android AudioManager is null: cannot determine audio volume");
			}
		}
	}

}
