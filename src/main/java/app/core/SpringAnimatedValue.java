package app.core;

/**
 * Describes a value animated by a spring.
 */
public class SpringAnimatedValue extends AnimatedValue {
    private float friction;
    private float stiffness;
    private float damping;

    /**
     * Sets the fixed damping factor to be applied while inside the edges.
     *
     * @param frictionIn value for friction
     */
    public void setFriction(float frictionIn) {
        this.friction = frictionIn;
    }

    /**
     * Specifies the elastic parameters for edge overscrolling.
     *
     * @param stiffnessIn  spring constant (k)
     * @param dampingRatio damping factor (0 = no damping, 1 = critical damping)
     */
    public void setSpring(float stiffnessIn, float dampingRatio) {
        this.stiffness = stiffnessIn;
        // Stiffness 50 with ratio 1 gives 2 * sqrt(50), about 14.14.
        this.damping = 2.0f * dampingRatio * (float) Math.sqrt(stiffnessIn);
    }

    /**
     * Computes the current acceleration.
     *
     * @return the acceleration to use for the integration
     */
    private float computeAcceleration() {
        float delta = getOverscroll();
        if (delta != 0.0f) {
            // Outside the bounds, a damped spring pulls the value back. Inside, only friction
            // slows the velocity.
            return stiffness * delta - damping * velocity;
        } else {
            return -friction * velocity;
        }
    }

    @Override
    protected void step(int interval) {
        // Interval in ms converted to seconds.
        float duration = interval / 1000.0f;
        // Acceleration is taken once at the start of the step and held constant over it.
        float accel = computeAcceleration();

        // add velocity delta to field value (s' = s + v * dt + 0.5 * a * dt^2)
        position += velocity * duration + 0.5f * accel * duration * duration;

        // adjust velocity (v' = v + a * dt)
        velocity += accel * duration;
    }
}
