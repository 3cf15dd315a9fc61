/*
 * Pairs a ValueKey with a value. The constructor rejects a null key or value with
 * IllegalArgumentException, and getName takes its text from the key's pushType().
 */
package app.core;

public class NamedValue
{
    public NamedValue(ValueKey key, Object value)
    {
        if(key == null || value == null)
            throw new IllegalArgumentException("null not allowed!");

        this.key = key;
        this.value = value;
    }

    public String getName()
    {
        return key.pushType();
    }

    public Object getValue()
    {
        return value;
    }

    private final Object value;
    private final ValueKey key;
}
