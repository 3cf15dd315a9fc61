package com.ixnevan.teamviewerlib;

/**
 * How far a recorded connection got. The constant names are stored in the connection history.
 */
public enum SessionRecordState
{
    Unknown,
    LoginSucceeded,
    LoginFailed,
    Ended
}
