/*
 * Stores a float as a TypedValue of type Float; getFloat returns the primitive and getValue a
 * boxed Float.
 */
package app.core;

public class FloatValue extends TypedValue
{

    public FloatValue(float value)
    {
        super(ValueType.Float, false);
        this.value = value;
    }

    @Override
    public Object getValue()
    {
        return Float.valueOf(value);
    }

    public float getFloat()
    {
        return value;
    }

    private final float value;
}
