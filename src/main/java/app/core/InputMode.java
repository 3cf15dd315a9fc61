package app.core;

/**
 * Phase of one touch input sent over a ControlChannel.
 */
public enum InputMode {
    Down,
    Move,
    Up
}
