/*
 * Holds one session-history record: partner id, target address, connection type, start and end
 * times, result, password and partner-list details. serialize puts most fields into a HashMap
 * under fixed "m_" keys and writes that map with Java object serialization. deserialize reads the
 * map back and rebuilds the entry through the constructor and setters. fromSessionInfo builds an
 * entry from a ConnectionEntry instead. Neither serialize nor deserialize touches sessionName or
 * disconnectReason, so those keep their defaults after a round trip.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.ConnectionType;
import com.ixnevan.teamviewerlib.SessionRecordState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Record of one connection for the session history. serialize and deserialize store it as a
 * serialized map of named fields rather than serializing the object itself.
 */
public class ConnectionEntryWithIPs {
    /**
     * Not written by serialize, so an entry returned by deserialize always has the empty string
     * here.
     */
    private String sessionName = "";

    private long dynGateId = 0;
    private String targetIp = "";
    private ConnectionType connectionType = ConnectionType.Unknown;

    private Date startTime = null;
    private Date endTime = null;

    private SessionRecordState sessionResult = SessionRecordState.Unknown;

    private String password = null;

    private boolean partnerListSession = false;
    private int partnerListBuddyId = 0;
    private String partnerListBuddyIdString = null;
    /**
     * Neither serialized nor read back; stays null on every deserialized entry.
     */
    private String disconnectReason = null;

    public ConnectionEntryWithIPs(long dynGateId, String password, ConnectionType connectionType, String targetIp) {
        this.dynGateId = dynGateId;
        this.password = password;
        this.connectionType = connectionType;
        this.targetIp = targetIp;
    }

    public Date getStartTime() {
        return this.startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return this.endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPartnerListSession(boolean partnerListSession) {
        this.partnerListSession = partnerListSession;
    }

    public void setPartnerListBuddyId(int partnerListBuddyId) {
        this.partnerListBuddyId = partnerListBuddyId;
    }

    public int getPartnerListBuddyId() {
        return this.partnerListBuddyId;
    }

    public void setDisconnectReason(String disconnectReason) {
        this.disconnectReason = disconnectReason;
    }

    public void setPartnerListBuddyIdString(String partnerListBuddyIdString) {
        this.partnerListBuddyIdString = partnerListBuddyIdString;
    }

    public long getDynGateId() {
        return this.dynGateId;
    }

    public ConnectionType getConnectionType() {
        return this.connectionType;
    }

    public String getSessionName() {
        return this.sessionName;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public SessionRecordState getSessionResult() {
        return this.sessionResult;
    }

    public void setSessionResult(SessionRecordState sessionResult) {
        this.sessionResult = sessionResult;
    }

    public String getTargetIp() {
        return this.targetIp;
    }

    public byte[] serialize() {
        // Primitive fields are autoboxed as Long, Integer and Boolean here, and deserialize's
        // casts expect exactly those boxed types under the same keys.
        Map map = new HashMap();
        map.put("m_DynGateID", dynGateId);
        map.put("m_TargetIP", targetIp);
        map.put("m_ConnectionType", connectionType);
        map.put("m_StartTime", startTime);
        map.put("m_EndTime", endTime);
        map.put("m_SessionResult", sessionResult);
        map.put("m_Password", password);
        map.put("m_PartnerListSession", partnerListSession);
        map.put("m_PartnerListBuddyID", partnerListBuddyId);
        map.put("m_PartnerListBuddyIDString", partnerListBuddyIdString);
        ByteArrayOutputStream byteoutstream = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(byteoutstream);
            out.writeObject(map);
            // Closing flushes the object stream's buffered data into byteoutstream, so toByteArray
            // must come after it or the array could be incomplete.
            out.close();
            return byteoutstream.toByteArray();
        }
        catch (IOException e) {
            Logging.error("ConnectionEntryWithIPs", "serialize(): could not serialize object");
            // On failure the caller gets an empty array rather than null; passing that array to
            // deserialize fails in the stream header read and yields null.
            return new byte[0];
        }
    }

    public static ConnectionEntryWithIPs deserialize(byte[] bytes) {
        ObjectInputStream in = null;
        Map map;
        try {
            in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            map = (Map)in.readObject();
        }
        catch (StreamCorruptedException e) {
            Logging.error("ConnectionEntryWithIPs", "ConnectionEntryWithIPs( byte[] ): could not deserialize object - StreamCorruptedExc : " + e.getMessage());
            return null;
        }
        catch (IOException e) {
            Logging.error("ConnectionEntryWithIPs", "ConnectionEntryWithIPs( byte[] ): could not deserialize object - IOException: " + e.getMessage());
            return null;
        }
        catch (ClassNotFoundException e) {
            Logging.error("ConnectionEntryWithIPs", "ConnectionEntryWithIPs( byte[] ): could not deserialize object - ClassNotFoundExc: " + e.getMessage());
            return null;
        }
        catch (NegativeArraySizeException e) {
            Logging.error("ConnectionEntryWithIPs", "error in deserialization: " + e.getMessage());
            return null;
        }
        catch (IllegalArgumentException e) {
            Logging.error("ConnectionEntryWithIPs", "error in deserialization: " + e.getMessage());
            return null;
        }

        try {
            // m_DynGateID, m_PartnerListBuddyID and m_PartnerListSession are unboxed into
            // primitives, so the map must hold non-null Long, Integer and Boolean values under
            // those keys.
            long dynGateId = (Long) map.get("m_DynGateID");
            String targetIP = (String) map.get("m_TargetIP");
            ConnectionType connectionType = (ConnectionType) map.get("m_ConnectionType");
            String password = (String) map.get("m_Password");

            ConnectionEntryWithIPs entry = new ConnectionEntryWithIPs(dynGateId, password, connectionType, targetIP);
            // Only the fields serialize wrote are restored; sessionName stays "" and
            // disconnectReason stays null.
            entry.setEndTime((Date) map.get("m_EndTime"));
            entry.setPartnerListBuddyId((Integer) map.get("m_PartnerListBuddyID"));
            entry.setPartnerListBuddyIdString((String) map.get("m_PartnerListBuddyIDString"));
            entry.setPartnerListSession((Boolean) map.get("m_PartnerListSession"));
            entry.setSessionResult((SessionRecordState) map.get("m_SessionResult"));
            entry.setStartTime((Date) map.get("m_StartTime"));

            return entry;
        }
        catch (IllegalArgumentException e) {
            Logging.error("ConnectionEntryWithIPs", "error in deserialization: " + e.getMessage());
            return null;
        }
    }

    /**
     * Copies a ConnectionEntry field by field. getState becomes the session result, getExtraInfo
     * the buddy id string, isExtra the partner-list flag and getExtraId the buddy id. targetIp is
     * always empty for entries built here.
     */
    public static ConnectionEntryWithIPs fromSessionInfo(ConnectionEntry si) {
        ConnectionEntryWithIPs c = new ConnectionEntryWithIPs(si.getConnectionId(), si.getPassword(), si.getConnectionType(), "");

        c.setEndTime(si.getEndTime());
        c.setSessionResult(si.getState());
        c.setPartnerListBuddyIdString(si.getExtraInfo());
        c.setPartnerListSession(si.isExtra());
        c.setPartnerListBuddyId(si.getExtraId());
        c.setStartTime(si.getStartTime());
        // This path copies the name, which deserialize never restores because serialize does not
        // store it.
        c.setSessionName(si.getName());

        return c;
    }
}
