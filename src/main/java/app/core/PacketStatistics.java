package app.core;

import java.util.EnumMap;
import java.util.Map;

/**
 * Counts packet-level events in an EnumMap with one int counter per PacketEvent. The constructor
 * sets every counter to zero; increment and add then raise a counter.
 */
public class PacketStatistics{

  private final Map< PacketEvent , Integer > counters = new EnumMap< PacketEvent, Integer>(PacketEvent.class);
  public enum PacketEvent {
    RECUDPFAILED,
    INVALIDPACKET,
    WRONGADDRESSER,
    RECPACKETTOOSHORT,
    RESENDPACKET,
    DROPPACKET,
    PACKETNOTFOUND,
    IDTOOHIGH,
    REQUESTRESENDPACKETS,
    PROCESSRESENDPACKETS,
    TOLERATEDLOSS,
    SENDCACHEFULL,
    };
  public PacketStatistics(){
    PacketEvent[] Values = PacketEvent.values();
    for( PacketEvent Val : Values ){
      counters.put(Val, 0);
    }
  }
  
  public final void increment( PacketEvent event ){
    add(event, 1);
  };
  public final void add( PacketEvent event , int value){
    Integer OldValue;
    // Because the constructor zeroes every counter, get returns a value for any non-null event. A
    // null event returns null, and the unboxing below throws.
    OldValue = counters.get(event);
    // Sums past Integer.MAX_VALUE wrap around to negative numbers.
    counters.put(event, OldValue+value);
  };
  
}
