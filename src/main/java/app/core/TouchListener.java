/*
 * Callback contract for touch input: press, long press, move and release per pointer, fling, zoom
 * and scroll messages, moving to a point, a position query and a reset.
 */
package app.core;

public interface TouchListener
{
    public enum TouchAction
    {
        UP,
        DOWN,
        DOWN_LONG,
        MOVE
    }
    public enum TouchPointer
    {
        FIRST,
        SECOND
    }

    public void onTouch(TouchPointer pointerId, TouchAction action);

    public void onFling(ScaleAdapter msg);
    public void onZoom(ZoomState state);
    public void onScroll(ScaleModel msg);
    public void moveTo(float x, float y);

    public GestureState getTouchPosition();
    public void reset();
}
