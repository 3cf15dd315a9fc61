/*
 * Wraps a primitive boolean as a TypedValue of ValueType.Boolean, exposing it boxed through
 * getValue or raw through booleanValue.
 */
package app.core;

public class BooleanValue extends TypedValue
{
  private final boolean value;

  public BooleanValue(boolean value)
  {
    super(ValueType.Boolean, false);
    this.value = value;
  }

  @Override
  public Object getValue()
  {
    return Boolean.valueOf(this.value);
  }

  public boolean booleanValue()
  {
    return this.value;
  }
}
