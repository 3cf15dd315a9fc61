/*
 * Maps keys to values using two parallel arrays: hashes keeps the keys' hash codes sorted
 * ascending, and array holds each entry's key at slot 2i and its value at 2i+1. A lookup
 * binary-searches the hash, then scans the neighbouring slots that share that hash for an equal
 * key; inserts and removals shift the tail of both arrays. Capacity grows 0, 4, 8, then by half,
 * and shrinks once fewer than a third of the slots are used. Arrays of capacity 4 and 8 are
 * recycled through two static free lists that all instances share, guarded by a lock on
 * PoolLock.class.
 */
package app.core;

import java.util.Map;

public class CompactArrayMap<K, V> {
    /**
     * Sorted ascending over the first size slots, so equal hashes sit next to each other; a null
     * key is stored with hash 0.
     */
    int[] hashes = ArrayUtils.EMPTY_INT_ARRAY;
    /**
     * Two slots per entry; every slot at or past 2*size is kept null, and recycleArrays relies on
     * that.
     */
    Object[] array = ArrayUtils.EMPTY_OBJECT_ARRAY;
    int size = 0;
    /**
     * Head of the free list for capacity 4: slot 0 links to the next pooled array and slot 1 holds
     * the matching hashes array; pool4Size counts its arrays, capped at 10.
     */
    static Object[] pool4;
    static int pool4Size;
    /**
     * Same free list for capacity 8; its length is counted in cacheSize.
     */
    static Object[] pool8;

    static int cacheSize;

    // Returns the index of the key, or the bitwise complement of its insertion point.
    int indexOfKey(Object key, int hash) {
        int count = this.size;
        // An empty map returns -1, which is ~0: insert at position 0.
        if(count == 0) {
            return -1;
        } else {
            // A negative result is returned unchanged below. A match can land anywhere inside a
            // run of equal hashes, so the code scans in both directions.
            int index = ArrayUtils.binarySearch(this.hashes, count, hash);
            if(index >= 0) {
                if(key.equals(this.array[index << 1])) {
                    return index;
                }

                int end;
                for(end = index + 1; end < count && this.hashes[end] == hash; ++end) {
                    if(key.equals(this.array[end << 1])) {
                        return end;
                    }
                }

                for(int i = index - 1; i >= 0 && this.hashes[i] == hash; --i) {
                    if(key.equals(this.array[i << 1])) {
                        return i;
                    }
                }

                // No equal key was found, so the insertion point lies just after the run of equal
                // hashes. Example: for hashes [3,7,7,9] and an absent key with hash 7, the forward
                // scan stops at end 3, where 9 appears, and ~3 is returned.
                return ~end;
            } else {
                return index;
            }
        }
    }


    /**
     * Runs the same search as indexOfKey for the null key, which put always stores with hash 0,
     * and compares slots with null by identity.
     */
    int indexOfNullKey() {
        int count = this.size;
        if(count == 0) {
            return -1;
        } else {
            int index = ArrayUtils.binarySearch(this.hashes, count, 0);
            if(index >= 0) {
                if(null == this.array[index << 1]) {
                    return index;
                }

                int end;
                for(end = index + 1; end < count && this.hashes[end] == 0; ++end) {
                    if(null == this.array[end << 1]) {
                        return end;
                    }
                }

                for(int i = index - 1; i >= 0 && this.hashes[i] == 0; --i) {
                    if(null == this.array[i << 1]) {
                        return i;
                    }
                }

                return ~end;
            } else {
                return index;
            }
        }
    }

    /**
     * Takes a pooled array pair when capacity is exactly 4 or 8 and that pool is non-empty,
     * detaching it by nulling its link and hashes slots. Any other capacity, or an empty pool,
     * gets fresh arrays.
     */
    private void allocArrays(int capacity) {
        Object[] cached;
        if(capacity == 8) {
            synchronized(PoolLock.class) {
                if(pool8 != null) {
                    cached = pool8;
                    this.array = cached;
                    pool8 = (Object[])cached[0];
                    this.hashes = (int[])((int[])cached[1]);
                    cached[1] = null;
                    cached[0] = null;
                    --cacheSize;
                    return;
                }
            }
        } else if(capacity == 4) {
            synchronized(PoolLock.class) {
                if(pool4 != null) {
                    cached = pool4;
                    this.array = cached;
                    pool4 = (Object[])cached[0];
                    this.hashes = (int[])((int[])cached[1]);
                    cached[1] = null;
                    cached[0] = null;
                    --pool4Size;
                    return;
                }
            }
        }

        this.hashes = new int[capacity];
        this.array = new Object[capacity << 1];
    }

    /**
     * Pushes arrays of length 4 or 8 onto the matching pool while it holds fewer than 10. Arrays
     * of other sizes, and any arriving at a full pool, are simply dropped. count is the number of
     * live entries in oldArray.
     */
    private static void recycleArrays(int[] oldHashes, Object[] oldArray, int count) {
        if(oldHashes.length == 8) {
            synchronized(PoolLock.class) {
                if(cacheSize < 10) {
                    oldArray[0] = pool8;
                    oldArray[1] = oldHashes;

                    // Clears the slots from 2*count-1 down to 2 so pooled arrays keep no keys or
                    // values alive; slots 0 and 1 are reused as the link and the hashes. For count
                    // 3, slots 5, 4, 3 and 2 are cleared.
                    for(count = (count << 1) - 1; count >= 2; --count) {
                        oldArray[count] = null;
                    }

                    pool8 = oldArray;
                    ++cacheSize;
                }
            }
        } else if(oldHashes.length == 4) {
            synchronized(PoolLock.class) {
                if(pool4Size < 10) {
                    oldArray[0] = pool4;
                    oldArray[1] = oldHashes;

                    for(count = (count << 1) - 1; count >= 2; --count) {
                        oldArray[count] = null;
                    }

                    pool4 = oldArray;
                    ++pool4Size;
                }
            }
        }

    }

    /**
     * Does nothing on an empty map; otherwise the storage goes back to the pool and the shared
     * empty arrays take its place.
     */
    public void clear() {
        if(this.size != 0) {
            recycleArrays(this.hashes, this.array, this.size);
            this.hashes = ArrayUtils.EMPTY_INT_ARRAY;
            this.array = ArrayUtils.EMPTY_OBJECT_ARRAY;
            this.size = 0;
        }
    }

    /**
     * Allocates exactly minimumCapacity, copies the live entries and offers the old arrays to the
     * pool; a smaller or equal request changes nothing.
     */
    public void ensureCapacity(int minimumCapacity) {
        if(this.hashes.length < minimumCapacity) {
            int[] oldHashes = this.hashes;
            Object[] oldArray = this.array;
            this.allocArrays(minimumCapacity);
            if(this.size > 0) {
                System.arraycopy(oldHashes, 0, this.hashes, 0, this.size);
                System.arraycopy(oldArray, 0, this.array, 0, this.size << 1);
            }

            recycleArrays(oldHashes, oldArray, this.size);
        }

    }

    public boolean containsKey(Object key) {
        return key == null?this.indexOfNullKey() >= 0:this.indexOfKey(key, key.hashCode()) >= 0;
    }

    /**
     * Scans only the value slots and returns the first matching entry index, or -1. Example: slot
     * 5 maps to entry 2.
     */
    int indexOfValue(Object value) {
        int end = this.size * 2;
        Object[] entries = this.array;
        int i;
        if(value == null) {
            for(i = 1; i < end; i += 2) {
                if(entries[i] == null) {
                    return i >> 1;
                }
            }
        } else {
            for(i = 1; i < end; i += 2) {
                if(value.equals(entries[i])) {
                    return i >> 1;
                }
            }
        }

        return -1;
    }

    public boolean containsValue(Object value) {
        return this.indexOfValue(value) >= 0;
    }

    public V get(Object key) {
        int index;
        if(key == null) {
            index = this.indexOfNullKey();
        } else {
            index = this.indexOfKey(key, key.hashCode());
        }

        // A missing key and a key mapped to null both give null; containsKey tells them apart.
        return index >= 0?(V)this.array[(index << 1) + 1]:null;
    }

    public K keyAt(int index) {
        return (K)this.array[index << 1];
    }

    public V valueAt(int index) {
        return (V)this.array[(index << 1) + 1];
    }

    public V setValueAt(int index, V value) {
        index = (index << 1) + 1;
        Object old = this.array[index];
        this.array[index] = value;
        return (V)old;
    }

    public boolean isEmpty() {
        return this.size <= 0;
    }

    public V put(K key, V value) {
        int index;
        int hash;
        if(key == null) {
            hash = 0;
            index = this.indexOfNullKey();
        } else {
            hash = key.hashCode();
            index = this.indexOfKey(key, hash);
        }

        // For an existing key, only the value slot is replaced and the old value is returned.
        if(index >= 0) {
            index = (index << 1) + 1;
            Object old = this.array[index];
            this.array[index] = value;
            return (V)old;
        } else {
            index = ~index;
            int newCapacity;
            // Full storage grows 0 to 4, 4 to 8, then by half: size 8 becomes 12, and size 12
            // becomes 18.
            if(this.size >= this.hashes.length) {
                if(this.size >= 8) {
                    newCapacity = this.size + (this.size >> 1);
                } else if(this.size >= 4) {
                    newCapacity = 8;
                } else {
                    newCapacity = 4;
                }

                int[] oldHashes = this.hashes;
                Object[] oldArray = this.array;
                this.allocArrays(newCapacity);
                if(this.hashes.length > 0) {
                    System.arraycopy(oldHashes, 0, this.hashes, 0, oldHashes.length);
                    System.arraycopy(oldArray, 0, this.array, 0, oldArray.length);
                }

                recycleArrays(oldHashes, oldArray, this.size);
            }

            // Opens a gap by shifting later entries one place right, which is one hash slot and
            // two array slots per entry.
            if(index < this.size) {
                System.arraycopy(this.hashes, index, this.hashes, index + 1, this.size - index);
                System.arraycopy(this.array, index << 1, this.array, index + 1 << 1, this.size - index << 1);
            }

            this.hashes[index] = hash;
            this.array[index << 1] = key;
            this.array[(index << 1) + 1] = value;
            ++this.size;
            return null;
        }

    }


    public V remove(Object key) {
        int index;
        if(key == null) {
            index = this.indexOfNullKey();
        } else {
            index = this.indexOfKey(key, key.hashCode());
        }

        return index >= 0?this.removeAt(index):null;
    }

    public V removeAt(int index) {
        Object old = this.array[(index << 1) + 1];
        // Removing the only entry sends both arrays to the pool and reverts to the shared empty
        // arrays.
        if(this.size <= 1) {
            recycleArrays(this.hashes, this.array, this.size);
            this.hashes = ArrayUtils.EMPTY_INT_ARRAY;
            this.array = ArrayUtils.EMPTY_OBJECT_ARRAY;
            this.size = 0;
        } else if(this.hashes.length > 8 && this.size < this.hashes.length / 3) {
            // Shrink the storage when it is mostly unused.
            int newCapacity;
            // Example: capacity 18 with 5 entries (5 < 6) shrinks to 8, and capacity 30 with 9
            // entries (9 < 10) shrinks to 9 + 4 = 13. The size used here is taken before the
            // decrement.
            if(this.size > 8) {
                newCapacity = this.size + (this.size >> 1);
            } else {
                newCapacity = 8;
            }

            int[] oldHashes = this.hashes;
            Object[] oldArray = this.array;
            this.allocArrays(newCapacity);
            --this.size;
            // Copies the entries before index and those after it into the new arrays, closing the
            // gap.
            if(index > 0) {
                System.arraycopy(oldHashes, 0, this.hashes, 0, index);
                System.arraycopy(oldArray, 0, this.array, 0, index << 1);
            }

            if(index < this.size) {
                System.arraycopy(oldHashes, index + 1, this.hashes, index, this.size - index);
                System.arraycopy(oldArray, index + 1 << 1, this.array, index << 1, this.size - index << 1);
            }
        } else {
            --this.size;
            if(index < this.size) {
                System.arraycopy(this.hashes, index + 1, this.hashes, index, this.size - index);
                System.arraycopy(this.array, index + 1 << 1, this.array, index << 1, this.size - index << 1);
            }

            // Nulls the freed last pair so slots past 2*size stay null, as pooling and the
            // clearing loop in recycleArrays assume.
            this.array[this.size << 1] = null;
            this.array[(this.size << 1) + 1] = null;
        }

        return (V)old;
    }

    public int size() {
        return this.size;
    }

    @Override
    public boolean equals(Object object) {
        if(this == object) {
            return true;
        } else if(!(object instanceof Map)) {
            return false;
        } else {
            Map map = (Map)object;
            if(this.size() != map.size()) {
                return false;
            } else {
                try {
                    for(int i = 0; i < this.size; ++i) {
                        K key = this.keyAt(i);
                        V value = this.valueAt(i);
                        Object other = map.get(key);
                        if(value == null) {
                            if(other != null || !map.containsKey(key)) {
                                return false;
                            }
                        } else if(!value.equals(other)) {
                            return false;
                        }
                    }
                } catch (NullPointerException e) {
                    return false;
                } catch (ClassCastException e) {
                    return false;
                }

                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        int[] hashes = this.hashes;
        Object[] entries = this.array;
        int result = 0;
        int i = 0;

        for(int valueIndex = 1; i < this.size; ++valueIndex) {
            Object value = entries[valueIndex];
            // Sums key hash XOR value hash per entry, the java.util.Map formula, using the stored
            // hash, which is 0 for a null key. valueIndex advances twice per loop so it stays on
            // value slots.
            result += hashes[i] ^ (value == null?0:value.hashCode());
            ++i;
            valueIndex += 1;
        }

        return result;
    }

    @Override
    public String toString() {
        if(this.isEmpty()) {
            return "{}";
        } else {
            StringBuilder builder = new StringBuilder(this.size * 28);
            builder.append('{');

            for(int i = 0; i < this.size; ++i) {
                if(i > 0) {
                    builder.append(", ");
                }

                K key = this.keyAt(i);
                // A map that contains itself is printed as a marker instead of recursing into its
                // own toString.
                if(key != this) {
                    builder.append(key);
                } else {
                    builder.append("(this Map)");
                }

                builder.append('=');
                V value = this.valueAt(i);
                if(value != this) {
                    builder.append(value);
                } else {
                    builder.append("(this Map)");
                }
            }

            builder.append('}');
            return builder.toString();
        }
    }
}
