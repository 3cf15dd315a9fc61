/*
 * Wraps an int array as a TypedValue of type IntegerArray, and getValue returns that same array
 * reference.
 */
package app.core;

public class IntArrayValue extends TypedValue {

    /**
     * Constructor.
     * @param val the value
     */
    public IntArrayValue(int[] val) {
        super(ValueType.IntegerArray, true);
        values = val;
    }

    @Override
    public Object getValue() {
        return values;
    }

    private final int[] values;
}
