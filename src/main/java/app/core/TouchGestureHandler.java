/*
 * Turns raw touch events on one view into pan, pinch zoom, double-tap zoom, fling and long-press
 * actions. A single pointer drives a small state machine in gestureState: a press posts a delayed
 * long press, and movement beyond the touch slop switches to PAN. On release, the tracked velocity
 * goes to the ZoomController's moveTo as a fling. A second pointer switches to ZOOM and scales
 * around the pinch midpoint. The TouchListener receives relative positions and finger states. The
 * size provider and both listeners must therefore be set before the first event.
 */
package app.core;

import android.content.Context;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Timer;
import java.util.TimerTask;

public class TouchGestureHandler implements ViewTouchListener {

    /**
     * PANAFTERZOOM is entered when the second finger lifts. On release it flings like PAN, but a
     * move in this mode goes through the slop check again.
     */
    enum GestureMode {
        UNDEFINED,
        PAN,
        PANAFTERZOOM,
        ZOOM
    }

    private final PointF currentPoint = new PointF(0, 0);
    private final PointF secondPointer = new PointF(0, 0);
    private final PointF lastPoint = new PointF(0, 0);
    private final PointF downPoint = new PointF(0, 0);

    private final PointF midPoint = new PointF(0, 0);

    /**
     * Distance between the two pointers at the last pinch update; each move is turned into an
     * incremental zoom against it.
     */
    private float pinchDistance = 0.0f;

    private GestureMode gestureState = GestureMode.UNDEFINED;

    /**
     * Time of the last press that did not start a double tap; a press within 350 ms of it starts
     * the zoom animation.
     */
    private long lastTapTime = 0;

    /**
     * Posted to the view, not to a Timer, so it runs on the view's UI thread. It is removed on a
     * move beyond the slop, on release, on other actions and on a double tap.
     */
    private LongPressTimerTask longPressTask = new LongPressTimerTask();
    /**
     * Replaced on every double tap; its constructor captures motionListener and downPoint at that
     * moment.
     */
    private ZoomTimerTask zoomTask = new ZoomTimerTask();

    private ZoomController motionListener;
    private TouchListener scrollListener;
    private VelocityTracker velocityTracker;

    private ScaleAdapter sizeProvider;

    private final int touchSlop;
    private final int maxFlingVelocity;

    /**
     * Half the system long-press timeout, so long presses are reported sooner than the platform
     * default.
     */
    private final int longPressTimeout = ViewConfiguration.getLongPressTimeout() / 2;

    public TouchGestureHandler(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
    }

    @Override
    public final void setOnScaleListener(ZoomController listener) {
        motionListener = listener;
    }

    @Override
    public final void setOnScrollListener(TouchListener listener) {
        scrollListener = listener;
    }

    /**
     * Method called by the Android runtime
     *
     * @param view     the view reporting the event
     * @param motion description of the event
     */
    @Override
    public final boolean onTouch(View view, MotionEvent motion) {
        final int action = motion.getAction();
        final float x = motion.getX();
        final float y = motion.getY();

        currentPoint.x = x;
        currentPoint.y = y;

        // The tracker is created lazily and released on ACTION_UP or on any other unhandled
        // single-pointer action, so each gesture collects fresh velocity data.
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(motion);

        int actionMask = motion.getAction();
        // With two or more pointers, only the first two are used; the masked action picks between
        // starting a pinch, ending it and scaling.
        if (motion.getPointerCount() > 1) {
            secondPointer.x = motion.getX(1);
            secondPointer.y = motion.getY(1);
            switch (actionMask & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    // The start distance and midpoint are fixed here, and later moves zoom around
                    // this midpoint even if the fingers drift.
                    updatePinchDistance();
                    gestureState = GestureMode.ZOOM;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    gestureState = GestureMode.PANAFTERZOOM;
                    break;
                case MotionEvent.ACTION_MOVE:
                    onPinch(view);
            }
        } else {
            switch (action) {
                // Starting gesture
                case MotionEvent.ACTION_DOWN: {
                    // intercept current scroll if any
                    motionListener.reset();

                    // report a long press after the timeout
                    view.postDelayed(longPressTask, longPressTimeout);

                    // uptimeMillis is used for the double-tap check because it does not jump with
                    // wall-clock changes.
                    long time = SystemClock.uptimeMillis();

                    // Store the first point down to check for scroll/flings and for
                    // zooming
                    downPoint.x = x;
                    downPoint.y = y;
                    lastPoint.x = x;
                    lastPoint.y = y;

                    // report the position and the finger going down
                    float relX = currentPoint.x / sizeProvider.getWidth();
                    float relY = currentPoint.y / sizeProvider.getHeight();
                    // Positions are passed as fractions of the size provider's width and height; x
                    // 540 on a 1080-wide view gives 0.5.
                    scrollListener.moveTo(relX, relY);
                    scrollListener.onTouch(TouchListener.TouchPointer.FIRST, TouchListener.TouchAction.DOWN);
                    // Detect double tapping
                    if (time - lastTapTime < 350) {
                        // stop long press timeout
                        view.removeCallbacks(longPressTask);

                        // prepare a timer which in turn performs 30
                        // zoom steps
                        // when triggered
                        final Timer timer = new Timer();
                        // A fresh task is needed because a TimerTask can be scheduled only once.
                        // It snapshots downPoint, which was just set to this press.
                        zoomTask = new ZoomTimerTask();
                        timer.schedule(zoomTask, 0);
                        // A Timer runs its tasks in order on one thread, so this cancel task runs
                        // only after the zoom loop finishes, and the timer thread then ends.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                            }
                        }, 1);
                        // Returning before lastTapTime is set means a third quick tap is compared
                        // against the first tap, not the second.
                        return true;
                    }

                    lastTapTime = time;
                    break;
                }
                // Stopping gesture
                case MotionEvent.ACTION_UP: {
                    // Start a potential fling - compute the speed

                    if (gestureState == GestureMode.PAN || gestureState == GestureMode.PANAFTERZOOM) {
                        // Velocity in pixels per second is capped at the system maximum, divided
                        // by the view size and negated. The fling therefore runs opposite to the
                        // finger, with the same sign as panning; in any other mode the value
                        // settles with zero speed.
                        velocityTracker.computeCurrentVelocity(1000,
                                maxFlingVelocity);
                        float speedX = -velocityTracker.getXVelocity()
                                / view.getWidth();
                        float speedY = -velocityTracker.getYVelocity()
                                / view.getHeight();
                        motionListener.moveTo(speedX, speedY);
                    } else {
                        // no fling: settle without initial velocity
                        motionListener.moveTo(0.0f, 0.0f);
                    }

                    // Give the velocity tracker back
                    velocityTracker.recycle();
                    velocityTracker = null;
                    view.removeCallbacks(longPressTask);
                    gestureState = GestureMode.UNDEFINED;

                    float relX = currentPoint.x / sizeProvider.getWidth();
                    float relY = currentPoint.y / sizeProvider.getHeight();
                    scrollListener.moveTo(relX, relY);
                    scrollListener.onTouch(TouchListener.TouchPointer.FIRST, TouchListener.TouchAction.UP);
                    break;
                }
                // Here we catch the gesture updates
                case MotionEvent.ACTION_MOVE: {
                    // Deltas are measured from the previous move as fractions of the view size, so
                    // panning is incremental: 108 px right on a 1080-wide view gives dX 0.1 and
                    // setCenter(-0.1, ...).
                    float dX = (x - lastPoint.x) / view.getWidth();
                    float dY = (y - lastPoint.y) / view.getHeight();

                    if (gestureState == GestureMode.ZOOM) {
                        // 20 to the power -dY makes upward motion zoom in, anchored at the first
                        // touch point; dY -0.1 gives a factor of about 1.35.
                        motionListener.zoomAt((float) Math.pow(20, -dY),
                                downPoint.x / view.getWidth(), downPoint.y / view.getHeight());
                    } else if (gestureState == GestureMode.PAN) {
                        motionListener.setCenter(-dX, -dY);
                    } else {
                        // check euclidean distance from initial point
                        float dist = downPoint.x - x;
                        float dy = downPoint.y - y;
                        float distSq = dist * dist + dy * dy;
                        // Until the finger leaves a circle of touchSlop pixels around the first
                        // touch, the gesture stays undecided, so small jitter neither pans nor
                        // cancels a long press.
                        if ((float) Math.sqrt(distSq) >= touchSlop) {
                            // abort long press timer
                            view.removeCallbacks(longPressTask);
                            gestureState = GestureMode.PAN;
                        }
                    }
                    // lastPoint is updated on every move, including undecided ones, so the first
                    // pan step covers only the motion after the slop was crossed.
                    lastPoint.x = x;
                    lastPoint.y = y;
                    break;
                }

                // Any other single-pointer action, such as ACTION_CANCEL, ends the gesture without
                // calling moveTo, so no fling or settle starts.
                default: {
                    // Give the velocity tracker back
                    velocityTracker.recycle();
                    velocityTracker = null;
                    view.removeCallbacks(longPressTask);

                    gestureState = GestureMode.UNDEFINED;
                }
            }
        }

        // Consuming every event keeps the rest of the gesture coming to this listener.
        return true;
    }

    private void updatePinchDistance() {
        float dx = currentPoint.x - secondPointer.x;
        float dy = currentPoint.y - secondPointer.y;
        pinchDistance = (float) Math.sqrt(dx * dx + dy * dy);
        midpoint(midPoint, currentPoint, secondPointer);
    }

    private void onPinch(View scaledView) {
        final float dx = currentPoint.x - secondPointer.x;
        final float dy = currentPoint.y - secondPointer.y;
        final float distance = (float) Math.sqrt(dx * dx + dy * dy);
        // The change in finger distance is measured in view widths and raised as a power of 20;
        // spreading the fingers by 10% of the width gives a factor of about 1.35.
        final float zoom = (distance - pinchDistance) / scaledView.getWidth();
        pinchDistance = distance;

        final float factor = (float) Math.pow(20.0f, zoom);
        motionListener.zoomAt(factor, midPoint.x / scaledView.getWidth(), midPoint.y / scaledView.getHeight());
    }

    private void midpoint(PointF target, PointF p1, PointF p2) {
        target.x = (p1.x + p2.x) / 2.0f;
        target.y = (p1.y + p2.y) / 2.0f;
    }

    @Override
    public final void setSizeProvider(ScaleAdapter sizeProvider) {
        this.sizeProvider = sizeProvider;
    }

    @Override
    public final void removeListeners() {
        scrollListener = null;
        motionListener = null;
    }

    /**
     * Reports a long press only if neither a pan nor a pinch has started, using the latest pointer
     * position.
     */
    class LongPressTimerTask extends TimerTask {
        private LongPressTimerTask() {
        }

        @Override
        public void run() {
            if (gestureState == GestureMode.UNDEFINED) {
                float relX = currentPoint.x / sizeProvider.getWidth();
                float relY = currentPoint.y / sizeProvider.getHeight();

                scrollListener.moveTo(relX, relY);
                scrollListener.onTouch(TouchListener.TouchPointer.FIRST, TouchListener.TouchAction.DOWN_LONG);
            }
        }
    }

    /**
     * Field initializers run at construction, so each task keeps the ZoomController and press
     * position from the moment the double tap was detected.
     */
    class ZoomTimerTask extends TimerTask {
        private final ZoomController listener = motionListener;
        private final float anchorX = downPoint.x;
        private final float anchorY = downPoint.y;

        private ZoomTimerTask() {
        }

        @Override
        public void run() {
            // Runs on the Timer's thread. Thirty steps of 1.02, about 10 ms apart, compound to
            // roughly 1.81 times the zoom over about 300 ms.
            for (int i = 0; i < 30; i++) {
                listener.zoomAt(1.02f, anchorX
                                / sizeProvider.getWidth(),
                        anchorY / sizeProvider.getHeight());
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
