/*
 * Plain record for one machine of a buddy. Its display name is dyngateId as a decimal string, so a
 * new empty record shows "0".
 */
package app.core;

public class MachineBuddy
        implements BuddyListElement
{
    public int machineId;
    public int machineCode;
    public BuddyEnums.AosStatus status;
    public int flags;
    public int buddyId;
    public long dyngateId;

    @Override
    public String toString()
    {
        return "Machine buddyID=" + this.buddyId + " dyngateID=" + this.dyngateId;
    }

    @Override
    public String getDisplayName()
    {
        return String.valueOf(this.dyngateId);
    }
}
