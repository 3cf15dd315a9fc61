/*
 * Holds one participant's name, session key, participant type, visibility flag and stream feature
 * vector, either from explicit values or parsed out of a received command. The parsing constructor
 * reads the ParticipantProperty keys and the Source header field. toCommand writes the
 * UpdatePM_ModifyParticipantProperties keys, which are the keys
 * FileTransferManager.processParticipantProperties reads back. Equality and hashing rest on the
 * fields listed in each method, not on the whole object.
 */
package app.core;

import app.core.Command3.BoolParam;
import app.core.Command3.BytesParam;
import app.core.Command3.IntParam;
import app.core.Command3.LongParam;
import app.core.Command3.StringParam;
import app.core.MeetingCommand.ParticipantProperty;
import app.core.MeetingCommand.PmUpdateType;
import app.core.MeetingCommand.StreamHeaderField;
import app.core.ParticipantFlags.ParticipantType;

/**
 * Class able to store a participant including different function for converting.
 */
public class ParticipantProperties
{
    public String                   name;
    public final SessionKey   id;
    public final ParticipantType    type;
    public boolean                  visible;
    public final FeatureVector      streamFeatures;

    public ParticipantProperties(final SessionKey id, final String name,
            final ParticipantType type, final boolean visible, final FeatureVector streamFeatures)
    {
        this.name = name;
        this.id = id;
        this.type = type;
        this.visible = visible;
        this.streamFeatures = streamFeatures;
    }

    /** Constructor that extracts participant information from a TVCommand. */
    public ParticipantProperties(final TVCommand command)
    {
        String name = "";
        // Each local starts at a default that survives when its parameter is absent (length 0), so
        // a command carrying none of the fields yields an empty name, a key built from 0L, UNKNOWN
        // type, invisible and an empty feature vector.
        SessionKey id = new SessionKey(0L);
        ParticipantType type = ParticipantType.ParticipantType_UNKNOWN;
        boolean visible = false;
        final FeatureVector streamFeatures = new FeatureVector();

        final StringParam nameParam = command.getNullTerminatedString(ParticipantProperty.Name);

        if (nameParam.length > 0)
        {
            name = nameParam.value;
        }

        // The id comes from the command's Source header as a long rather than from a
        // participant-property key.
        final LongParam idParam = command.getLong(StreamHeaderField.Source);
        if (idParam.length > 0)
        {
            id = new SessionKey(idParam.value);
        }

        final IntParam typeParam = command.getInt(ParticipantProperty.Type);
        if (typeParam.length > 0)
        {
            type = ParticipantType.fromCode(typeParam.value);
        }

        final BoolParam visibleParam = command.getBool(ParticipantProperty.Visible);
        if (visibleParam.length > 0)
        {
            visible = visibleParam.value;
        }

        final BytesParam featuresParam = command.getBytes(ParticipantProperty.KnownStreamFeatures);
        if (featuresParam.length > 0)
        {
            streamFeatures.fromBytes(featuresParam.value);
        }

        // Fields are assigned once at the end because id, type and streamFeatures are final; the
        // locals let each default be overridden before that single assignment.
        this.name = name;
        this.id = id;
        this.type = type;
        this.visible = visible;
        this.streamFeatures = streamFeatures;
    }

    /**
     * Returns this ParticipantProperties, serialized as a TVCommand.
     * 
     * @param inst the TVCommand where this ParticipantProperties
     *            should be serialized to.
     */
    public final TVCommand toCommand(TVCommand inst)
    {
        // Writes into the caller's command and returns that same object, so callers such as
        // setOwnParticipantName first set the header fields (state, change type, error,
        // destination) and then let this add the participant fields.
        inst.setBytes(PmUpdateType.UpdatePM_ModifyParticipantProperties_ParticipantID, id.toBytes());
        inst.setNullTerminatedString(PmUpdateType.UpdatePM_ModifyParticipantProperties_Name, name);
        inst.setInt(PmUpdateType.UpdatePM_ModifyParticipantProperties_NewType, type.getCode());
        inst.setBool(PmUpdateType.UpdatePM_ModifyParticipantProperties_Visibility, visible);
        // Desktop status is always sent as 0; no field of this class feeds it.
        inst.setInt(PmUpdateType.UpdatePM_ModifyParticipantProperties_ShowDesktopStatus, 0);
        inst.setBytes(PmUpdateType.UpdatePM_ModifyParticipantProperties_StreamFeatures, streamFeatures.toBytes());

        return inst;
    }

    public final boolean isValid()
    {
        // Only the key is checked, so an object with an empty name or UNKNOWN type still counts as
        // valid.
        return !id.isSameAs(SessionKey.EMPTY);
    }

    @Override
    protected Object clone()
    {
        // Builds a new object from the current fields without calling super.clone; the copy refers
        // to the same FeatureVector instance as this one.
        return new ParticipantProperties(id, name, type, visible, streamFeatures);
    }

    @Override
    public final boolean equals(Object right)
    {
        boolean ret = false;

        if (right instanceof ParticipantProperties)
        {
            ParticipantProperties r = (ParticipantProperties) right;
            // streamFeatures is left out of the comparison, so two objects differing only in
            // features are equal.
            ret = (this.id.isSameAs(r.id) && this.type.equals(r.type) && this.name.equals(r.name)
                    && (this.visible == r.visible));
        }

        return ret;
    }

    @Override
    public final int hashCode()
    {
        // Hashes on the key alone, so objects that equals accepts always share the same id and
        // land in the same bucket.
        return id.hashCode();
    }

    @Override
    public final String toString()
    {
        final String ret = "name: " + this.name + " pid: " + this.id + " Type: " + this.type
                + " FlagVisible: " + this.visible;
        return ret;
    }
}
