package com.ixnevan.teamviewerlib;

/**
 * Kind of a recorded connection, named like the session kinds of ProtocolTypes.SessionType. The
 * constant names are stored in the connection history.
 */
public enum ConnectionType
{
    Unknown,
    RemoteControl,
    Presentation,
    Filetransfer,
    VPN,
    Meeting,
    RemoteSupport
}
