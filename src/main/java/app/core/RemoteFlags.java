/*
 * Tests whether all bits of a value are set in a flag mask, and keeps a shared default mask that
 * depends on QuickSupport mode.
 */
package app.core;

import com.ixnevan.teamviewerlib.TVApplication;

public class RemoteFlags
{
    public static int defaultFlags = 40;

    public static final boolean hasFlag(int flags, int flagValue)
    {
        return (flags & flagValue) == flagValue;
    }
    
    public static void refreshDefaultFlags()
    {
        defaultFlags = TVApplication.isQuickSupport() ? 104 : 40;
    }
}
