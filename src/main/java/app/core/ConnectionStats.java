/*
 * Collects connection statistics as typed key/value pairs and sends them as one statistic command.
 * Keys that are not session-scoped are stored in a static map shared by every instance;
 * session-scoped keys are stored in the instance's own map, filled by setLocal or fillFrom. send()
 * builds one BuddyCommand2, adds the global entries and then the local ones, checks each against
 * its key's ValueType, and passes the command to the application component. The setters check
 * scope and type only through asserts; ranges and string lengths are checked only at send time,
 * where a failing entry is logged and left out.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConnectionStats {
    /**
     * Shared by all instances and never cleared, so every later send() repeats whatever has been
     * set here. Booleans are stored as Long 0 or 1. A ConcurrentHashMap rejects null, so a null
     * String passed to setGlobal throws NullPointerException.
     */
    private static Map<StatisticKey, Object> globalValues = new ConcurrentHashMap();
    private Map<StatisticKey, Object> localValues;
    /**
     * Makes send() one-shot: once true, further calls do nothing, even if more values were set in
     * between.
     */
    private boolean submitted;

    public ConnectionStats( ) {
        this.localValues = new ConcurrentHashMap();
        this.submitted = false;
    }

    /**
     * Copies counters from the session into session-scoped keys. ActionID and TimeoutSecs are
     * value_int keys, so values outside the int range are dropped at send time. SessionType and
     * ConnectionType are always 1, which fits the tinyint range.
     */
    public void fillFrom(BaseSession session) {
        setLocal(ConnectionStats.StatisticKey.ActionID, session.retryCount);
        setLocal(ConnectionStats.StatisticKey.SessionType, 1L);
        setLocal(ConnectionStats.StatisticKey.ConnectionType, 1L);
        setLocal(ConnectionStats.StatisticKey.TimeoutSecs, session.connectAttempts);
        if (session instanceof PropertiesRemoteControl) {
            // Set only for PropertiesRemoteControl sessions. Other sessions leave the key unset,
            // so it is not sent. the request host must be non-null here.
            setLocal(ConnectionStats.StatisticKey.AmazonDemo, session.connectionRequest.host.equals("12345"));
        }
    }

    /**
     * Accepts any long for the integer types; the range for the key's type is checked only in
     * addAll. For example, setGlobal(VersionMajor, 300) is stored here but rejected at send,
     * because VersionMajor is value_tinyint (0 to 255).
     */
    public static void setGlobal(ConnectionStats.StatisticKey key, long value) {
        assert !key.isSessionScoped();

        assert key.getValueType() == ConnectionStats.ValueType.value_tinyint || key.getValueType() == ConnectionStats.ValueType.value_smallint || key.getValueType() == ConnectionStats.ValueType.value_int || key.getValueType() == ConnectionStats.ValueType.value_bigint;

        globalValues.put(key, Long.valueOf(value));
    }

    /**
     * Stores true as 1L and false as 0L, because addAll's value_bit case accepts only Long values.
     */
    public static void setGlobal(ConnectionStats.StatisticKey key, boolean value) {
        assert !key.isSessionScoped();

        assert key.getValueType() == ConnectionStats.ValueType.value_bit;

        globalValues.put(key, value ? Long.valueOf(1L) : Long.valueOf(0L));
    }

    /**
     * Length is checked at send time: at most 2 chars for value_char2 and at most 1000 for
     * value_varchar1000. Every string-typed key is global, so no String overload of setLocal
     * exists.
     */
    public static void setGlobal(ConnectionStats.StatisticKey key, String value) {
        assert !key.isSessionScoped();

        assert key.getValueType() == ConnectionStats.ValueType.value_char2 || key.getValueType() == ConnectionStats.ValueType.value_varchar1000;

        globalValues.put(key, value);
    }

    /**
     * Same rules as setGlobal(long), but stored only in this instance, so other ConnectionStats
     * objects do not see the value.
     */
    public void setLocal(ConnectionStats.StatisticKey key, long value) {
        assert key.isSessionScoped();

        assert key.getValueType() == ConnectionStats.ValueType.value_tinyint || key.getValueType() == ConnectionStats.ValueType.value_smallint || key.getValueType() == ConnectionStats.ValueType.value_int || key.getValueType() == ConnectionStats.ValueType.value_bigint;

        this.localValues.put(key, Long.valueOf(value));
    }

    public void setLocal(ConnectionStats.StatisticKey key, boolean value) {
        assert key.isSessionScoped();

        assert key.getValueType() == ConnectionStats.ValueType.value_bit;

        this.localValues.put(key, value ? Long.valueOf(1L) : Long.valueOf(0L));
    }

    /**
     * Globals are read when send() runs, so values set before this call are included and later
     * changes reach only later sends.
     */
    public void send() {

        if ( !submitted) {

            // Set before the command is built, so an AssertionError thrown while adding entries
            // still leaves the instance marked as submitted and the command unsent.
            submitted = true;

            BuddyCommand2 command = new BuddyCommand2(MeetingParams.StatisticCommand);
            addAll(command, globalValues);
            addAll(command, this.localValues);

            TVApplication.getInstance().getAppComponent().sendCommand(command);
        }
    }

    // Checks each value against the column type of its key before adding it to the command.
    private void addAll(BuddyCommand2 command, Map<StatisticKey, Object> values) {
        // Iterating a ConcurrentHashMap is weakly consistent, so a value put by another thread
        // during send may or may not be included.
        Iterator iterator = values.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry e = (Map.Entry) iterator.next();
            StatisticKey key = (StatisticKey) e.getKey();
            Object value = e.getValue();
            switch (key.getValueType()) {
                case value_bit:
                    if (value instanceof Long) {
                        command.setBool(key, ((Long) value).longValue() != 0L);
                    } else {
                        logInvalidType(key, value);
                    }
                    break;
                case value_tinyint:
                    if (value instanceof Long) {
                        Long l = (Long) value;
                        // tinyint is treated as unsigned 0 to 255. byteValue keeps the low 8 bits,
                        // so 200 becomes the signed byte -56 with the same bit pattern 0xC8.
                        if (l.longValue() >= 0L && l.longValue() <= 255L) {
                            command.setByte(key, l.byteValue());
                        } else {
                            logInvalidValue(key, value);
                        }
                    } else {
                        logInvalidType(key, value);
                    }
                    break;
                case value_smallint:
                    if (value instanceof Long) {
                        Long l = (Long) value;
                        // smallint is signed, from -32768 to 32767, and shortValue is exact within
                        // this range.
                        if (l.longValue() >= -32768L && l.longValue() <= 32767L) {
                            command.setShort(key, l.shortValue());
                        } else {
                            logInvalidValue(key, value);
                        }
                    } else {
                        logInvalidType(key, value);
                    }
                    break;
                case value_int:
                    if (value instanceof Long) {
                        Long l = (Long) value;
                        if (l.longValue() >= Integer.MIN_VALUE && l.longValue() <= Integer.MAX_VALUE) {
                            command.setInt(key, l.intValue());
                        } else {
                            logInvalidValue(key, value);
                        }
                    } else {
                        logInvalidType(key, value);
                    }
                    break;
                case value_bigint:
                    if (value instanceof Long) {
                        // Any long fits bigint, so there is no range check here.
                        command.setLong(key, (Long.valueOf((Long) value)).longValue());
                    } else {
                        logInvalidType(key, value);
                    }
                    break;
                case value_char2:
                    if (value instanceof String) {
                        String s = (String) value;
                        // The length counts UTF-16 chars, so "de" passes and "deu" is logged as an
                        // invalid value.
                        if (s.length() <= 2) {
                            command.setNullTerminatedString(key, s);
                        } else {
                            logInvalidValue(key, value);
                        }
                    } else {
                        logInvalidType(key, value);
                    }
                    break;
                case value_varchar1000:
                    if (value instanceof String) {
                        String s = (String) value;
                        if (s.length() <= 1000) {
                            command.setNullTerminatedString(key, s);
                        } else {
                            logInvalidValue(key, value);
                        }
                    } else {
                        logInvalidType(key, value);
                    }
                    break;
                // Every ValueType constant has its own case above, so this branch is not reached
                // with the current enum.
                default:
                    break;
            }
        }

    }

    /**
     * Logs the value's class name. With assertions enabled, assert false then throws
     * AssertionError, which ends send() before sendCommand runs; with assertions disabled, the
     * entry is skipped and the loop continues.
     */
    private void logInvalidType(ConnectionStats.StatisticKey key, Object value) {
        Logging.error("StatisticManager", "invalid type " + value.getClass().getSimpleName() + " for key " + key);

        assert false;
    }

    /**
     * Uses the same log tag and assertion behavior as logInvalidType, but for a value of the right
     * class that is out of range or too long.
     */
    private void logInvalidValue(ConnectionStats.StatisticKey key, Object value) {
        Logging.error("StatisticManager", "invalid value " + value.toString() + " for key " + key);

        assert false;
    }

    /**
     * Each type fixes the Java class addAll expects (Long or String), the range or length it
     * enforces, and the setter used on the command.
     */
    public static enum ValueType {
        value_bit,
        value_tinyint,
        value_smallint,
        value_int,
        value_bigint,
        value_char2,
        value_varchar1000;

        private ValueType() {
        }

    }

    /**
     * Each constant carries a wire id, a flag that decides whether it goes to the local or global
     * map, and the value type checked at send time.
     */
    public static enum StatisticKey implements Command3.ParamKey {
        ActionID(0, true, ValueType.value_int),
        DynGateID(1, false, ValueType.value_int),
        VersionMajor(2, false, ValueType.value_tinyint),
        VersionMinor(3, false, ValueType.value_tinyint),
        VersionBuild(4, false, ValueType.value_smallint),
        Module(5, false, ValueType.value_tinyint),
        LicenseType(6, false, ValueType.value_int),
        TVLanguage(7, false, ValueType.value_char2),
        WindowsLanguage(8, false, ValueType.value_char2),
        WindowsCountry(9, false, ValueType.value_char2),
        WindowsVersion(10, false, ValueType.value_int),
        UserIsAdministrator(11, false, ValueType.value_bit),
        NumberOfMonitors(12, false, ValueType.value_tinyint),
        VPNInstalled(13, false, ValueType.value_bit),
        ListenOnPort80(14, false, ValueType.value_bit),
        ListenOnPort5938(15, false, ValueType.value_bit),
        ProxySettings(16, false, ValueType.value_tinyint),
        BuddyListLoggedIn(17, false, ValueType.value_bit),
        BuddyListAutologin(18, false, ValueType.value_bit),
        AutoStartAsService(19, false, ValueType.value_bit),
        MinimizeToTray(20, false, ValueType.value_bit),
        PermanentPassword(21, false, ValueType.value_bit),
        PasswordStrength(22, false, ValueType.value_tinyint),
        OptionsOnlyAdmin(23, false, ValueType.value_bit),
        BuddyChatUsed(24, false, ValueType.value_bit),
        BlacklistUsed(25, false, ValueType.value_bit),
        WhitelistUsed(26, false, ValueType.value_bit),
        QuickButtonDisabled(27, false, ValueType.value_bit),
        AccessControlOutgoing(28, false, ValueType.value_tinyint),
        AccessControlIncoming(29, false, ValueType.value_tinyint),
        DisplayNameUsed(30, false, ValueType.value_bit),
        AliasesForIDs(31, false, ValueType.value_bit),
        SessionType(32, true, ValueType.value_tinyint),
        ConnectionType(33, true, ValueType.value_tinyint),
        TimeoutSecs(34, true, ValueType.value_int),
        ConnectionDuration(35, true, ValueType.value_int),
        ConnectionSmartAccess(36, true, ValueType.value_bit),
        ConnectionQuickButton(37, true, ValueType.value_bit),
        VPNUsed(38, true, ValueType.value_bit),
        SessionRecorded(39, true, ValueType.value_bit),
        SessionChatUsed(40, true, ValueType.value_bit),
        WhiteboardUsed(41, true, ValueType.value_bit),
        CtrlAltDelUsed(42, true, ValueType.value_bit),
        RemoteSystemInfoUsed(43, true, ValueType.value_bit),
        RemoteResolutionChanged(44, true, ValueType.value_bit),
        RemoteRebootUsed(45, true, ValueType.value_bit),
        RemoteLogoffUsed(46, true, ValueType.value_bit),
        RemoteUpdateUsed(47, true, ValueType.value_bit),
        RemoteSafeRebootUsed(48, true, ValueType.value_bit),
        DirectionWasChanged(49, true, ValueType.value_bit),
        FiletransferUsed(50, true, ValueType.value_bit),
        PresentationPaused(51, true, ValueType.value_bit),
        ConcurrentRCSessions(52, true, ValueType.value_tinyint),
        ConcurrentPRSessions(53, true, ValueType.value_tinyint),
        IsWebConnector(54, true, ValueType.value_bit),
        SingleWindowSelected(55, true, ValueType.value_bit),
        WindowsAuthUsed(56, true, ValueType.value_bit),
        QualityMode(57, true, ValueType.value_tinyint),
        ClientScaling(58, true, ValueType.value_tinyint),
        AmazonDemo(59, true, ValueType.value_bit),
        EnableInputInPres(60, true, ValueType.value_bit),
        DesktopNotAvailable(61, true, ValueType.value_bit),
        ConnectDeniedInvisible(62, true, ValueType.value_bit),
        ConnectDeniedWrongVersion(63, true, ValueType.value_bit),
        VoipSent(64, true, ValueType.value_bit),
        VideoSent(65, true, ValueType.value_bit),
        TelConPinRequest(66, true, ValueType.value_bit),
        AppSelSetInOptions(67, false, ValueType.value_bit),
        AppSelUsedInSession(68, true, ValueType.value_bit),
        ServerControlShown(69, true, ValueType.value_bit),
        VideoCamIsPresent(70, false, ValueType.value_bit),
        SpeakersPresent(71, false, ValueType.value_bit),
        MicrophonePresent(72, false, ValueType.value_bit),
        MultiUserSupport(73, false, ValueType.value_bit),
        ListenOnPort443(74, false, ValueType.value_bit),
        ReconnectsPerformed(75, true, ValueType.value_smallint),
        EndSessionReason(76, true, ValueType.value_tinyint),
        SessionGracefullyClosed(77, true, ValueType.value_bit),
        LockWorkStation(78, true, ValueType.value_bit),
        ListenPort80Deactivated(79, false, ValueType.value_bit),
        DragNDropFiletransfer(80, true, ValueType.value_bit),
        AddPartnerButtonUsed(81, false, ValueType.value_bit),
        KAConnectionMode(82, false, ValueType.value_tinyint),
        CQSWithAccount(83, false, ValueType.value_bit),
        CQSWithDisclamer(84, false, ValueType.value_bit),
        BlackWhitelistAccounts(85, false, ValueType.value_bit),
        MonitorDriverInstalled(86, false, ValueType.value_bit),
        OptionsPasswordSafe(87, false, ValueType.value_bit),
        ProxyFoundInPAC(88, false, ValueType.value_bit),
        ChatToMachineDisabled(89, false, ValueType.value_bit),
        ChatToMachineUsed(90, false, ValueType.value_bit),
        RemoteRebootReconnect(91, true, ValueType.value_bit),
        RemoteAccessWizardUsed(92, false, ValueType.value_bit),
        RemoteAccessWizardAccountCreated(93, false, ValueType.value_bit),
        RemoteAccessWizardAccountCreatedVia(94, false, ValueType.value_tinyint),
        RemoteAccessWizardAddedComputerToAccount(95, false, ValueType.value_bit),
        PreferredConnectionMode(96, false, ValueType.value_tinyint),
        UseOldPresentationMode(97, false, ValueType.value_bit),
        UDPLocalNAT(98, true, ValueType.value_tinyint),
        UDPRemoteNAT(99, true, ValueType.value_tinyint),
        UDPPingVersion(100, true, ValueType.value_tinyint),
        UDPExternalPort(101, true, ValueType.value_smallint),
        LocalScreenWidth(102, false, ValueType.value_smallint),
        LocalScreenHeight(103, false, ValueType.value_smallint),
        AndroidModel(104, false, ValueType.value_varchar1000);

        private byte id;
        private boolean sessionScoped;
        private ValueType valueType;

        private StatisticKey(int id, boolean sessionScoped, ValueType valueType) {
            // The ids run from 0 to 104, all at most 127, so the byte cast keeps them positive; an
            // id of 128 or more would become negative.
            this.id = (byte) id;
            this.sessionScoped = sessionScoped;
            this.valueType = valueType;
        }

        @Override
        public byte getId() {
            return this.id;
        }

        /**
         * true means the key may be set only through setLocal; false means only through setGlobal,
         * as the setters' asserts require.
         */
        public boolean isSessionScoped() {
            return this.sessionScoped;
        }

        public ValueType getValueType() {
            return this.valueType;
        }

    }
}
