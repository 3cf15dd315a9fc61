/*
 * Static helpers for sizing, comparing and binary-searching arrays, plus shared empty arrays.
 */
package app.core;

class ArrayUtils
{
	static final int[] EMPTY_INT_ARRAY = new int[0];
	  
	static final long[] EMPTY_LONG_ARRAY = new long[0];
	  
	static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

	public static int idealIntArraySize(int need)
	{
		// Scales to bytes and back so int arrays get the same rounded capacity; e.g. need 10 gives
		// idealByteArraySize(40) = 52, then 52 / 4 = 13.
		return idealByteArraySize(4 * need) / 4;
	}

	public static int idealByteArraySize(int need)
	{
		// Returns the smallest 2^i - 12 for i from 4 to 31 that is at least need, e.g. need 30
		// gives 52; a larger need is returned unchanged.
		int i = 4;
		while (i < 32) {
			if (need <= (1 << i) - 12)
				return (1 << i) - 12;
			i++;
		}
		return need;
	}

	public static boolean objectsEqual(Object a, Object b) {
		return (a == b) || ((a != null) && (a.equals(b)));
	}

	static int binarySearch(int[] array, int size, int value)
	{
		int lo = 0;
		int hi = size - 1;

		while (lo <= hi) {
			// Precedence makes this (lo + hi) >>> 1, and the unsigned shift keeps the midpoint
			// right even if the sum overflows int.
			int mid = lo + hi >>> 1;
			int midVal = array[mid];

			if (midVal < value) {
				lo = mid + 1;
			} else if (midVal > value) {
				hi = mid - 1;
			} else {
				return mid;  // value found
			}
		}
		// Only the first size entries are searched and they must be sorted ascending; a miss
		// returns the complement of the insertion point, e.g. 5 in {1, 3, 7} ends with lo = 2 and
		// returns -3.
		return ~lo;  // value not present
	}
}
