/*
 * Orders incoming packets by sequence number but gives up on gaps rather than waiting for lost
 * packets. send caches each newer packet in a sorted map. For an enabled packet, tryDeliver checks
 * whether the consecutive run of ids starting at the last visible packet ends exactly at it: if so
 * canDeliver is set, otherwise everything up to that packet is dropped. getPacket hands out and
 * removes cached packets lowest id first. Each removal records its id as the last associated id,
 * the fallback used when the cache does not start at the last visible packet.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.TreeMap;

// receive cache that tolerates lost packets

public class TolerantReceiveCache implements PacketBuffer {
	// received last packet even the unknown ones
	private SequenceNumber lastReceivedId = SequenceNumber.NULL_VALUE;

	// took last packet in right order
	private SequenceNumber lastDeliveredId = SequenceNumber.NULL_VALUE;

	// id up to which the cache was cleared
	private SequenceNumber lastAssociatedId = SequenceNumber.NULL_VALUE;

	// cached packets ordered by id
	private TreeMap<SequenceNumber, IncomingPacket> cache = new TreeMap<SequenceNumber, IncomingPacket>();
	
	// any expected packet to deliver
	private boolean pendingDelivery = false;
	
	@Override
	public final boolean send(IncomingPacket packet, boolean initialsend) {
		TimedRange tr = (TimedRange)packet.getHeader();
		SequenceNumber id = tr.getStart();
		// Each call starts with nothing pending, so canDeliver reflects only the latest send.
		pendingDelivery = false;
			
		
		// Before any visible packet, or after tryDeliver resets, the last received id is the
		// cut-off.
		final SequenceNumber previousId = lastDeliveredId.isSameAs(SequenceNumber.NULL_VALUE) ? lastReceivedId : lastDeliveredId; 
		if (id.isBeforeOrEqual(previousId)) {
			Logging.error("ReceiveCacheTolerateLoss",  "deliverOrCache: dropping old packet:"+id);
			return false; // drop old packets
		}
				
		
		// in order
		final SequenceNumber nextId = lastReceivedId.next(); 
		lastReceivedId = id;
		if (id.isSameAs(nextId)) {
			if (tr.isVisible())
				lastDeliveredId = id;

			cachePacket(id, packet);
			if (tr.isEnabled()) {
				return tryDeliver(id, packet);
			}
		}
		else {
			// visible: obsoletes all packets before
			if (tr.isVisible()) {
				// A visible packet after a gap makes all earlier cached packets obsolete and
				// becomes the new start of the run.
				removeBefore(id);
				lastDeliveredId = id;
			}
					
			cachePacket(id, packet);
			if (tr.isEnabled()) {
				return tryDeliver(id, packet);
			}
		}
		
		return false;
	}
	
	
	
	private final boolean tryDeliver(SequenceNumber id, IncomingPacket packet) {
		// For example, with last visible 5 and cached 5, 6, 7, id 7 ends the run and is pending. A
		// non-visible id 9 would not match, so 5 through 9 are discarded.
		if(getLastAssociatedId().isSameAs(id)) {
			pendingDelivery  = true;
		}
		else {
			// not worth delivering at this point, just throw out.
			removeBefore(id.next()); 
			
			// start fresh
			lastDeliveredId = SequenceNumber.NULL_VALUE;
			pendingDelivery  = false;
		}
		
		return pendingDelivery;
	}
	
	private final SequenceNumber getLastAssociatedId() {
		if (!cache.isEmpty()) {
			try {
				// Walks keys from the first, which equals the last visible id, while each is one
				// after the previous: keys 5, 6, 7, 9 give 7.
				if (cache.firstKey().isSameAs(lastDeliveredId)) {
					SequenceNumber consecutiveVisibleId = lastDeliveredId; // minimum

					// search for first gap
					Iterator<SequenceNumber> i = cache.navigableKeySet().iterator();

					if (i.hasNext()) {
						SequenceNumber tmp = i.next();
						while (i.hasNext()) {
							SequenceNumber next = i.next();

							// is packet in order? 
							if (!consecutiveVisibleId.next().isSameAs(next)){
								break;
							}

							consecutiveVisibleId = next;
						}
					}

					return consecutiveVisibleId;
				}
				else {
					Logging.info("ReceiveCacheTolerateLoss",  "getLastAssociatedPacketID: "+cache.firstKey()+ " " + lastDeliveredId);
				}
			}
			catch(NoSuchElementException ex) {
				Logging.error("ReceiveCacheTolerateLoss",  "getLastAssociatedPacketID: "+ex.getMessage());
			}

			// default case
			return lastAssociatedId;
		}

		return SequenceNumber.NULL_VALUE;
	}
	
	@Override
	public final IncomingPacket getPacket() {
		IncomingPacket p = null;
		if (!cache.isEmpty()) {
			try {
				final SequenceNumber key = cache.firstKey();
				p = cache.get(key);
				// This leaves pendingDelivery set, so a caller can keep draining while canDeliver
				// is true; the flag clears only when the cache is found empty.
				removeFirst();
			}	
			catch(NoSuchElementException ex) {
				// e.g. cache has been cleared
				pendingDelivery = false;
			}
		}
		else {
			pendingDelivery = false;
		}
			
		return p;
	}
	
	@Override
	public final boolean canDeliver() {
		return pendingDelivery;
	}

	private final void cachePacket(SequenceNumber id, IncomingPacket packet) {
		cache.put(id, packet);
		
		TimedRange tr = (TimedRange)packet.getHeader();
		// flag for completion
		if (tr.isLocked()) {
			// A locked packet drops everything before it and sets the associated id to one below
			// its own start.
			removeBefore(tr.getStart());
			setLastAssociatedId(new SequenceNumber(tr.getStart().getValue()-1));
		}
	}
	
	private final void removeFirst() {
		removeEntry(cache.firstKey());
	}

	private final void removeBefore(SequenceNumber id) {
		try {
			SequenceNumber first = cache.firstKey();	
			while (first.isBefore(id)) {
				removeEntry(first);
				first = cache.firstKey();		
			}
		}
		catch(NoSuchElementException ex) {
			// have been cleared
		}
	}
	
	private final void removeEntry(SequenceNumber id) {
		// Every removal, including one by getPacket, moves the associated id to the removed key.
		setLastAssociatedId(id);
		cache.remove(id);
	}
	
	private final void setLastAssociatedId(SequenceNumber id) {
		lastAssociatedId = id;
	}
	
}
