/*
 * Holds one shared set of UI state for the meeting main screen: the current screen, the connected
 * and muted flags, and a title. getInstance creates the object on the first call and returns that
 * same object afterwards, so every caller reads and writes the same fields. Setters store values
 * as given, except setTitle.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

public class MeetingMainActivityState
{
    private static MeetingMainActivityState instance;
    private ScreenState state;
    private boolean connected;
    private boolean muted;
    private String title;

    private MeetingMainActivityState()
    {
        // A new instance starts on the EMPTY screen, disconnected and unmuted.
        state = ScreenState.EMPTY;
        connected = false;
        muted = false;
        title = "";
        Logging.info("MeetingMainActivityState", "create instance");
    }

    public static final MeetingMainActivityState getInstance()
    {
        if (instance == null)
            instance = new MeetingMainActivityState();
        return instance;
    }

    public ScreenState getState()
    {
        return state;
    }

    public void setState(ScreenState screenState)
    {
        state = screenState;
    }

    public boolean isConnected()
    {
        return connected;
    }

    public void setConnected(boolean connected)
    {
        this.connected = connected;
    }

    public boolean getMuted()
    {
        return this.muted;
    }

    public void setMuted(boolean muted)
    {
        this.muted = muted;
    }

    public String getTitle()
    {
        return this.title;
    }

    public void setTitle(String title)
    {
        // A null title is stored as an empty string, so getTitle never returns null.
        if (title == null)
            this.title = "";
        else
            this.title = title;
    }

    public static enum ScreenState
    {
        EMPTY,
        LOGIN,
        LOGIN_CONNECTING,
        MEETINGINFO;
    }
}
