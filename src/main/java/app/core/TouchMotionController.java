/*
 * Keeps the pan and zoom of a view backed by a ScaleModel in a ZoomState and animates release
 * motion with two springs. zoomAt and setCenter change the state at once. moveTo starts a fling
 * that MotionUpdateTask advances on the handler each frame, and reset cancels it. updateBounds
 * derives the range each axis may rest in, and the springs pull values back inside it. ScaleModel
 * changes re-clamp the zoom and bounds through update. setScaleModel must be called before any
 * other method.
 */
package app.core;

import android.os.Handler;
import android.os.SystemClock;

import java.util.Observable;
import java.util.Observer;

public class TouchMotionController implements Observer, ZoomController {

    final SpringAnimatedValue xSpring = new SpringAnimatedValue();
    final SpringAnimatedValue ySpring = new SpringAnimatedValue();

    final ZoomState state = new ZoomState();

    private float minOffsetX;
    private float maxOffsetX;
    private float minOffsetY;
    private float maxOffsetY;

    final Handler handler = new Handler();
    final Runnable frameCallback = new MotionUpdateTask(this);

    private ScaleModel target;

    public TouchMotionController() {
        xSpring.setFriction(2.0f);
        ySpring.setFriction(2.0f);
        // A damping ratio of 1 with stiffness 50 gives a damping of about 14.1, critical damping,
        // so an overscrolled value returns toward the edge without bouncing.
        xSpring.setSpring(50.0f, 1.0f);
        ySpring.setSpring(50.0f, 1.0f);
    }

    @Override
    public void setScaleModel(ScaleModel modelIn) {
        // The old model is unsubscribed so a replaced model no longer triggers update.
        if (target != null) {
            target.deleteObserver(this);
        }
        target = modelIn;
        target.addObserver(this);
    }

    @Override
    public ZoomState getState() {
        return state;
    }

    @Override
    public void zoomAt(float factor, float xAnchor, float yAnchor) {
        float scale = target.getScale();

        float oldLimitIn = state.zoomInLimit(scale);
        float oldLimitOut = state.zoomOutLimit(scale);

        // The factor multiplies the base zoom, which is then clamped to 1..16; base 15 times 1.2
        // gives 18, stored as 16.
        state.resetZoom(state.getBaseZoom() * factor);
        clampZoom();

        // Each offset shifts by the anchor's distance from the center times the change in 1/limit,
        // so the point under the anchor stays put; an anchor at 0.5 moves nothing.
        float newLimitIn = state.zoomInLimit(scale);
        float newLimitOut = state.zoomOutLimit(scale);

        // adjust offset so that image stays at the same position
        state.setZoom(state.getZoom() + (xAnchor - 0.5f) * (1 / oldLimitIn - 1 / newLimitIn));
        state.setRotation(state.getRotation() + (yAnchor - 0.5f) * (1 / oldLimitOut - 1 / newLimitOut));

        // Bounds depend on the zoom limits, so they are recomputed after every zoom.
        updateBounds();

        state.notifyObservers();
    }

    @Override
    public void setCenter(float dx, float dy) {
        float scale = target.getScale();

        float relX = dx / state.zoomInLimit(scale);
        float relY = dy / state.zoomOutLimit(scale);

        // use edge resistance while scrolling outside the bounds
        boolean xOutside = (state.getZoom() > maxOffsetX && relX > 0) || (state.getZoom() < minOffsetX && relX < 0);
        // Dragging further out of bounds moves only 40% of the finger distance, while dragging
        // back inward moves fully.
        if (xOutside) relX *= 0.4f;

        boolean yOutside = (state.getRotation() > maxOffsetY && relY > 0) || (state.getRotation() < minOffsetY && relY < 0);
        if (yOutside) relY *= 0.4f;

        state.setZoom(state.getZoom() + relX);
        state.setRotation(state.getRotation() + relY);
        state.notifyObservers();
    }


    @Override
    public final void moveTo(final float xOffset, final float yOffset) {
        final float scale = target.getScale();
        final long time = SystemClock.uptimeMillis();

        // Fling speeds are divided by the zoom limits like pan deltas, so they are in the same
        // units as the offsets the springs animate.
        xSpring.setValues(state.getZoom(), xOffset / state.zoomInLimit(scale), time);
        ySpring.setValues(state.getRotation(), yOffset / state.zoomOutLimit(scale), time);

        // set permitted bounds for range without edge resistance
        xSpring.setMinValue(minOffsetX);
        xSpring.setMaxValue(maxOffsetX);
        ySpring.setMinValue(minOffsetY);
        ySpring.setMaxValue(maxOffsetY);

        // Posting instead of running directly makes the first frame run on the handler's thread
        // after the current event.
        handler.post(frameCallback);
    }

    @Override
    public final void reset() {
        handler.removeCallbacks(frameCallback);
    }

    /**
     * Half of the fraction that lies outside the view at this limit. Limit 2 gives 0.25, so
     * offsets may rest between 0.25 and 0.75; at a limit of 1 or less the range is just 0.5.
     */
    private float getEdgeResistance(float zoom) {
        // half of the part that lies outside the view at this zoom
        return Math.max(0, (zoom - 1) / zoom * 0.5f);
    }

    private void clampZoom() {
        // don't zoom less than 100%
        if (state.getBaseZoom() < 1.0f) {
            state.resetZoom(1.0f);
        } else if (state.getBaseZoom() > 16.0f) {
            state.resetZoom(16.0f);
        }
    }

    private void updateBounds() {
        float scale = target.getScale();
        float limitIn = state.zoomInLimit(scale);
        float limitOut = state.zoomOutLimit(scale);

        // setting bounds without edge resistance
        minOffsetX = 0.5f - getEdgeResistance(limitIn);
        maxOffsetX = 0.5f + getEdgeResistance(limitIn);
        minOffsetY = 0.5f - getEdgeResistance(limitOut);
        maxOffsetY = 0.5f + getEdgeResistance(limitOut);
    }

    @Override
    public final void update(Observable observableIn, Object arg) {
        // A scale change alters the limits, so zoom and bounds are derived again before observers
        // are told.
        clampZoom();
        updateBounds();
        state.notifyObservers();
    }
}
