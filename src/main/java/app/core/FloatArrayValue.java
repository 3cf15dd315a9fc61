/*
 * Typed value of kind FloatArray; getValue returns the very array given to the constructor, not a
 * copy.
 */
package app.core;

public class FloatArrayValue extends TypedValue
{
  private final float[] value;

  public FloatArrayValue(float[] value)
  {
    super(ValueType.FloatArray, true);
    this.value = value;
  }

  @Override
  public Object getValue()
  {
    return this.value;
  }

}
