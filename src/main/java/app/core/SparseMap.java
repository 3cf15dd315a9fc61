/*
 * Maps int keys to values through two parallel arrays that are filled up to size. Removed entries
 * are marked with the DELETED sentinel and the garbage flag. size, keyAt and valueAt compact the
 * arrays before reading, so an index is only meaningful after such a call.
 */
package app.core;

public class SparseMap<E> implements Cloneable
{
  /**
   * Sentinel compared by identity, so no stored value can be mistaken for it.
   */
  private static final Object DELETED = new Object();

  private int[] keys;
  private Object[] values;
  private int size;
  private boolean garbage = false;

  @Override
  public Object clone() {
    return copy();
  }

  public SparseMap() {
    this(10);
  }

  public SparseMap(int initialCapacity) {
    // A capacity of zero shares the empty arrays instead of allocating new ones.
    if (initialCapacity == 0) {
      keys = ArrayUtils.EMPTY_INT_ARRAY;
      values = ArrayUtils.EMPTY_OBJECT_ARRAY;
    }
    else {
      initialCapacity = ArrayUtils.idealIntArraySize(initialCapacity);
      keys = new int[initialCapacity];
      values = new Object[initialCapacity];
    }

    size = 0;
  }

  @SuppressWarnings("unchecked")
  public SparseMap<E> copy() {
    SparseMap<E> clone = null;

    try {
      clone = (SparseMap<E>) super.clone();
      // The arrays are cloned so the copy's slots are independent, but both maps still reference
      // the same value objects.
      clone.keys = keys.clone();
      clone.values = values.clone();
    }
    catch (CloneNotSupportedException cnse) {
      /* ignore exception, this should not happen since we are Cloneable */
    }

    return clone;
  }

  /**
   * Shifts live entries left over DELETED slots and nulls the slots left behind. Example: values
   * [a, DELETED, c] with size 3 become [a, c] with size 2.
   */
  private void gc() {
    int n = size;
    int o = 0;
    int[] keys = this.keys;
    Object[] values = this.values;

    for (int i = 0; i < n; i++) {
      Object val = values[i];

      if (val != DELETED) {
        if (i != o) {
          keys[o] = keys[i];
          values[o] = val;
          values[i] = null;
        }

        o++;
      }
    }

    garbage = false;
    size = o;
  }

  public int size() {
    if (garbage)
      gc();

    return size;
  }

  public int keyAt(int index) {
    if (garbage)
      gc();

    return keys[index];
  }

  @SuppressWarnings("unchecked")
  public E valueAt(int index) {
    if (garbage)
      gc();

    return (E) values[index];
  }

  /**
   * Nulls the values so they can be collected. Keys are left in place, since a size of 0 hides
   * them.
   */
  public void clear() {
    int n = size;
    Object[] values = this.values;

    for (int i = 0; i < n; i++)
      values[i] = null;

    size = 0;
    garbage = false;
  }

  @Override
  public String toString() {
    // size() runs gc first, so the loop below can read the size field directly.
    if (size() <= 0)
      return "{}";

    StringBuilder buffer = new StringBuilder(size * 28);
    buffer.append('{');

    for (int i = 0; i < size; i++) {
      if (i > 0)
        buffer.append(", ");

      int key = keyAt(i);
      buffer.append(key);
      buffer.append('=');
      E value = valueAt(i);

      // A map that contains itself is printed as a label to avoid endless recursion.
      if (value != this)
        buffer.append(value);

      else
        buffer.append("(this Map)");
    }

    buffer.append('}');
    return buffer.toString();
  }
}
