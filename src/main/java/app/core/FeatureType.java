/*
 * Enumerates the widget kinds, including a none value and a test value.
 */
package app.core;

public enum FeatureType {
    WIDGET_NONE,
    WIDGET_SESSIONLIST,
    WIDGET_CHAT,
    WIDGET_CONFERENCE,
    WIDGET_AUDIO,
    WIDGET_VIDEO,
    WIDGET_WHITEBOARD,
    WIDGET_TEST
}
