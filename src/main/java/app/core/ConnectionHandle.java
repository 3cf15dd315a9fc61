/*
 * Holds a connection id and an AudioParams owner, both fixed by the constructor, plus an active
 * flag that only subclasses or package code can set.
 */
package app.core;

public class ConnectionHandle
{
    private final long id;
    private final AudioParams owner;
    private boolean active = false;

    public final long getId() {
        return id;
    }

    public ConnectionHandle(long connectionId, AudioParams a) {
        id = connectionId;
        owner = a;
    }

    protected void setActive(boolean newStatus) { this.active = newStatus; }


}
