package app.core;

/**
 * This class implements a holder of a floating point value.
 */
public abstract class AnimatedValue {
    /**
     * Current value in the unit that the subclass integrates.
     */
    protected float position;
    /**
     * Current speed of the entity
     */
    protected float velocity;
    /**
     * Maximum when not overscrolling
     */
    protected float maxValue = Float.MAX_VALUE;
    /**
     * Minimum, analog to max value
     */
    protected float minValue = -Float.MAX_VALUE;
    /**
     * Uptime in ms of the last step. Without setValues, the first stepTo measures from 0 and is
     * capped at 50 ms.
     */
    protected long lastTime = 0;

    /**
     * Resets position, velocity and clock together. The bounds are left unchanged.
     */
    public void setValues(final float startValue, final float startVelocity, final long time) {
        this.velocity = startVelocity;
        this.position = startValue;
        this.lastTime = time;
    }

    /**
     * Retrieves the position (field value) at the current time
     *
     * @return field value for the last known update
     */
    public float getPosition() {
        return position;
    }

    /**
     * Checks if the current motion and position is less than the
     * specified thresholds
     *
     * @param speedThreshold  velocity threshold
     * @param valueThreshold  position threshold
     * @return {@code true} if the motion is less than the threshold
     */
    public boolean isWithin(final float speedThreshold, final float valueThreshold) {
        boolean stopped = Math.abs(velocity) < speedThreshold;
        // The threshold widens the bounds. With max 0.75 and threshold 0.01, a position of 0.759
        // still counts as inside, but 0.76 does not.
        boolean inside = position - valueThreshold < maxValue && position + valueThreshold > minValue;
        return stopped && inside;
    }

    /**
     * Specifies the upper bound for this scroll entity
     *
     * @param maxEdge maximum permitted position
     */
    public void setMaxValue(final float maxEdge) {
        this.maxValue = maxEdge;
    }

    /**
     * Specifies the lower bound for this scroll entity
     *
     * @param minEdge minimum permitted position
     */
    public void setMinValue(final float minEdge) {
        this.minValue = minEdge;
    }

    /**
     * Steps the motion to the given time. The elapsed time is limited to 50 msec.
     *
     * @param time the time to step to
     */
    public void stepTo(final long time) {
        // Elapsed time is capped at 50 ms, so a late frame does not produce one large integration
        // step.
        final int delta = (int) (time - lastTime);
        step(delta > 50 ? 50 : delta);
        lastTime = time;
    }

    /**
     * Gets the distance to the edge after overscrolling.
     *
     * @return negative value above the upper bound, positive below the lower bound, zero inside
     */
    protected float getOverscroll() {
        float overscroll = 0;
        if (position > maxValue) {
            // The sign points back toward the violated bound. For max 0.75 and position 0.8, the
            // result is -0.05.
            overscroll = maxValue - position;
        } else if (position < minValue) {
            overscroll = minValue - position;
        }
        return overscroll;
    }

    /**
     * Implements the update step
     *
     * @param delta elapsed time
     */
    protected abstract void step(int delta);
}
