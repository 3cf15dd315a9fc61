package app.core;

import app.core.Command3.BoolParam;
import app.core.Command3.ByteParam;
import app.core.Command3.BytesParam;
import app.core.Command3.IntParam;
import app.core.Command3.StringParam;
import app.core.MeetingCommand.PmUpdateType;
import app.core.MeetingCommand.RequestState;
import app.core.SessionTypes.MeetingSetting;
import app.core.SessionTypes.StreamType;
import app.core.ParticipantFlags.ParticipantType;
import app.core.StreamCodes.MeetingError;

import com.ixnevan.corelib.logging.Logging;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Manages participants of the current meeting, inclusive related logic. */
public class FileTransferManager
{
    /**
     * Created on the first getInstance() call. After destroy() the next call builds a fresh
     * instance with no participants, all settings false, all stream rights 0 and an EMPTY admin
     * id.
     */
    private static FileTransferManager instance       = null;

    /**
     * Keyed by session id. ConcurrentHashMap rejects null keys, so get, put and remove with a null
     * id throw NullPointerException.
     */
    private final Map<SessionKey, ParticipantInfoHolder>      participants    =
            new ConcurrentHashMap<SessionKey, ParticipantInfoHolder>();

    /**
     * Holds one entry per MeetingSetting, all false at first. A non-null setting therefore never
     * reads back as null.
     */
    private final Map<MeetingSetting, Boolean>      meetingSettings =
            new EnumMap<MeetingSetting, Boolean>(MeetingSetting.class);

    /**
     * Holds one entry per StreamType, all 0 at first. getStreamRight relies on every type being
     * present when it unboxes.
     */
    private final Map<StreamType, Integer>             streamRights    =
            new EnumMap<StreamType, Integer>(StreamType.class);

    /**
     * Starts as EMPTY and changes only through setAdminId.
     */
    private SessionKey                    adminId                     = SessionKey.EMPTY;

    public static FileTransferManager getInstance()
    {
        if (instance == null)
        {
            instance = new FileTransferManager();
        }

        return instance;
    }

    public static void destroy()
    {
        // Only drops the reference. Anything still holding the old instance keeps using its maps,
        // while getInstance() callers get a new, empty one.
        instance = null;

        Logging.info("FileTransferManager", "destroyed");
    }

    /**
     * Private constructor; the instance is created through getInstance().
     */
    private FileTransferManager()
    {
        // initialize the stream rights with default value 0
        for (final StreamType streamType : StreamType.values())
        {
            // Filling every type here keeps getStreamRight from unboxing null for a known type.
            streamRights.put(streamType, 0);
        }

        for (final MeetingSetting setting : MeetingSetting.values())
        {
            meetingSettings.put(setting, false);
        }
    }

    /**
     * Add a participant to the list of participants.
     *
     * @param p newly created participant.
     * @return true if success; false otherwise.
     */
    public final boolean addParticipant(final ParticipantProperties p)
    {
        boolean ret = false;
        // A null argument or an id that is already present leaves the map unchanged and returns
        // false. An existing entry is never replaced here.
        if ((p != null) && (participants.get(p.id) == null))
        {
            final ParticipantInfoHolder participant = new ParticipantInfoHolder(p);
            participants.put(p.id, participant);
            ret = true;
        }

        return ret;
    }

    /**
     * Removes a participant from the list of participants.
     *
     * @param pid id of the particpant which should be removed.
     * @return true if success, false otherwise.
     */
    public final boolean removeParticipant(final SessionKey pid)
    {
        boolean ret = false;
        // An unknown id returns false without touching the map.
        if (participants.get(pid) != null)
        {
            participants.remove(pid);
            ret = true;
        }

        return ret;
    }

    /**
     * Handle MeetingPMCommand related to the update of the meeting status.
     * <p>
     * Tries to extract the new information from the command and apply them to the status of the
     * local client.
     *
     * @param command the command which should be handled.
     * @return true if success, false otherwise.
     */
    public final boolean handlePMCommand(final TVCommand command)
    {
        boolean ret = false;

        // Commands of another type, or without a change-type byte, go to the error log and return
        // false.
        if ((command.initCommandType() == MeetingCommand.MeetingPMCommand)
                && command.getByte(PmUpdateType.MeetingPMCommand_ChangeType).length > 0)
        {
            // The labelled block lets a missing type byte leave early, with ret still false.
            BEGIN: {
                final ByteParam typeParam = command.getByte(PmUpdateType.MeetingPMCommand_ChangeType);

                if (typeParam.length <= 0)
                {
                    break BEGIN;
                }

                final PmUpdateType updateType = PmUpdateType.fromCode(typeParam.value);

                // Update types other than these three fall through with ret false. For stream
                // rights, ret is always false, even when the right was applied.
                switch (updateType)
                {
                    case UpdatePM_ModifyParticipantProperties:
                        ret = processParticipantProperties(command);
                        break;
                    case UpdatePM_ModifyMeetingSettings:
                        ret = processMeetingSettings(command);
                        break;
                    case UpdatePM_ModifyRightForStreams:
                        ret = processStreamRightSetting(command);
                        break;
                    default:
                        // nothing to do here
                }
            }
        }
        else
        {
            Logging.error("FileTransferManager", "handlePMCommand: invalid command");
        }

        return ret;
    }

    /**
     * Sub routine of ::handlePMCommand() which processes the update participant properties related
     * command.
     *
     * @param command the command which should be handled.
     *
     * @return true if the properties were applied, false otherwise.
     */
    private boolean processParticipantProperties(final TVCommand command)
    {
        // Fields are read in a fixed order: id, type, name, visibility. The first missing one is
        // logged and the method returns false without changing anything. Stream features are
        // optional and stay empty when absent.
        boolean ret = false;

        SessionKey pid = SessionKey.EMPTY;
        ParticipantType type = ParticipantType.ParticipantType_UNKNOWN;
        FeatureVector streamFeatures = new FeatureVector();

        final BytesParam idParam = command
                .getBytes(PmUpdateType.UpdatePM_ModifyParticipantProperties_ParticipantID);

        if (idParam.length <= 0)
        {
            Logging.error("FileTransferManager", "processHandleParticipantProperties: pid missing");
            ret = false;
        }
        else
        {
            pid = SessionKey.fromBytes(idParam.value);

            final IntParam typeParam = command
                    .getInt(PmUpdateType.UpdatePM_ModifyParticipantProperties_NewType);
            if (typeParam.length <= 0)
            {
                Logging.error("FileTransferManager", "processHandleParticipantProperties: Type missing");
                ret = false;
            }
            else
            {
                type = ParticipantType.fromCode(typeParam.value);
                final StringParam nameParam = command
                        .getNullTerminatedString(PmUpdateType.UpdatePM_ModifyParticipantProperties_Name);
                if (nameParam.length <= 0)
                {
                    Logging.error("FileTransferManager", "processHandleParticipantProperties: Name missing");
                    ret = false;
                }
                else
                {
                    final String name = nameParam.value;
                    final BoolParam visParam = command
                            .getBool(PmUpdateType.UpdatePM_ModifyParticipantProperties_Visibility);

                    boolean bvisibility = false;
                    if (visParam.length <= 0)
                    {
                        Logging.error("FileTransferManager",
                                "processHandleParticipantProperties: Visibility missing");
                        ret = false;
                    }
                    else
                    {
                        bvisibility = visParam.value;
                        final BytesParam featuresParam = command
                                .getBytes(PmUpdateType.UpdatePM_ModifyParticipantProperties_StreamFeatures);
                        if (featuresParam.length > 0)
                        {
                            streamFeatures.fromBytes(featuresParam.value);
                        }

                        // The participant must already have been added through addParticipant. An
                        // update for an unknown id is dropped, not turned into a new entry.
                        final ParticipantInfoHolder holder = FileTransferManager.getInstance()
                                .getParticipant(pid);

                        if (holder != null)
                        {
                            // The holder gets a new properties object rather than an edit of the
                            // old one, so references taken earlier keep the old values.
                            holder.setParticipantInfo(new ParticipantProperties(pid, name, type,
                                    bvisibility, streamFeatures));

                            // Only an update about this client's own session also copies the name
                            // into ClientInfo.
                            if (pid.isSameAs(SessionManager.sessionId))
                            {
                                // set self in clientinfo
                                ClientInfo.getInstance().setMeetingName(name);
                            }

                            ret = true;
                        }
                        else
                        {
                            // this might happen when this participant
                            // wasn't added
                            Logging.error("FileTransferManager",
                                    "processHandleParticipantProperties: participant not found");
                            ret = false;
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Sub routine of ::handlePMCommand() which processes the update meeting settings related
     * command.
     *
     * @param command the command which should be handled.
     *
     * @return true if setting and state were present, false otherwise.
     */
    private boolean processMeetingSettings(TVCommand command)
    {
        boolean ret = false;
        MeetingSetting settingId = MeetingSetting.MeetingSetting_NONE;
        boolean settingState = false;

        IntParam settingParam = command.getInt(PmUpdateType.UpdatePM_ModifyMeetingSettings_Setting);
        BoolParam stateParam = command
                .getBool(PmUpdateType.UpdatePM_ModifyMeetingSettings_SetSetting);

        // When either value is missing, nothing is stored, no event fires and the method returns
        // false.
        if ((settingParam.length <= 0) || (stateParam.length <= 0))
        {
            Logging.error("FileTransferManager",
                    "processHandleMeetingSettings: MeetingSettings or state incomplete");
            return ret;
        }
        else
        {
            settingId = MeetingSetting.fromCode(settingParam.value);
            settingState = stateParam.value;
            ret = true;
        }

        // EnumMap put replaces the previous state, so a repeated setting keeps only the latest
        // value.
        meetingSettings.put(settingId, settingState);

        final EventData eventData = new EventData();
        eventData.setEnumValue(EventKeys.EP_MEETING_MEETING_SETTING_TYPE, settingId);
        eventData.setBool(EventKeys.EP_MEETING_MEETING_SETTING_VALUE, settingState);

        EventBus.getInstance()
                .fireWithData(EventBus.EventType.EVENT_MEETING_MEETING_SETTINGS_CHANGED, eventData);

        return ret;
    }

    /**
     * Sub routine of ::handlePMCommand() which processes the update stream rights related
     * command.
     *
     * @param command the command which should be handled.
     *
     * @return always false.
     */
    private boolean processStreamRightSetting(TVCommand command)
    {
        // Participant id, stream type and right type are each required. The first missing one is
        // logged and ends the method without any change.
        StreamType streamType = StreamType.StreamType_UNKNOWN;

        BytesParam pidParam = command.getBytes(PmUpdateType.UpdatePM_ModifyRightForStreams_ParticipantId);

        if (pidParam.length <= 0)
        {
            Logging.error("FileTransferManager",
                    "processHandleMeetingStreamRightSetting: missing pid");
            return false;
        }

        SessionKey pid = SessionKey.fromBytes(pidParam.value);

        IntParam streamParam = command.getInt(PmUpdateType.UpdatePM_ModifyRightForStreams_StreamType);

        if (streamParam.length <= 0)
        {
            Logging.error("FileTransferManager",
                    "processHandleMeetingStreamRightSetting: missing stream type");
            return false;
        }

        streamType = StreamType.fromCode(streamParam.value);

        IntParam rightParam = command.getInt(PmUpdateType.UpdatePM_ModifyRightForStreams_RightType);

        if (rightParam.length <= 0)
        {
            Logging.error("FileTransferManager",
                    "processHandleMeetingStreamRightSetting: rightType missing");
            return false;
        }

        final int rightType = rightParam.value;

        // Rights addressed to other participants are read and then ignored. Only this client's own
        // rights are stored, and only then does the event fire.
        if (SessionManager.sessionId.isSameAs(pid))
        {
            /*
             * Apply stream rights setting only to self instance.
             */
            streamRights.put(streamType, Integer.valueOf(rightType));

            final EventData eventData = new EventData();
            eventData.setInt(EventKeys.EP_MEETING_STREAM_RIGHT_RIGHT_TYPE, rightType);
            eventData.setEnumValue(EventKeys.EP_MEETING_STREAM_RIGHT_STREAM_TYPE, streamType);

            EventBus.getInstance().fireWithData(
                    EventBus.EventType.EVENT_MEETING_MEETING_STREAM_RIGHTS_CHANGED, eventData);
        }
        return false;
    }

    /**
     * Generates a list containing all current participants.
     *
     * @return the requested participant list
     */
    public final ParticipantList getAllParticipants()
    {
        // Contains ids only. The order follows the map iteration, which is not defined, and
        // participants added or removed during the loop may or may not appear.
        ParticipantList ret = new ParticipantList();
        for (final SessionKey key : participants.keySet())
        {
            ret.addParticipant(key);
        }

        return ret;
    }

    /**
     * Generates a list of participants with the given type.
     *
     * @param type of which the participant list should be generated.
     *
     * @return the requested participant list.
     */
    public final ParticipantList getParticipantIdsByType(final ParticipantType type)
    {
        ParticipantList ret = new ParticipantList();

        final Set<SessionKey> set = participants.keySet();
        for (final SessionKey pid : set)
        {
            final ParticipantProperties props = getParticipantProperties(pid);
            if (props != null)
            {
                // ORGANIZER excludes organizers who are also presenters, and PRESENTER includes
                // them. SPECTATOR means neither role. Any other requested type yields an empty
                // list.
                if ((type == ParticipantType.ParticipantType_ORGANIZER)
                        && props.type.isOrganizer() && !props.type.isPresenter())
                {
                    ret.addParticipant(pid);
                }
                else if ((type == ParticipantType.ParticipantType_PRESENTER)
                        && (props.type.isPresenter()))
                {
                    ret.addParticipant(pid);
                }
                else if ((type == ParticipantType.ParticipantType_SPECTATOR)
                        && !props.type.isPresenter() && !props.type.isOrganizer())
                {
                    ret.addParticipant(pid);
                }
            }
            else
            {
                // An id whose holder has no properties is logged and left out of the result.
                Logging.error("FileTransferManager", "getParticipantList: properties not found");
            }
        }

        return ret;
    }

    /**
     * Requests the participant with given id.
     *
     * @param id identifies the requested participant.
     * @return instance of ParticipantInfoHolder if id is valid, else null.
     */
    public final ParticipantInfoHolder getParticipant(final SessionKey id)
    {
        return participants.get(id);
    }

    /**
     * Returns the participant name related to the given id.
     *
     * @param id identifies the requested participant.
     *
     * @return the name of the searched participant or an default name if the id wasn't found.
     */
    public final String getParticipantName(final SessionKey id)
    {
        // An unknown id, or a holder without properties, yields the default participant label
        // instead of null.
        String ret = MeetingLabels.participantLabel;

        final ParticipantInfoHolder info = getParticipant(id);

        if (info != null)
        {
            final ParticipantProperties props = info.getParticipantInfo();

            if (props != null)
            {
                ret = props.name;
            }
        }

        return ret;
    }

    /**
     * Returns the participant properties related to the given id.
     *
     * @param id identifies the properties set should be returned.
     *
     * @return the properties related to the given id if success, null otherwise.
     */
    public final ParticipantProperties getParticipantProperties(final SessionKey id)
    {
        ParticipantProperties ret = null;

        final ParticipantInfoHolder info = getParticipant(id);

        if (info != null)
        {
            ret = info.getParticipantInfo();
        }
        else
        {
            Logging.error("FileTransferManager",
                    "getParticipantProperties: participant not found: " + id);
        }

        return ret;
    }

    /**
     * Returns the state of the requested meetingSetting.
     *
     * @param setting the meetingSetting which state should be returned.
     *
     * @return true if meetingSetting is set, false otherwise.
     */
    public final boolean getMeetingSettingsState(final MeetingSetting setting)
    {
        Boolean ret = meetingSettings.get(setting);

        // Every setting is filled in the constructor, so this branch is reached only for a null
        // setting. EnumMap.get(null) returns null rather than throwing.
        if (ret == null)
        {
            ret = false;
            Logging.error("FileTransferManager",
                    "getMeetingSettingsState: setting not found: " + setting);
        }

        return ret;
    }

    /**
     * Returns the id describing the rights for the given streamType.
     *
     * @param streamType which right should be returned.
     *
     * @return the right type for the given streamType.
     */
    public final int getStreamRight(final StreamType streamType)
    {
        // A null streamType makes get return null, and intValue then throws NullPointerException.
        return streamRights.get(streamType).intValue();
    }

    /**
     * Sends a participant properties update for the own participant carrying the given name.
     * The name is also written into the own participant properties object.
     * 
     * @param name the name which should be sent.
     */
    public final void setOwnParticipantName(final String name)
    {
        TVCommand command = new TVCommand(MeetingCommand.MeetingPMCommand);
        // Header fields come first: initialized state, change type, no error, and the configured
        // destination. toCommand then adds the participant fields to the same command.
        command.setByte(MeetingCommand.PmUpdateType.MeetingPMCommand_UpdateState,
                (byte) RequestState.EPMRequestState_Initialized.getValue());
        command.setByte(MeetingCommand.PmUpdateType.MeetingPMCommand_ChangeType,
                PmUpdateType.UpdatePM_ModifyParticipantProperties.getId());
        command.setInt(MeetingCommand.StreamHeaderField.Error,
                MeetingError.MeetingError_None.getCode());

        final byte destination[] = ClientSettings.partner.toBytes();

        command.setBytes(MeetingCommand.StreamHeaderField.Destination, destination);

        final ParticipantProperties ownProperties = getParticipantProperties(SessionManager.sessionId);
        if (ownProperties != null)
        {
            // The name is written into the stored properties before sending, so it changes locally
            // even if the update is never confirmed. Without own properties, nothing is stored or
            // sent.
            ownProperties.name = name;

            final TVCommand sendCommand = ownProperties.toCommand(command);

            SessionManager.getInstance().sendCommand(sendCommand);
        }
        else
        {
            Logging.error("FileTransferManager", "setOwnParticipantName: own properties not found");
        }
    }

    public final void sendCurrentAdminParticipantManager(SessionKey newAdmin)
    {
        TVCommand command = new TVCommand(MeetingCommand.MeetingPMCommand);
        command.setByte(MeetingCommand.PmUpdateType.MeetingPMCommand_UpdateState,
                (byte) MeetingCommand.RequestState.EPMRequestState_Initialized.getValue());
        command.setByte(MeetingCommand.PmUpdateType.MeetingPMCommand_ChangeType,
                PmUpdateType.UpdatePM_SetAdminParticipantManager.getId());
        // The id sent is the stored adminId. When it is still EMPTY, the error below is logged but
        // the command is sent anyway.
        command.setBytes(MeetingCommand.PmUpdateType.UpdatePM_SetAdminParticipantManager_ParticipantID,
                adminId.toBytes());

        if (adminId.isSameAs(SessionKey.EMPTY))
        {
            Logging.error("FileTransferManager",
                    "sendCurrentAdminParticipantManager: current admin pm is unknown");
        }
        command.setInt(MeetingCommand.StreamHeaderField.Error,
                StreamCodes.MeetingError.MeetingError_None.getCode());
        final byte destination[] = ClientSettings.partner.toBytes();
        command.setBytes(MeetingCommand.StreamHeaderField.Destination, destination);

        SessionManager.getInstance().sendCommand(command);
    }

    /**
     * Sends the properties of all participants.
     * @param participantId Affected participant
     */
    public final void sendAllParticipantProperties(SessionKey participantId)
    {
        final Set<SessionKey> set = participants.keySet();
        // Sends one separate command per known participant, each with a freshly built header.
        // Participants without properties are logged and skipped.
        for (final SessionKey pid : set)
        {
            TVCommand command = new TVCommand(MeetingCommand.MeetingPMCommand);
            command.setByte(MeetingCommand.PmUpdateType.MeetingPMCommand_UpdateState,
                    (byte) RequestState.EPMRequestState_Initialized.getValue());
            command.setByte(MeetingCommand.PmUpdateType.MeetingPMCommand_ChangeType,
                    PmUpdateType.UpdatePM_ModifyParticipantProperties.getId());
            command.setInt(MeetingCommand.StreamHeaderField.Error,
                    MeetingError.MeetingError_None.getCode());
            final byte destination[] = ClientSettings.partner.toBytes();
            command.setBytes(MeetingCommand.StreamHeaderField.Destination, destination);
            final ParticipantProperties ownProperties = getParticipantProperties(pid);
            if (ownProperties != null)
            {
                final TVCommand sendCommand = ownProperties.toCommand(command);
                SessionManager.getInstance().sendCommand(sendCommand);

            }
            else
            {
                Logging.error("FileTransferManager", "setOwnParticipantName: own properties not found");
            }
        }
    }

    public final SessionKey getAdminId()
    {    
        return adminId;
    }

    public final void setAdminId(SessionKey adminId)
    {
        this.adminId = adminId;
    }

}
