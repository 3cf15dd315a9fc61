/*
 * Specializes authentication for remote-support sessions: it sets the waiting message, rejects a
 * server that answers with the remote-support connection type, and requests that mode in outgoing
 * commands when it is selected. Shared state lives in the properties object, and the
 * connectionType set on rejection is what prepareCommand checks.
 */
package app.core;

import app.core.Command3.IntParam;
import app.core.ConnectionEvents.ConnectionEvent;
import app.core.TVCommandType.ConnectionInfoField;
import com.ixnevan.teamviewerlib.TVApplication;

class RemoteSupportConnection extends AuthenticateHandler
{
    private final PropertiesRemoteControl properties;
  
    RemoteSupportConnection(CommandHandler commands, PropertiesRemoteControl properties) 
    { 
        super(commands, properties);
        
        this.properties = properties; 
    }
  
    @Override protected void onAwait(SessionCleaner session)
    {
        // The waiting text is shown only when a session type was chosen; otherwise the wait
        // display is closed.
        if (properties.sessionType != null)
            session.show(AppResources.Strings.connectingWaitForAccept);
        else
            session.dismiss();
    }
    
    @Override protected void handleAuthResponse(DecodedCommand cmd)
    {
        IntParam connection = cmd.getInt(ConnectionInfoField.ServerConnType);
        
        // A zero-length field means the server sent no connection type, so the value is ignored
        // and normal response handling runs.
        if (connection.length > 0 && connection.value == ProtocolTypes.SessionType.RemoteSupport.getCode())
        {
            properties.connectionType = ProtocolTypes.SessionType.RemoteSupport;
            
            TVApplication.showToastResource(AppResources.Strings.IDS_STATUS_INCOMPATIBLE);
            SessionManager.getInstance().handleConnectionEvent(client.sessionId, ConnectionEvent.ERROR_UNSUPPORTED_CONNECTION_TYPE);
        }
        else
        {
            super.handleAuthResponse(cmd);
        }
    }
    
    @Override protected DecodedCommand prepareCommand(DecodedCommand commandData)
    {
        if (properties.connectionType == ProtocolTypes.SessionType.RemoteSupport)
            commandData.setInt(ConnectionInfoField.PreferredConnectionMode, ProtocolTypes.SessionType.RemoteSupport.getCode());
    
        return super.prepareCommand(commandData);
    }
}
