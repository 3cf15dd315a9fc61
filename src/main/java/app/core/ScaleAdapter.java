/*
 * Adds nothing to ObservedDimensions; it is that class under another name.
 */
package app.core;

public class ScaleAdapter extends ObservedDimensions {
}
