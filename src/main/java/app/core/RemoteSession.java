/*
 * Marker type for a remote session that adds nothing to FileDescriptorSource.
 */
package app.core;

public interface RemoteSession extends FileDescriptorSource {
}
