/*
 * Wraps an arbitrary object as a TypedValue of type DataObject and returns it unchanged from
 * getValue.
 */
package app.core;

public class DataObjectValue extends TypedValue
{

    public DataObjectValue(Object value)
    {
        super(ValueType.DataObject, false);
        this.value = value;
    }

    @Override
    public Object getValue()
    {
        return value;
    }

    private final Object value;
}
