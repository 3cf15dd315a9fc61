/*
 * Declares an empty abstract subclass of MonitorBase with no members of its own.
 */
package app.core;

public abstract class AbstractSessionBase extends MonitorBase {
}
