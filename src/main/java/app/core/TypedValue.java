/*
 * Base for values tagged with a ValueType and an array flag, with subclasses supplying the value
 * through getValue. toString and valueToString render it as text: scalars through String.valueOf,
 * and arrays as a comma-separated list in brackets. The formatter is chosen by the runtime array
 * type, and object elements are each wrapped in double quotes.
 */
package app.core;

public abstract class TypedValue {

    //Variables

    private final ValueType type;
    private final boolean array;

    //Constructors

    public TypedValue(final ValueType _type, final boolean _isArray) {
        type = _type;
        array = _isArray;
    }

    //Getter

    public final ValueType getType() {
        return type;
    }

    public final boolean isArray() {
        return array;
    }

    public abstract Object getValue();

    //Methods

    @Override
    public String toString() {
        String str = "Type = " + getType().name() + ", ";
        str += "Value = " + valueToString();
        return str;
    }

    public String valueToString() {
        String valueString;
        final Object value = getValue();
        if (value != null) {
            // The array flag, not the runtime type, decides the bracketing; a flagged value of no
            // listed array type is printed as-is inside brackets.
            if (isArray()) {
                valueString = "[";
                // Object[] is tested first; primitive arrays are not Object[], so each one needs
                // its own branch.
                if (value instanceof Object[])
                    valueString += formatArray((Object[]) value);
                else if (value instanceof boolean[])
                    valueString += formatArray((boolean[]) value);
                else if (value instanceof int[])
                    valueString += formatArray((int[]) value);
                else if (value instanceof long[])
                    valueString += formatArray((long[]) value);
                else if (value instanceof float[])
                    valueString += formatArray((float[]) value);
                else if (value instanceof double[])
                    valueString += formatArray((double[]) value);
                else
                    valueString += value;
                valueString += "]";
            } else {
                valueString = String.valueOf(value);
            }
        } else {
            // A null value prints as the text null, even when the array flag is set.
            valueString = "null";
        }

        return valueString;
    }

    private String formatArray(final Object[] _array) {
        String s = "";
        // A null array yields an empty string. The empty string also marks the first element: {a,
        // b} becomes "a", "b".
        if (_array != null)
            for (final Object o : _array)
                s += s.equals("") ? "\"" + o + "\"" : ", " + "\"" + o + "\"";

        return s;
    }

    private String formatArray(final boolean[] _array) {
        String s = "";
        if (_array != null)
            for (final boolean b : _array)
                s += s.equals("") ? String.valueOf(b) : ", " + String.valueOf(b);

        return s;
    }

    private String formatArray(final int[] _array) {
        String s = "";
        // For example, {1, 2, 3} becomes 1, 2, 3, and an empty array yields an empty string, so
        // the caller prints [].
        if (_array != null)
            for (final int i : _array)
                s += s.equals("") ? String.valueOf(i) : ", " + String.valueOf(i);

        return s;
    }

    private String formatArray(final long[] _array) {
        String s = "";
        if (_array != null)
            for (final long l : _array)
                s += s.equals("") ? String.valueOf(l) : ", " + String.valueOf(l);

        return s;
    }

    private String formatArray(final double[] _array) {
        String s = "";
        if (_array != null)
            for (final double d : _array)
                s += s.equals("") ? String.valueOf(d) : ", " + String.valueOf(d);

        return s;
    }

    private String formatArray(final float[] _array) {
        String s = "";
        if (_array != null)
            for (final float f : _array)
                s += s.equals("") ? String.valueOf(f) : ", " + String.valueOf(f);

        return s;
    }
}
