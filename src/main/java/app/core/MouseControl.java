package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.util.EnumMap;
import java.util.Map;

/**
 * Translates touch input into a mouse position and mouse button state.
 */
public class MouseControl implements TouchListener {
    private ScaleModel scaleModel;

    /**
     * Holds the last action of each finger, and both start as UP. A finger missing from this map
     * is rejected in onTouch.
     */
    private final Map<TouchPointer, TouchAction> fingerStates;

    private final GestureState mouseState;
    private ZoomState state;

    public MouseControl() {
        this.mouseState = new GestureState();
        this.fingerStates = new EnumMap<>(TouchPointer.class);
        this.fingerStates.put(TouchPointer.FIRST, TouchAction.UP);
        this.fingerStates.put(TouchPointer.SECOND, TouchAction.UP);
    }

    @Override
    public void reset() {
        // After this call, moveTo needs both setScaleModel and onZoom to supply new values before
        // it can run.
        scaleModel = null;
        state = null;
    }

    @Override
    public void onScroll(ScaleModel modelIn) {
        this.scaleModel = modelIn;
    }

    @Override
    public void onFling(final ScaleAdapter scaleAdapterIn) {

    }

    @Override
    public void onZoom(final ZoomState stateIn) {
        this.state = stateIn;
    }

    /**
     * Moves the mouse to the given relative view position
     *
     * @param x x - position
     * @param y y - position
     */
    @Override
    public void moveTo(final float x, final float y) {
        float scale = scaleModel.getScale();

        // calculate offset from center in zoomed state
        float centeredX = (x - 0.5f) / state.zoomInLimit(scale);
        float centeredY = (y - 0.5f) / state.zoomOutLimit(scale);

        // Taking the current position into account.
        float zoom = state.getZoom(), rotation = state.getRotation();
        // The mouse position is the state's current x/y plus the offset, in state units.
        mouseState.setCenter(zoom + centeredX, rotation + centeredY);
        mouseState.notifyObservers();
    }

    // Called if a single finger changes its state
    @Override
    public void onTouch(TouchPointer pointerIn, TouchAction actionIn) {
        TouchAction oldAction = fingerStates.get(pointerIn);
        if (oldAction == null) {
            Logging.error("ControlMouse", "updateTouchState: unknown finger");
        } else {
            // Only cases which change the mouse state are processed.
            switch(pointerIn) {
                // Only a long press and a release of the first finger change the left button. A
                // plain DOWN and any second-finger action are only recorded.
                case FIRST: // In mouse mode only the first finger gestures matter
                    if(actionIn == TouchAction.DOWN_LONG) {
                        mouseState.setDirection(GestureState.Side.LEFT, GestureState.Direction.DOWN);
                    } else if (actionIn == TouchAction.UP) {
                        mouseState.setDirection(GestureState.Side.LEFT, GestureState.Direction.UP);
                    }
                    break;
            }
            // The action is recorded even when the mouse state did not change.
            fingerStates.put(pointerIn, actionIn);
        }
    }

    @Override
    public GestureState getTouchPosition() {
        return mouseState;
    }
}
