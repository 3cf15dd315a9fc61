package app.core;

/**
 * Commands sent over a session: input, quality, resolution, key commands and disconnect.
 */
public interface ControlChannel {
    void setQuality(int quality);

    void setResolution(int width, int height, int depth);

    void setMode(int mode, KeyAction action);

    void sendInputDelayed(int inputType, InputMode phase, int a, int b, long delay);

    void sendInput(int inputType, InputMode phase, int a, int b);

    void sendCommand(KeyCode code, KeyAction action);

    void disconnect();

    /** Down or up of a key or mode switch. */
    enum KeyAction {
    }

    /** Special keys sent with sendCommand. */
    enum KeyCode {
    }
}
