/*
 * Session interface that adds recording, active, enabled and connected state, a label and a
 * timeout to the control channel.
 */
package app.core;

public interface SessionControl extends ControlChannel, RemoteSession, FileDescriptorSource {
    boolean isRecording();

    boolean isActive();

    boolean isEnabled();

    boolean isConnected();

    String getLabel();

    long getTimeout();
}
