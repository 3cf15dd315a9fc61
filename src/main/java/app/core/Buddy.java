/*
 * Holds one contact entry: its ids, names, flags and state, plus a concurrent map from machine id
 * to the MachineBuddy records of that contact. getDisplayName picks a label from the name fields
 * and caches it. The machine methods read, create, add and remove entries in the shared map.
 */
package app.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Buddy
        implements BuddyListElement
{
    public int buddyId = 0;
    public long dyngateId = 0L;
    public int accountId = 0;
    public BuddyGroup connection = null;
    public int priority = 0;
    public int pendingCount = 0;

    public int clientId = 0;
    public int index = 0;
    public String name = "";
    public String nickname;
    public String comment;
    public boolean visible = true;
    public boolean blocked = false;
    public BuddyEnums.ClientState clientState;
    public ClientType status = ClientType.Undefined;
    public AccountType accountType = AccountType.Undefined;
    public String alias;
    public String displayName = null;
    private byte[] token;
    /**
     * Keyed by machine id, with initial capacity 4 and concurrency level 2, so several threads can
     * read and change entries.
     */
    private Map<Integer, MachineBuddy> machines = new ConcurrentHashMap<>(4, 0.75F, 2);

    @Override
    public String toString()
    {
        StringBuilder b = new StringBuilder(30);
        b.append("Buddy id=").append(buddyId);
        b.append(" alias=").append(this.alias);
        b.append(" dyngateID=").append(this.dyngateId);
        b.append(" accountID=").append(this.accountId);
        return b.toString();
    }

    @Override
    public String getDisplayName()
    {
        // The label is computed once and cached, so later changes to alias, name, nickname or the
        // ids have no effect until displayName is set back to null. The order is alias, then name,
        // then nickname, then dyngateId if nonzero, else accountId. For example, a null alias, an
        // empty name and nickname "Sam" give "Sam".
        if (this.displayName == null) {
            if ((this.alias != null) && (this.alias.length() > 0)) {
                this.displayName = this.alias;
            } else if ((this.name != null) && (this.name.length() > 0)) {
                this.displayName = this.name;
            } else if ((this.nickname != null) && (this.nickname.length() > 0)) {
                this.displayName = this.nickname;
            } else if (this.dyngateId != 0L) {
                this.displayName = String.valueOf(this.dyngateId);
            } else {
                this.displayName = String.valueOf(this.accountId);
            }
        }
        return this.displayName;
    }

    /**
     * Never returns null: an unknown id gets a new empty MachineBuddy stored under it, and that
     * record's own machineId field stays 0.
     */
    public MachineBuddy getMachine(int machineId) {
        MachineBuddy machineBuddy = this.machines.get(Integer.valueOf(machineId));
        if (machineBuddy == null) {
            machineBuddy = new MachineBuddy();
            this.machines.put(Integer.valueOf(machineId), machineBuddy);
        }
        return machineBuddy;
    }

    public void removeMachine(int machineId) {
        this.machines.remove(Integer.valueOf(machineId));
    }

    /**
     * Keys the entry by the record's own machineId and replaces any entry already stored under
     * that id.
     */
    public void addMachine(MachineBuddy machineBuddy) {
        this.machines.put(Integer.valueOf(machineBuddy.machineId), machineBuddy);
    }

    /**
     * Unlike getMachine, this returns null for an unknown id and adds nothing.
     */
    public MachineBuddy findMachine(int machineId) {
        return this.machines.get(Integer.valueOf(machineId));
    }

    public void setToken(byte[] token) {
        this.token = token;
    }
}
