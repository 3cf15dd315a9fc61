/*
 * Records the time each sequence number was last stamped and reports runs of consecutive numbers
 * whose stamps have aged past 1200 ms. addRange stamps a whole range, removeStamp drops one
 * number, and oldest gives the lowest tracked number. takeStale returns stale runs and restamps
 * them. Every method synchronizes on the instance, so all of them share the map under one lock.
 */
package app.core;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;

public class RangeThrottle {
    /**
     * Sorted by SequenceNumber, so takeStale walks consecutive numbers in order and oldest is
     * simply the first key.
     */
    private final TreeMap<SequenceNumber, Long> timestamps = new TreeMap<SequenceNumber, Long>();

    public final synchronized Pair<SequenceNumber, SequenceNumber> addRange(SequenceNumber start, SequenceNumber end) {
        long stamp = System.currentTimeMillis();
        // A copy is taken because start is advanced while walking the range. For example, range
        // 5..7 stamps 5, 6 and 7 with one time and returns (5, 7). If start is after end, nothing
        // is stamped.
        SequenceNumber origStart = new SequenceNumber(start);

        while (start.isBeforeOrEqual(end)) {
            timestamps.put(start, stamp);
            start = start.next();
        }

        return new Pair<SequenceNumber, SequenceNumber>(origStart, end);
    }

    public final synchronized boolean removeStamp(SequenceNumber seq) {
        Long removedStamp = timestamps.remove(seq);
        return removedStamp != null;
    }

    public final synchronized SequenceNumber oldest() {
        try {
            // firstKey throws NoSuchElementException on an empty map, and that case becomes
            // NULL_VALUE.
            return timestamps.firstKey();
        } catch (NoSuchElementException ex) {
            // empty list
        }

        return SequenceNumber.NULL_VALUE;
    }

    // collects runs of consecutive stale sequence numbers and refreshes their timestamps
    public final synchronized List<Pair<SequenceNumber, SequenceNumber>> takeStale() {
        List<Pair<SequenceNumber, SequenceNumber>> staleRanges = new LinkedList<Pair<SequenceNumber, SequenceNumber>>();

        long stamp = System.currentTimeMillis();
        Iterator<Map.Entry<SequenceNumber, Long>> itr = timestamps.entrySet().iterator();
        Map.Entry<SequenceNumber, Long> cur = null;
        SequenceNumber nextPotential;

        boolean alreadyHasValues = false;

        // alreadyHasValues means cur already holds an entry read by the inner loop after a gap, so
        // it starts the next run instead of being skipped.
        while (alreadyHasValues || itr.hasNext()) {
            if (!alreadyHasValues)
                cur = itr.next();
            alreadyHasValues = false;

            SequenceNumber start = cur.getKey();
            SequenceNumber last = start;
            long val = cur.getValue();
            nextPotential = start.next();

            // Only an entry at least 1200 ms old starts a run, and a fresher one is left
            // untouched.
            if (stamp - val >= 1200) {
                while (itr.hasNext()) {
                    cur = itr.next();
                    SequenceNumber ekey = cur.getKey();
                    long eval = cur.getValue();

                    // The run grows while the next entry is the very next sequence number and is
                    // also stale. Each added number is restamped to now.
                    if (ekey.isSameAs(nextPotential)) {
                        if (stamp - eval > 1200) {
                            last = ekey;
                            timestamps.put(last, stamp);
                            nextPotential = ekey.next();
                        } else
                            break;
                    } else {
                        alreadyHasValues = true;
                        break;
                    }
                }

                // With stale entries 3, 4, 5 and 9, the result is (3, 5) then (9, 9). All four are
                // restamped, so they are not reported again until another 1200 ms pass.
                timestamps.put(start, stamp);
                staleRanges.add(new Pair<SequenceNumber, SequenceNumber>(start, last));
            }
        }

        return staleRanges;
    }

}
