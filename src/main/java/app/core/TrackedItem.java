package app.core;

/**
 * Item with an id and an enabled flag, belonging to an {@code AudioParams} instance.
 */
public class TrackedItem {

    /**
     * Starts disabled.
     */
    private boolean enabled = false;

    private final long id;
    private final AudioParams owner;

    public TrackedItem(long i, AudioParams p) {
        this.id = i;
        this.owner = p;
    }

    public final long getId() {
        return this.id;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Only sets the enabled flag.
     * 
     * @param en new value of the flag
     */
    protected void setEnabled(boolean en) {
        // The owning AudioParams is not notified of the change.
        this.enabled = en;
    }


}
