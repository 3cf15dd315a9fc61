/*
 * Maps the one-byte command codes of the RS command set to enum constants and back, and groups the
 * parameter-id enums used with those commands. fromCode turns a received byte into a constant
 * through an array filled in the static block, falling back to RSCmdEmpty outside that table,
 * while getCode gives the byte to send. requestFor looks up, in an EnumMap also filled once in the
 * static block, the type that a given type follows in an exchange. The nested enums that implement
 * Command3.ParamKey each give a byte id per parameter name; the three that do not carry int codes
 * instead.
 */
package app.core;

import java.util.EnumMap;
import java.util.Map;

/**
 * Each constant's code equals its position, 0 through 58 with no gaps, and fromCode relies on this
 * because the code indexes COMMANDS_BY_CODE directly. A new constant must take the next code: a
 * code at or past values().length, or a negative one, throws during class initialization when the
 * static block stores it, and a skipped code leaves a null slot that fromCode would return.
 */
public enum RSCommandType {
    /**
     * fromCode also returns RSCmdEmpty for any byte outside 0..58, so a caller cannot tell a
     * received 0 from an out-of-range byte by the result alone.
     */
    RSCmdEmpty(0),
    RSCmdRequestSession(1),
    RSCmdRequestSessionResponse(2),
    RSCmdDiscoverModules(3),
    RSCmdDiscoverModulesResponse(4),
    RSCmdSetupComplete(5),
    RSCmdSetupCompleteResponse(6),
    RSCmdSubscribeModules(7),
    RSCmdSubscribeModulesResponse(8),
    RSCmdSubscribeModulesConfirmed(9),
    RSCmdUnsubscribeModules(10),
    RSCmdUnsubscribeModulesResponse(11),
    RSCmdSessionTeardown(12),
    RSCmdSessionTeardownResponse(13),
    RSCmdSessionSummary(14),
    RSCmdSessionEnd(15),
    RSCmdDeviceInfo(16),
    RSCmdMonitorData(17),
    RSCmdNudge(18),
    RSCmdOpenUri(19),
    RSCmdDiscoverProvidedFeatures(20),
    RSCmdDiscoverProvidedFeaturesResponse(21),
    RSCmdRequestProvidedFeatures(22),
    RSCmdRequestProvidedFeaturesResponse(23),
    RSCmdAppStateUpdate(24),
    RSCmdGetInstalledApps(25),
    RSCmdGetInstalledAppsResponse(26),
    RSCmdGetIcon(27),
    RSCmdGetIconResponse(28),
    RSCmdInstallApp(29),
    RSCmdInstallAppResponse(30),
    RSCmdRemoveApp(31),
    RSCmdRemoveAppResponse(32),
    RSCmdProcessStateUpdate(33),
    RSCmdGetRunningProcesses(34),
    RSCmdGetRunningProcessesResponse(35),
    RSCmdStopProcesses(36),
    RSCmdStopProcessesResponse(37),
    RSCmdGetProcessIcon(38),
    RSCmdGetProcessIconResponse(39),
    RSCmdSetProcessUpdateInterval(40),
    RSCmdSetProcessUpdateIntervalResponse(41),
    RSCmdWifiConfigurationOperation(42),
    RSCmdWifiConfigurationOperationResponse(43),
    RSCmdGetSystemLog(44),
    RSCmdGetSystemLogResponse(45),
    RSCmdGetSystemLogUpdate(46),
    RSCmdSystemLogUpdate(47),
    RSCmdRequestScreenshot(48),
    RSCmdScreenshotResponse(49),
    RSCmdSubscribeModulesConfirmedResponse(50),
    RSCmdEmailConfigurationOperation(51),
    RSCmdEmailConfigurationOperationResponse(52),
    RSCmdExchangeConfigurationOperation(53),
    RSCmdExchangeConfigurationOperationResponse(54),
    RSCmdMobileConfiguration(55),
    RSCmdMobileConfigurationResponse(56),
    RSCmdRequestAllLastMonitorData(57),
    RSCmdSendAccessControls(58);

    /**
     * Ids run 0 through 11, the only ParamKey enum here that uses id 0. The first constant has the
     * same name as the enum, so refer to it as AccessControlType.AccessControlType.
     */
    public enum AccessControlType implements Command3.ParamKey {
      AccessControlType(0),
      FileTransferAccess(1),
      RemoteControlAccess(2),
      DisableRemoteInput(3),
      ChangeDirAllowed(4),
      ControlRemoteTV(5),
      AllowVPN(6),
      AllowPartnerViewDesktop(7),
      ShareMyFiles(8),
      ShareFilesWithMe(9),
      PrintOnMyPrinters(10),
      PrintOnRemotePrinters(11);

        /**
         * Each ParamKey enum stores its id narrowed to a byte; every id written in this file is
         * below 128, so the cast keeps the declared value.
         */
        private final byte code;
        AccessControlType(int code) {
            this.code = (byte)code;
        }
        /**
         * getId is final, so no constant body can change the id a constant reports.
         */
        @Override
        public final byte getId() {
            return code;
        }
    }


    /**
     * Ids 1 to 3, one per kind of process change; id 0 is not used.
     */
    public enum ProcessChangeType implements Command3.ParamKey {
      startedProcesses(1),
      alteredProcesses(2),
      stoppedProcesses(3);

        private final byte code;
        ProcessChangeType(int code) {
            this.code = (byte)code;
        }
        @Override
        public final byte getId() {
            return code;
        }
    }

    public enum AppStateChange implements Command3.ParamKey {
      installed(1),
      replaced(2),
      removed(3),
      dataChanged(4);

        private final byte code;
        AppStateChange(int code) {
            this.code = (byte)code;
        }
        @Override
        public final byte getId() {
            return code;
        }
    }

    /**
     * ImageFormat, ErrorCode and ResultStatus do not implement Command3.ParamKey: they map names
     * to int codes through getCode instead of to parameter ids, and each uses 0 for unknown.
     */
    public enum ImageFormat {
      unknown(0),
      jpeg(1),
      png(2);

        private final int code;
        ImageFormat(int code) {
            this.code = code;
        }
        public final int getCode() {
            return code;
        }
    }

    /**
     * Codes 0 to 6. This enum has no lookup from an int back to a constant, so reading a received
     * code means searching values() for a matching getCode.
     */
    public enum ErrorCode {
      unknown(0),
      missingParameter(1),
      invalidParameter(2),
      fileNotFound(3),
      packageNotFound(4),
      timeout(5),
      deniedBySelfProtection(6);

        private final int code;
        ErrorCode(int code) {
            this.code = code;
        }
        public final int getCode() {
            return code;
        }
    }

    /**
     * getCode gives the declared int, not the ordinal, though for these three constants the two
     * are equal.
     */
    public enum ResultStatus {
      unknown(0),
      success(1),
      failure(2);

        private final int code;
        ResultStatus(int code) {
            this.code = code;
        }
        public final int getCode() {
            return code;
        }
    }

    public enum KeyUuidField implements Command3.ParamKey {
      key(1),
      uuid(2);

        private final byte code;
        KeyUuidField(int code) {
            this.code = (byte)code;
        }
        @Override
        public final byte getId() {
            return code;
        }
    }

    /**
     * In every enum here that has them, result, resultCode and resultDescription take ids 1, 2 and
     * 3; the ids after those vary per enum, so read each parameter with the enum chosen for that
     * command.
     */
    public enum KeyDataField implements Command3.ParamKey {
      result(1),
      resultCode(2),
      resultDescription(3),
      key(4),
      format(5),
      data(6),
      width(7),
      height(8);

        private final byte code;
        KeyDataField(int code) {
            this.code = (byte)code;
        }
        @Override
        public final byte getId() {
            return code;
        }
    }

    public enum DataUuidResultField implements Command3.ParamKey {
      result(1),
      resultCode(2),
      resultDescription(3),
      data(4),
      uuid(5);

        private final byte code;
        DataUuidResultField(int code) {
            this.code = (byte)code;
        }
        @Override
        public final byte getId() {
            return code;
        }
    }

    public enum DataOnlyField implements Command3.ParamKey {
      data(1);

        private final byte code;
        DataOnlyField(int code) {
            this.code = (byte)code;
        }
        @Override
        public final byte getId() {
            return code;
        }
    }

    public enum ResultDataField implements Command3.ParamKey {
      result(1),
      resultCode(2),
      resultDescription(3),
      data(4);

        private final byte code;
        ResultDataField(int code) {
            this.code = (byte)code;
        }
        @Override
        public final byte getId() {
            return code;
        }
    }

    public enum KeyListResultField implements Command3.ParamKey {
      result(1),
      resultCode(2),
      resultDescription(3),
      keys(4),
      uuid(5);

        private final byte code;
        KeyListResultField(int code) {
            this.code = (byte)code;
        }
        @Override
        public final byte getId() {
            return code;
        }
    }

    /**
     * Same names and ids, 1 through 8, as KeyDataField, so either enum produces the same bytes.
     */
    public enum KeyDataResultField implements Command3.ParamKey {
      result(1),
      resultCode(2),
      resultDescription(3),
      key(4),
      format(5),
      data(6),
      width(7),
      height(8);

        private final byte code;
        KeyDataResultField(int code) {
            this.code = (byte)code;
        }
        @Override
        public final byte getId() {
            return code;
        }
    }

    /**
     * Same ids as ResultDataField: result 1, resultCode 2, resultDescription 3, data 4.
     */
    public enum ResultPayloadField implements Command3.ParamKey {
      result(1),
      resultCode(2),
      resultDescription(3),
      data(4);

        private final byte code;
        ResultPayloadField(int code) {
            this.code = (byte)code;
        }
        @Override
        public final byte getId() {
            return code;
        }
    }

    public enum KeyListField implements Command3.ParamKey {
      keys(1),
      uuid(2);

        private final byte code;
        KeyListField(int code) {
            this.code = (byte)code;
        }
        @Override
        public final byte getId() {
            return code;
        }
    }

    public enum KeyResultField implements Command3.ParamKey {
      result(1),
      resultCode(2),
      resultDescription(3),
      key(4),
      uuid(5);

        private final byte code;
        KeyResultField(int code) {
            this.code = (byte)code;
        }
        @Override
        public final byte getId() {
            return code;
        }
    }

    public enum KeyField implements Command3.ParamKey {
      key(1);

        private final byte code;
        KeyField(int code) {
            this.code = (byte)code;
        }
        @Override
        public final byte getId() {
            return code;
        }
    }

    /**
     * Same single id as KeyField: key is 1.
     */
    public enum KeyOnlyField implements Command3.ParamKey {
      key(1);

        private final byte code;
        KeyOnlyField(int code) {
            this.code = (byte)code;
        }
        @Override
        public final byte getId() {
            return code;
        }
    }

    public enum UrlField implements Command3.ParamKey {
      url(1);

        private final byte code;
        UrlField(int code) {
            this.code = (byte)code;
        }
        @Override
        public final byte getId() {
            return code;
        }
    }

    public enum UriField implements Command3.ParamKey {
      uri(1),
      uuid(2);

        private final byte code;
        UriField(int code) {
            this.code = (byte)code;
        }
        @Override
        public final byte getId() {
            return code;
        }
    }

    public enum CycleTimeField implements Command3.ParamKey {
      cycleTime(1);

        private final byte code;
        CycleTimeField(int code) {
            this.code = (byte)code;
        }
        @Override
        public final byte getId() {
            return code;
        }
    }

    /**
     * Its one id is 47, not the 4 that LogField.LogData uses, so the two enums address different
     * parameters despite sharing a constant name.
     */
    public enum LogDataField implements Command3.ParamKey {
      LogData(47);

        private final byte code;
        LogDataField(int code) {
            this.code = (byte)code;
        }
        @Override
        public final byte getId() {
            return code;
        }
    }

    /**
     * Result is 1 and LogData is 4, leaving 2 and 3 unused in this enum.
     */
    public enum LogField implements Command3.ParamKey {
      Result(1),
      LogData(4);

        private final byte code;
        LogField(int code) {
            this.code = (byte)code;
        }
        @Override
        public final byte getId() {
            return code;
        }
    }

    /**
     * Similar names get different ids from KeyDataField: Data is 4 here against 6 there, Width 6
     * against 7, Height 7 against 8. A screenshot parameter read through KeyDataField would
     * therefore pick the wrong entry.
     */
    public enum ScreenshotField implements Command3.ParamKey {
      Result(1),
      Data(4),
      Format(5),
      Width(6),
      Height(7);

        private final byte code;
        ScreenshotField(int code) {
            this.code = (byte)code;
        }
        @Override
        public final byte getId() {
            return code;
        }
    }

    public enum ModuleField implements Command3.ParamKey {
      ModuleType(1),
      ProvidedFeatures(2);

        private final byte code;
        ModuleField(int code) {
            this.code = (byte)code;
        }
        @Override
        public final byte getId() {
            return code;
        }
    }

    public enum ReasonCodeField implements Command3.ParamKey {
        Reason(1),;
        private final byte code;
        ReasonCodeField(int code) {
            this.code = (byte)code;
        }
        @Override
        public final byte getId() {
            return code;
        }
    }

    public enum ModuleTypesField implements Command3.ParamKey {
        ModuleTypes(1),;
        private final byte code;
        ModuleTypesField(int code) {
            this.code = (byte)code;
        }
        @Override
        public final byte getId() {
            return code;
        }
    }

    /**
     * The constant ErrorCode shares its name with the nested ErrorCode enum but is only a
     * parameter id of 3, not one of that enum's codes.
     */
    public enum ModuleStatusField implements Command3.ParamKey {
        ModuleTypes(1),
        ModuleStates(2),
        ErrorCode(3);

        private final byte code;
        ModuleStatusField(int code) {
            this.code = (byte) code;
        }
        @Override
        public final byte getId() {
            return code;
        }
    }


    public enum ModuleTypesOnlyField implements Command3.ParamKey {
        ModuleTypes(1)
        ;

        private final byte code;
        ModuleTypesOnlyField(int code) {
            this.code = (byte)code;
        }

        @Override
        public final byte getId() {
            return code;
        }
    }

    public enum ModuleFlagsField implements Command3.ParamKey {
        ModuleTypes(1),
        ModuleFeatureFlags(2)
        ;

        private final byte code;
        ModuleFlagsField(int code) {
            this.code = (byte)code;
        }

        @Override
        public final byte getId() {
            return code;
        }
    }

    /**
     * Same ids as ModuleField: ModuleType 1 and ProvidedFeatures 2.
     */
    public enum ModuleFeatureField implements Command3.ParamKey {
      ModuleType(1),
      ProvidedFeatures(2);

        private final byte code;
        ModuleFeatureField(int code) {
            this.code = (byte)code;
        }
        @Override
        public final byte getId() {
            return code;
        }
    }

    public enum GenericResultField implements Command3.ParamKey {
      result(1),
      resultCode(2),
      resultDescription(3),
      uuid(4),
      operation(5),
      data(6);

        private final byte code;
        GenericResultField(int code) {
            this.code = (byte)code;
        }
        @Override
        public final byte getId() {
            return code;
        }
    }

    /**
     * Ids differ from GenericResultField for the same names: operation is 1 here against 5 there,
     * uuid 2 against 4, data 3 against 6.
     */
    public enum OperationField implements Command3.ParamKey {
      operation(1),
      uuid(2),
      data(3);

        private final byte code;
        OperationField(int code) {
            this.code = (byte)code;
        }
        @Override
        public final byte getId() {
            return code;
        }
    }

    public enum ModuleFeatureListField implements Command3.ParamKey {
        ModuleTypes(1),
        ModuleFeatureFlags(2);

        private final byte code;
        ModuleFeatureListField(int code) {
            this.code = (byte) code;
        }
        @Override
        public final byte getId() {
            return code;
        }
    }

    public enum SingleModuleTypeField implements Command3.ParamKey {
        ModuleType(1),;
        private final byte code;
        SingleModuleTypeField(int code) {
            this.code = (byte)code;
        }
        @Override
        public final byte getId() {
            return code;
        }
    }

    /**
     * ModuleTypesField, ModuleTypesOnlyField and this enum all give ModuleTypes id 1.
     */
    public enum ModuleTypeListField implements Command3.ParamKey {
        ModuleTypes(1),;
        private final byte code;
        ModuleTypeListField(int code) {
            this.code = (byte)code;
        }
        @Override
        public final byte getId() {
            return code;
        }
    }

    /**
     * Same single id as SingleModuleTypeField: ModuleType is 1.
     */
    public enum ModuleTypeField implements Command3.ParamKey {
      ModuleType(1),;
        private final byte code;
        ModuleTypeField(int code) {
            this.code = (byte)code;
        }
        @Override
        public final byte getId() {
            return code;
        }
    }

    /**
     * Keeps ModuleTypes at 1 and ModuleFeatureFlags at 2, as ModuleFlagsField and
     * ModuleFeatureListField do, and adds ModuleRunStates at 3.
     */
    public enum ModuleRunField implements Command3.ParamKey {
        ModuleTypes(1),
        ModuleFeatureFlags(2),
        ModuleRunStates(3);

        private final byte code;
        ModuleRunField(int code) {
            this.code = (byte)code;
        }

        @Override
        public final byte getId() {
            return code;
        }
    }

    /**
     * Same single id as ReasonCodeField: Reason is 1.
     */
    public enum ReasonField implements Command3.ParamKey {
      Reason(1)
      ;

        private final byte code;
        ReasonField(int code) {
            this.code = (byte)code;
        }
        @Override
        public final byte getId() {
            return code;
        }
    }

    public enum DeviceInfoField implements Command3.ParamKey {
      DeviceInfoString(1),;
        private final byte code;
        DeviceInfoField(int code) {
            this.code = (byte)code;
        }
        @Override
        public final byte getId() {
            return code;
        }
    }

    public enum ProtocolFeaturesField implements Command3.ParamKey {
      ProtocolVersion(1),
      FeatureFlags(2);

        private final byte code;
        ProtocolFeaturesField(int code) {
            this.code = (byte)code;
        }
        @Override
        public final byte getId() {
            return code;
        }
    }

    /**
     * ProtocolVersion is 1 as in ProtocolFeaturesField, but id 2 is UseFeatureFlags here where
     * that enum has FeatureFlags, and id 3 exists only here.
     */
    public enum ProtocolField implements Command3.ParamKey {
      ProtocolVersion(1),
      UseFeatureFlags(2),
      UseProtocolVersion(3),
      ;

        private final byte code;
        ProtocolField(int code) {
            this.code = (byte)code;
        }
        @Override
        public final byte getId() {
            return code;
        }
    }


    /**
     * Enum constants are created before the other static fields, which then initialize in textual
     * order, so values() is complete here; VALUE_COUNT is 59 and gives fromCode its upper bound.
     */
    private static final int VALUE_COUNT = values().length;
    /**
     * Indexed by code; a length equal to the number of constants is enough only because the codes
     * run 0..58 with no gaps.
     */
    private static final RSCommandType[] COMMANDS_BY_CODE = new RSCommandType[VALUE_COUNT];
    /**
     * Keyed by the later type in an exchange, valued by the type it follows; it is private and
     * written only in the static block below, and requestFor reads it.
     */
    private static final Map<RSCommandType, RSCommandType> RESPONSE_TO_COMMAND = new EnumMap<>(RSCommandType.class);
    static {
        // With 59 constants and codes 0..58, each index receives exactly one constant; for example
        // COMMANDS_BY_CODE[49] becomes RSCmdScreenshotResponse.
        for (RSCommandType cmd : RSCommandType.values()) {
            COMMANDS_BY_CODE[cmd.getCode()] = cmd;
        }

        // Each entry maps one type to another in a protocol exchange. A type without an entry
        // yields null from requestFor.
        RESPONSE_TO_COMMAND.put(RSCmdRequestSessionResponse, RSCmdRequestSession);

        // RSCmdSendAccessControls maps to itself, so a loop that calls requestFor on each result
        // until it gets null would never end here; such a loop must also stop when the result
        // equals its input.
        RESPONSE_TO_COMMAND.put(RSCmdSendAccessControls, RSCmdSendAccessControls);

        RESPONSE_TO_COMMAND.put(RSCmdDiscoverModulesResponse, RSCmdDiscoverModules);

        RESPONSE_TO_COMMAND.put(RSCmdSetupCompleteResponse, RSCmdSetupComplete);

        RESPONSE_TO_COMMAND.put(RSCmdSessionTeardownResponse, RSCmdSessionTeardown);
        // Entries chain: requestFor(RSCmdSessionEnd) gives RSCmdSessionTeardownResponse, a second
        // call gives RSCmdSessionTeardown, and a third gives null because RSCmdSessionTeardown is
        // not a key.
        RESPONSE_TO_COMMAND.put(RSCmdSessionEnd, RSCmdSessionTeardownResponse);

        RESPONSE_TO_COMMAND.put(RSCmdSubscribeModulesResponse, RSCmdSubscribeModules);
        // The subscribe entries chain three steps: RSCmdSubscribeModulesConfirmedResponse leads to
        // RSCmdSubscribeModulesConfirmed, that to RSCmdSubscribeModulesResponse, and that to
        // RSCmdSubscribeModules.
        RESPONSE_TO_COMMAND.put(RSCmdSubscribeModulesConfirmed, RSCmdSubscribeModulesResponse);
        RESPONSE_TO_COMMAND.put(RSCmdSubscribeModulesConfirmedResponse, RSCmdSubscribeModulesConfirmed);

        RESPONSE_TO_COMMAND.put(RSCmdUnsubscribeModulesResponse, RSCmdUnsubscribeModules);

        RESPONSE_TO_COMMAND.put(RSCmdDiscoverProvidedFeaturesResponse, RSCmdDiscoverProvidedFeatures);
        RESPONSE_TO_COMMAND.put(RSCmdRequestProvidedFeaturesResponse, RSCmdRequestProvidedFeatures);

        RESPONSE_TO_COMMAND.put(RSCmdGetInstalledAppsResponse, RSCmdGetInstalledApps);

        RESPONSE_TO_COMMAND.put(RSCmdGetIconResponse, RSCmdGetIcon);

        RESPONSE_TO_COMMAND.put(RSCmdInstallAppResponse, RSCmdInstallApp);

        RESPONSE_TO_COMMAND.put(RSCmdRemoveAppResponse, RSCmdRemoveApp);

        RESPONSE_TO_COMMAND.put(RSCmdWifiConfigurationOperationResponse, RSCmdWifiConfigurationOperation);

        RESPONSE_TO_COMMAND.put(RSCmdGetSystemLogResponse, RSCmdGetSystemLog);
        // RSCmdSystemLogUpdate pairs with RSCmdGetSystemLogUpdate, while RSCmdGetSystemLog is
        // already paired with RSCmdGetSystemLogResponse on the line above.
        RESPONSE_TO_COMMAND.put(RSCmdSystemLogUpdate, RSCmdGetSystemLogUpdate);

        // Types such as RSCmdGetRunningProcessesResponse, RSCmdStopProcessesResponse and
        // RSCmdMobileConfigurationResponse get no entry, so requestFor returns null for them.
        RESPONSE_TO_COMMAND.put(RSCmdScreenshotResponse, RSCmdRequestScreenshot);
    }

    /**
     * Set only by the constructor from the declared int; getCode returns it.
     */
    private byte code;

    /**
     * Narrows to byte; every code declared here is at most 58, so no value wraps.
     */
    private RSCommandType(int code) {
        this.code = (byte) code;
    }

    public final byte getCode() {
        return code;
    }

    /**
     * Bytes 0 to 58 index the table directly, and any other byte gives RSCmdEmpty. Java bytes are
     * signed, so an unsigned value of 128 to 255 arrives negative: (byte) 200 is -56, which fails
     * the lower-bound check.
     */
    public static final RSCommandType fromCode(byte code) {
        RSCommandType ret = RSCmdEmpty;
        if ((code < VALUE_COUNT) && (code >= 0)) {
            ret = COMMANDS_BY_CODE[code];
        }
        return ret;
    }


    /**
     * Returns the mapped type, or null for a type with no entry; a null argument also yields null,
     * since EnumMap.get returns null for a null key rather than throwing.
     */
    public static final RSCommandType requestFor(RSCommandType response) {
        return RESPONSE_TO_COMMAND.get(response);
    }
}
