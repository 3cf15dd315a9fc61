/*
 * Models a 32-bit unsigned sequence counter held in a long, with next and previous wrapping modulo
 * 2^32. It also has a distinct "null" marker instance. Ordering and distance compare the stored
 * longs directly, without wrap-around adjustment, while equality also takes the null marker into
 * account.
 */
package app.core;

public class SequenceNumber implements Comparable
{
    public static final SequenceNumber NULL_VALUE;
    private long value;
    /**
     * Set only by the marker constructor. It affects equals but not compareTo or hashCode, so
     * NULL_VALUE and a plain 0 compare as equal yet are not equals.
     */
    private final boolean nullValue;

    @Override
    public int compareTo(Object other)
    {
        return this.compareValue((SequenceNumber) other);
    }

    public SequenceNumber()
    {
        this.value = 0L;
        this.nullValue = false;
    }

    public SequenceNumber(long value)
    {
        this.value = value;
        this.nullValue = false;
    }

    public SequenceNumber(SequenceNumberMarker marker)
    {
        this.value = 0L;
        this.nullValue = true;
    }

    public SequenceNumber(SequenceNumber other)
    {
        this.value = other.value;
        this.nullValue = other.nullValue;
    }

    public final SequenceNumber next()
    {
        long nextValue;
        // Wraps from 4294967295 to 0. Every other value simply goes up by one.
        if (this.value + 1L > 4294967295L)
        {
            nextValue = (this.value + 1L) & 4294967295L;
        }
        else
        {
            nextValue = this.value + 1L;
        }

        return new SequenceNumber(nextValue);
    }

    public final SequenceNumber previous()
    {
        long previousValue;
        // Wraps from 0 to 4294967295.
        if ((previousValue = this.value - 1L) < 0L)
        {
            previousValue = (this.value - 1L) & 4294967295L;
        }

        return new SequenceNumber(previousValue);
    }

    /**
     * Plain difference of the stored values: 0 minus 4294967295 gives -4294967295, not 1.
     */
    public final long distance(SequenceNumber other)
    {
        return this.value - other.value;
    }

    public final boolean isBeforeOrEqual(SequenceNumber other)
    {
        // Compares stored values without wrap handling, so a wrapped 0 counts as before
        // 4294967295. A null argument gives false.
        return other != null ? this.value - other.value <= 0L : false;
    }

    public final boolean isBefore(SequenceNumber other)
    {
        // Comparing an instance with itself gives false without subtraction, as does null.
        return other != null && other != this ? this.value - other.value < 0L : false;
    }

    /**
     * Values at or above 2^31 come back negative: 4294967295 returns -1.
     */
    public final int getValue()
    {
        return (int)(this.value & 4294967295L);
    }

    @Override
    public final boolean equals(Object other)
    {
        return other != null && other instanceof SequenceNumber ? this.isSameAs((SequenceNumber)other) : false;
    }

    public final boolean isSameAs(SequenceNumber other)
    {
        boolean result = false;
        if (other == this)
        {
            result = true;
        }
        else if (other != null)
        {
            boolean same = other.value == this.value && other.nullValue == this.nullValue;
            result = same;
        }

        return result;
    }

    @Override
    public final int hashCode()
    {
        return (int)(this.value & 4294967295L);
    }

    @Override
    public final String toString()
    {
        return String.valueOf(this.value);
    }

    public int compareValue(SequenceNumber other)
    {
        if (this.value < other.value)
        {
            return -1;
        }
        else
        {
            return this.value == other.value ? 0 : 1;
        }
    }

    static
    {
        NULL_VALUE = new SequenceNumber(SequenceNumberMarker.NullValue);
    }

    public enum SequenceNumberMarker
    {
        NullValue;
    }
}
