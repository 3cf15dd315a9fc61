package app.core;

/**
 * A pair of sizes in kilobytes, { total, available }, as the disk and RAM monitors report it.
 */
public class DiskUsage extends TypedValue {

    public DiskUsage(long[] val) {
        super(ValueType.LongArray, true);
        values = val;
    }

    public long[] getValues() {
        return values;
    }

    @Override
    public Object getValue() {
        return values;
    }

    private final long[] values;
}
