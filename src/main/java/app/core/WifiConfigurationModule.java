/*
 * Serves remote Wi-Fi configuration requests. handleRsCommand passes each command to the base
 * module first and handles only the Wi-Fi operation command itself, which carries an operation (a
 * feature id), a uuid and optional JSON data. handleWifiConfigurationOperation validates these,
 * checks the matching feature and dispatches to list, add, change or remove against WifiStore.
 * Each outcome, success or failure, is answered through sendResponse on the configuration stream
 * set in onInitialize. onStart may register a configuration monitor under instanceHash, and onStop
 * removes it.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.core.Command3.IntParam;
import app.core.Command3.StringParam;
import app.core.AppResources.Strings;
import app.core.RSCommandType.ErrorCode;
import app.core.RSCommandType.ResultStatus;
import app.core.OutgoingStreams.OutgoingStreamType;

public class WifiConfigurationModule extends RsModule
{
    /**
     * Key under which the monitor is registered; it is computed once so onStart and onStop use the
     * same value.
     */
    private final int instanceHash = hashCode();


    /**
     * Listener handed to MonitorSingleton for WifiConfigs changes; it is given this module.
     */
    private final MonitorDataListener monitorListener = new MonitorConfigListener(WifiConfigurationModule.this);

    /**
     * Each operation is identified on the wire by the id of its feature flag, both in requests and
     * in the responses that echo it back.
     */
    enum WifiOperation
    {
        Unknown(FeatureFlags.MODULE_ALL_NO_FEATURES),
        Get(FeatureFlags.MWC_GET_WIFI_CONFIGURATIONS),
        Add(FeatureFlags.MWC_ADD_WIFI_CONFIGURATION),
        Change(FeatureFlags.MWC_CHANGE_WIFI_CONFIGURATION),
        Remove(FeatureFlags.MWC_REMOVE_WIFI_CONFIGURATION);

        private WifiOperation(FeatureFlags feature)
        {
            featureId = feature.getId();
        }

        private final int featureId;

        public final int getFeatureId()
        {
            return featureId;
        }

        /**
         * Linear search over the constants; an id matching none of them maps to Unknown, as does
         * the id of MODULE_ALL_NO_FEATURES itself.
         */
        public static final WifiOperation fromFeatureId(int id)
        {
            for (WifiOperation cmd : values())
            {
                if (cmd.getFeatureId() == id)
                    return cmd;
            }
            return Unknown;
        }
    }

    public WifiConfigurationModule()
    {
        // The list built by getSupportedFeatures is what this module declares to the base class.
        super(ModuleType.WifiConfiguration, 3L, getSupportedFeatures());
    }

    @Override
    protected boolean onInitialize()
    {
        setStreamType(OutgoingStreamType.StreamType_RS_Configuration);
        return true;
    }

    @Override
    protected boolean onStart()
    {
        // Monitoring is set up only when hasFeature reports the monitor feature; a failed
        // addMonitor makes the start fail.
        if (hasFeature(FeatureFlags.MWC_MONITOR_CONFIGURATIONS) == true)
        {
            return MonitorSingleton.getInstance().addMonitor(SystemInfoType.WifiConfigs, instanceHash,
                    monitorListener);
        }

        return true;
    }

    @Override
    protected boolean onStop()
    {
        // Removal runs even if onStart never added a monitor.
        MonitorSingleton.getInstance().removeMonitor(SystemInfoType.WifiConfigs, instanceHash);
        return true;
    }
    
    @Override
    public boolean handleTvCommand(DecodedCommand cmd)
    {
        return super.handleTvCommand(cmd);
    }

    @Override
    public boolean handleRsCommand(RSCommand rsCommand)
    {
        // The base class gets the first chance; only commands it leaves unhandled reach the switch
        // below.
        boolean result = super.handleRsCommand(rsCommand);

        if (result == true)
            return true;

        RSCommandType rsCmd = rsCommand.initCommandType();

        switch (rsCmd)
        {
        case RSCmdWifiConfigurationOperation:
            // Reported as handled even when the operation fails, because failures travel back in
            // the response command.
            handleWifiConfigurationOperation(rsCommand);
            return true;
        default:
            return false;
        }
    }


    private void handleWifiConfigurationOperation(RSCommand rsCommand)
    {
        // Fields are read in the order operation, uuid, data; a length of 0 means the field is
        // absent.
        IntParam param = rsCommand
                .getInt(RSCommandType.OperationField.operation);
        if (param.length > 0)
        {
            WifiOperation operation = WifiOperation.fromFeatureId(param.value);
            // The uuid identifies the request and is echoed in every response; without it only a
            // missingParameter reply with an empty uuid can be sent.
            StringParam uuid = rsCommand.getNullTerminatedString(RSCommandType.OperationField.uuid);

            if (uuid.length > 0)
            {
                String jsonData = null;
                StringParam paramData = rsCommand
                        .getString(RSCommandType.OperationField.data);
                // Data is optional here; Get ignores it and the other operations check for null
                // themselves.
                if (paramData.length > 0)
                    jsonData = paramData.value;
                
                String uuidStr = uuid.value;

                // Each case checks its feature again before acting; an operation whose feature is
                // missing is answered with invalidParameter.
                switch (operation)
                {
                case Get:
                    if (hasFeature(FeatureFlags.MWC_GET_WIFI_CONFIGURATIONS))
                        sendConfigurationList(uuidStr);
                    else
                    {
                        Logging.warning("ModuleWifiConfiguration", "Feature GET is not provided!");
                        sendResponse(ResultStatus.failure, RSCommandType.ErrorCode.invalidParameter, null, uuidStr, operation,
                                null);
                    }
                    break;
                case Add:
                    if (hasFeature(FeatureFlags.MWC_ADD_WIFI_CONFIGURATION))
                        addConfigurations(uuidStr, jsonData);
                    else
                    {
                        Logging.warning("ModuleWifiConfiguration", "Feature ADD is not provided!");
                        sendResponse(ResultStatus.failure, RSCommandType.ErrorCode.invalidParameter, null, uuidStr, operation,
                                null);
                    }
                    break;
                case Change:
                    if (hasFeature(FeatureFlags.MWC_CHANGE_WIFI_CONFIGURATION))
                        changeConfigurations(uuidStr, jsonData);
                    else
                    {
                        Logging.warning("ModuleWifiConfiguration", "Feature CHANGE is not provided!");
                        sendResponse(ResultStatus.failure, RSCommandType.ErrorCode.invalidParameter, null, uuidStr,
                                operation, null);
                    }
                    break;
                case Remove:
                    if (hasFeature(FeatureFlags.MWC_REMOVE_WIFI_CONFIGURATION))
                        removeConfigurations(uuidStr, jsonData);
                    else
                    {
                        Logging.warning("ModuleWifiConfiguration", "Feature REMOVE is not provided!");
                        sendResponse(ResultStatus.failure, RSCommandType.ErrorCode.invalidParameter, null, uuidStr,
                                operation, null);
                    }
                    break;
                default:
                    // Reached for Unknown, that is, any operation id that matched no constant.
                    Logging.warning("ModuleWifiConfiguration", "Unknown operation!");
                    sendResponse(ResultStatus.failure, RSCommandType.ErrorCode.invalidParameter, null, uuidStr, operation, null);
                    break;
                }

            }
            else
            {
                Logging.warning("ModuleWifiConfiguration", "Parameter uuid is missing");
                sendResponse(ResultStatus.failure, RSCommandType.ErrorCode.missingParameter, null, null, operation, null);
            }
        }
        else
        {
            Logging.warning("ModuleWifiConfiguration", "Parameter operation is missing");
            // No operation could be read, so Unknown is echoed, whose feature id comes from
            // MODULE_ALL_NO_FEATURES.
            sendResponse(ResultStatus.failure, RSCommandType.ErrorCode.missingParameter, null, null, WifiOperation.Unknown,
                    null);
        }
    }

    /**
     * Converts all stored networks into a JSON array for the Get response. A null list from
     * WifiStore yields failure with no data. Networks JsonFactory can't convert are only logged
     * and left out, so three networks with one failing still give success with a two-element
     * array. An empty list gives success with an empty array.
     */
    void sendConfigurationList(String uuid)
    {
        List<WifiNetwork> configs = WifiStore.getConfigurations();

        String jsonConfigurations = null;
        ResultStatus result = ResultStatus.failure;

        if (configs != null)
        {
            List<JSONObject> jsonConfigList = new ArrayList<JSONObject>(configs.size());

            for (WifiNetwork config : configs)
            {
                JSONObject json = JsonFactory.createJsonWifiConfiguration(config);
                if (json != null)
                    jsonConfigList.add(json);
                else
                    Logging.warning("ModuleWifiConfiguration", "Could not create JSONWifiConfiguration");
            }

            jsonConfigurations = JsonFactory.createJsonArrayFromList(jsonConfigList).toString();
            result = ResultStatus.success;
        }
        else
            Logging.warning("ModuleWifiConfiguration", "Could not get wifi configurations");

        sendResponse(result, null, null, uuid, WifiOperation.Get, jsonConfigurations);
    }

    /**
     * Adds each object in the JSON data and sends one response for the whole batch. Processing
     * continues past failures: overallResult turns to failure on any error and errorCode keeps the
     * last one. For example, an unparseable first entry followed by a store refusal for the second
     * reports unknown. Each successful add raises an info event naming the SSID. Null data gives
     * missingParameter.
     */
    private void addConfigurations(String uuid, String jsonData)
    {
        if (jsonData == null)
        {
            Logging.warning("ModuleWifiConfiguration", "received ADD command without data!");
            sendResponse(ResultStatus.failure, RSCommandType.ErrorCode.missingParameter, null, uuid, WifiOperation.Add, null);
            return;
        }

        List<JSONObject> json = JsonParser.parseJsonObjects(jsonData);

        // A null or empty result from parseJsonObjects counts as unparseable data and answers
        // invalidParameter.
        if (json != null && json.size() > 0)
        {
            ResultStatus overallResult = ResultStatus.success;
            ErrorCode errorCode = null;

            for (JSONObject jsonWifiConfig : json)
            {
                WifiNetwork config = JsonParser.parseWifiConfiguration(jsonWifiConfig);
                if (config != null)
                {
                    if (WifiStore.addConfiguration(config) == true)
                        triggerInfoFormatted(InfoLevel.Info, Strings.rs_event_wifi_added, new Object[]{config.getSsid()});
                    else
                    {
                        Logging.warning("ModuleWifiConfiguration", "Could not add WifiConfiguration!");
                        overallResult = ResultStatus.failure;
                        errorCode = ErrorCode.unknown;
                    }
                }
                else
                {
                    Logging.error("ModuleWifiConfiguration", "Could not parse WifiConfiguration!");
                    overallResult = ResultStatus.failure;
                    errorCode = ErrorCode.invalidParameter;
                }
            }

            sendResponse(overallResult, errorCode, null, uuid, WifiOperation.Add, null);
        }
        else
        {
            Logging.error("ModuleWifiConfiguration", "Could not parse JSONArray!");
            sendResponse(ResultStatus.failure, ErrorCode.invalidParameter, null, uuid, WifiOperation.Add, null);
        }
    }

    /**
     * Follows the same batch rules as addConfigurations, using WifiStore.changeConfiguration and
     * the changed-network event.
     */
    private void changeConfigurations(String uuid, String jsonData)
    {
        if (jsonData == null)
        {
            Logging.warning("ModuleWifiConfiguration", "received CHANGE command without data!");
            sendResponse(ResultStatus.failure, RSCommandType.ErrorCode.missingParameter, null, uuid, WifiOperation.Change,
                    null);
            return;
        }

        List<JSONObject> json = JsonParser.parseJsonObjects(jsonData);

        if (json != null && json.size() > 0)
        {
            ResultStatus overallResult = ResultStatus.success;
            ErrorCode errorCode = null;

            for (JSONObject jsonWifiConfig : json)
            {
                WifiNetwork config = JsonParser.parseWifiConfiguration(jsonWifiConfig);
                if (config != null)
                {
                    if (WifiStore.changeConfiguration(config))
                        triggerInfoFormatted(InfoLevel.Info, Strings.rs_event_wifi_changed, new Object[]{config.getSsid()});
                    else
                    {
                        Logging.warning("ModuleWifiConfiguration", "Could not change WifiConfiguration!");
                        overallResult = ResultStatus.failure;
                        errorCode = ErrorCode.unknown;
                    }
                }
                else
                {
                    Logging.error("ModuleWifiConfiguration", "Could not parse WifiConfiguration!");
                    overallResult = ResultStatus.failure;
                    errorCode = ErrorCode.invalidParameter;
                }
            }

            sendResponse(overallResult, errorCode, null, uuid, WifiOperation.Change, null);
        }
        else
        {
            Logging.error("ModuleWifiConfiguration", "Could not parse JSONArray!");
            sendResponse(ResultStatus.failure, ErrorCode.invalidParameter, null, uuid, WifiOperation.Change, null);
        }
    }

    /**
     * Follows the same batch rules as addConfigurations, but uses only the network id of each
     * parsed entry.
     */
    private void removeConfigurations(String uuid, String jsonData)
    {
        if (jsonData == null)
        {
            Logging.warning("ModuleWifiConfiguration", "received REMOVE command without data!");
            sendResponse(ResultStatus.failure, RSCommandType.ErrorCode.missingParameter, null, uuid, WifiOperation.Remove,
                    null);
            return;
        }

        List<JSONObject> json = JsonParser.parseJsonObjects(jsonData);

        if (json != null && json.size() > 0)
        {
            ResultStatus overallResult = ResultStatus.success;
            ErrorCode errorCode = null;

            for (JSONObject jsonWifiConfig : json)
            {
                WifiNetwork config = JsonParser.parseWifiConfiguration(jsonWifiConfig);
                if (config != null)
                {
                    int netId = config.getNetworkId();
                    // The SSID is looked up before removal so the event can still name the
                    // network; an id without an SSID gives an empty name in the event.
                    String ssid = WifiStore.getSsidById(netId);
                    
                    // The currently active network is not removed: it fails the batch with
                    // deniedBySelfProtection, while the remaining entries are still processed.
                    if (WifiStore.isActiveNetwork(netId))
                    {
                        Logging.error("ModuleWifiConfiguration", "Prevented removing the active wifi config");
                        overallResult = ResultStatus.failure;
                        errorCode = ErrorCode.deniedBySelfProtection;
                    }
                    else
                    {
                        if (WifiStore.removeConfiguration(netId))
                            triggerInfoFormatted(InfoLevel.Info, Strings.rs_event_wifi_removed, new Object[]{(ssid == null? "" : ssid)});
                        else
                        {
                            Logging.warning("ModuleWifiConfiguration", "Could not remove WifiConfiguration!");
                            overallResult = ResultStatus.failure;
                            errorCode = ErrorCode.unknown;
                        }
                    }
                }
                else
                {
                    Logging.error("ModuleWifiConfiguration", "Could not parse WifiConfiguration!");
                    overallResult = ResultStatus.failure;
                    errorCode = ErrorCode.invalidParameter;
                }
            }

            sendResponse(overallResult, errorCode, null, uuid, WifiOperation.Remove, null);
        }
        else
        {
            Logging.error("ModuleWifiConfiguration", "Could not parse JSONArray!");
            sendResponse(ResultStatus.failure, ErrorCode.invalidParameter, null, uuid, WifiOperation.Remove, null);
        }
    }

    /**
     * Builds and sends the single response command for an operation. result and uuid are required.
     * If either is missing it is logged, trips an assertion when assertions are enabled, and falls
     * back to failure or an empty string, so a reply is still sent. resultCode, resultDescription
     * and jsonData are written only when non-null.
     */
    private void sendResponse(ResultStatus result, ErrorCode resultCode, String resultDescription, String uuid,
            WifiOperation operation, String jsonData)
    {
        if (result == null)
        {
            Logging.error("ModuleWifiConfiguration", "sendResponse(): Result is mandatory!");
            assert (false) : "result is mandatory";
            result = ResultStatus.failure;
        }

        if (uuid == null)
        {
            Logging.error("ModuleWifiConfiguration", "sendResponse(): uuid is mandatory!");
            assert (false) : "uuid is mandatory";
            uuid = "";
        }


        RSCommand rsCommand = new RSCommand(RSCommandType.RSCmdWifiConfigurationOperationResponse);
        rsCommand.setInt(RSCommandType.GenericResultField.result, result.getCode());

        if (resultCode != null)
            rsCommand.setInt(RSCommandType.GenericResultField.resultCode, resultCode.getCode());

        if (resultDescription != null)
            rsCommand.setNullTerminatedString(RSCommandType.GenericResultField.resultDescription, resultDescription);

        rsCommand.setNullTerminatedString(RSCommandType.GenericResultField.uuid, uuid);
        // The operation goes back as its feature id, the same encoding the request used.
        rsCommand.setInt(RSCommandType.GenericResultField.operation, operation.getFeatureId());
        
        if (jsonData != null)
            rsCommand.setString(RSCommandType.GenericResultField.data, jsonData);
        
        // Sent on the stream type set in onInitialize.
        sendRsCommand(rsCommand, getStreamType());
    }
    
    /**
     * Lists what this module declares: the configuration fields, the supported encryption types,
     * the four operations and configuration monitoring.
     */
    private static ArrayList<FeatureFlags> getSupportedFeatures()
    {
        ArrayList<FeatureFlags> result = new ArrayList<FeatureFlags>(12);

        result.add(FeatureFlags.MWC_SSID);
        result.add(FeatureFlags.MWC_ENCRYPTION_TYPE);
        result.add(FeatureFlags.MWC_PASSWORD);
        result.add(FeatureFlags.MWC_IDENTIFIER);

        result.add(FeatureFlags.MWC_ANY);
        result.add(FeatureFlags.MWC_OPEN);
        result.add(FeatureFlags.MWC_WEP);
        result.add(FeatureFlags.MWC_WPA_WPA2_PSK);

        result.add(FeatureFlags.MWC_GET_WIFI_CONFIGURATIONS);
        result.add(FeatureFlags.MWC_ADD_WIFI_CONFIGURATION);
        result.add(FeatureFlags.MWC_CHANGE_WIFI_CONFIGURATION);
        result.add(FeatureFlags.MWC_REMOVE_WIFI_CONFIGURATION);

        result.add(FeatureFlags.MWC_MONITOR_CONFIGURATIONS);

        return result;
    }
}
