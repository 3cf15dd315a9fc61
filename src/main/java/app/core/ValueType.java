/*
 * Value type tags, each with a fixed integer id.
 */
package app.core;

public enum ValueType
{
  Undefined(0),
  String(1),
  StringArray(2),
  Boolean(3),
  BooleanArray(4),
  Integer(5),
  IntegerArray(6),
  Long(7),
  LongArray(8),
  Float(9),
  FloatArray(10),
  Double(11),
  DoubleArray(12),
  DataObject(13);

  private static final int TYPE_COUNT = values().length;
  /**
   * Indexed by id, so every id must be unique and lie between 0 and TYPE_COUNT minus 1. Otherwise
   * the static block throws or overwrites an entry.
   */
  private static final ValueType[] TYPES_BY_ID = new ValueType[TYPE_COUNT];
  
  static
  {
    for (ValueType type : ValueType.values())
      TYPES_BY_ID[type.getId()] = type;
  }
  
  private final int id;

  ValueType(int id)
  {
    this.id = id;
  }
  
  public int getId()
  {
    return id;
  }
}
