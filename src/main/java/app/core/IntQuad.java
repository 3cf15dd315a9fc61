/*
 * Immutable render state of four ints set at construction, each read back by its own getter in
 * constructor-argument order.
 */
package app.core;

public class IntQuad implements RenderState {
    public final int getFirst() {
        return first;
    }

    public final int getSecond() {
        return second;
    }

    public final int getThird() {
        return third;
    }

    public final int getFourth() {
        return fourth;
    }

    public IntQuad(int a, int b, int c, int d) {
        first = a;
        second = b;
        third = c;
        fourth = d;
    }

    private final int first;
    private final int second;
    private final int third;
    private final int fourth;
}
