package app.core;

/**
 * Callback taking a single boolean result from an operation.
 */
public interface BooleanCallback {

    /**
     * Called with a boolean result.
     *
     * @param successful result value
     */
    void onValue(boolean successful);
}
