/*
 * Holds its own copy of a string; a null argument throws NullPointerException in the constructor.
 */
package app.core;

public class TextValue extends Defaults
{
    private final String text;

    public TextValue(String value)
    {
        this.text = new String(value);
    }

    public final String getText()
    {
        return text;
    }
}
