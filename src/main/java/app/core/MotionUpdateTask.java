/*
 * Advances both springs of a TouchMotionController by one animation frame and copies their
 * positions into the shared ZoomState through setZoom and setRotation. It reposts itself on the
 * owner's handler until both springs rest, and observers are notified on every frame, including
 * the last.
 */
package app.core;

import android.os.SystemClock;

class MotionUpdateTask implements Runnable {
    final TouchMotionController owner;

    MotionUpdateTask(TouchMotionController own) {
        owner = own;
    }

    @Override
    public void run() {
        final long time = SystemClock.uptimeMillis();

        owner.xSpring.stepTo(time);
        owner.ySpring.stepTo(time);

        // At rest means speed under 0.004 and position within 0.01 of the spring's bounds, on both
        // axes.
        boolean atRest = owner.xSpring.isWithin(0.004f, 0.01f) &&
                owner.ySpring.isWithin(0.004f, 0.01f);

        owner.state.setZoom(owner.xSpring.getPosition());
        owner.state.setRotation(owner.ySpring.getPosition());

        if (!atRest) {
            // schedule the next frame 20 ms after this one started
            long timeNow = SystemClock.uptimeMillis();
            owner.handler.postDelayed(owner.frameCallback, 20 - (timeNow - time));
        }

        owner.state.notifyObservers();
    }
}
