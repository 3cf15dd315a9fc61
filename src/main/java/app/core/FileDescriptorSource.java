package app.core;

/**
 * Marker for session interfaces (RemoteSession, SessionControl); callers use no member of it.
 */
public interface FileDescriptorSource {
}
