/*
 * Adds numbered, acknowledged, in-order delivery on top of a CommandHandler connection. Outgoing
 * payloads get rising IDs and are kept in sentPackets. They are written out only while the
 * unacknowledged count fits the connection's window. Acks carried by incoming packets or
 * IntPairPacket messages free stored packets and reopen the window. On UDP, two seconds without a
 * send forces everything unacknowledged out again. Incoming packets are slotted into receiveBuffer
 * by ID, gaps trigger per-ID resend requests, and takeNextDelivered hands packets out strictly in
 * order. The send side is guarded by the sentPackets monitor; the receive side has no lock of its
 * own.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;

public class PacketQueue
{
  /**
   * All three are in milliseconds. Unacked packets are resent after RESEND_TIMEOUT without a send,
   * a standalone ack is due after RESEND_POLL_INTERVAL, and a missing ID is re-requested at most
   * once per IGNORE_MSG_INTERVAL.
   */
  private static final long RESEND_TIMEOUT = 2000L;
  private static final long RESEND_POLL_INTERVAL = 8000L;
  private static final long IGNORE_MSG_INTERVAL = 200L;
  private Transport transport = Transport.TCP;
  /**
   * Packets by ascending ID until the partner acknowledges them; also the lock for the send-side
   * counters.
   */
  private TreeMap<Integer, CommandPacket> sentPackets = new TreeMap();
  /**
   * In normal operation ackedPacketID (confirmed by the partner) is at most flushedPacketID
   * (written to the connection), which is at most lastSentPacketID (assigned). resendUnacked
   * rewinds flushedPacketID to ackedPacketID.
   */
  private volatile int lastSentPacketID = 0;
  private volatile int flushedPacketID = 0;
  private volatile int ackedPacketID = 0;
  /**
   * Slots run from nextDeliveredID upward with consecutive IDs; an empty slot stands for a packet
   * not yet received.
   */
  private LinkedList<PacketSlot> receiveBuffer = new LinkedList();
  /**
   * Highest ID up to which every packet has arrived. It starts at 0, so the first expected packet
   * is 1, matching nextDeliveredID.
   */
  private volatile int lastReceivedID = 0;
  private volatile int lastAckSent = 0;
  private int nextDeliveredID = 1;
  private long lastSendTime = 0L;
  private long lastReceivedTime = 0L;
  private final CommandHandler connection;

  public PacketQueue(CommandHandler paramh)
  {
    this.connection = paramh;
  }

  public final Transport getTransport()
  {
    return this.transport;
  }

  public final long getLastReceivedTime()
  {
    return this.lastReceivedTime;
  }

  public final void addIncomingPacket(CommandPacket packet)
  {
    // The ackId field carries the partner's ack, so releasing first reopens the send window.
    releaseAcked(packet.ackId);
    this.lastReceivedTime = System.currentTimeMillis();
    // In-order arrival: store the packet, then move lastReceivedID past it and past any successors
    // already buffered.
    if (packet.packetId == this.lastReceivedID + 1)
    {
      insertPacket(packet);
      advanceLastReceived();
    }
    else if (packet.packetId > this.lastReceivedID + 1)
    {
      // Packets beyond a gap are kept only within twice the UDP window value. For a window W, IDs
      // from lastReceivedID+2 to lastReceivedID+2W-1 are buffered and the gaps requested; farther
      // IDs are logged and dropped.
      if (packet.packetId < this.lastReceivedID + ConnectionManager.TransportType.UDP.getValue() * 2)
      {
        insertPacket(packet);
        requestRetransmit();
      }
      else
      {
        Logging.error("PacketQueue", "addIncomingPacket too high packetID=" + packet.packetId + ", m_LastReceivedPacketID=" + this.lastReceivedID);
      }
    }
    else {
      // An ID at or below lastReceivedID is not stored. Replying with the current last-sent and
      // last-received IDs tells the partner how far this side has got.
      this.connection.sendToConnection(new IntPairPacket(this.lastSentPacketID, this.lastReceivedID));
    }
  }

  // Stores the packet in its slot, adding empty slots for any missing IDs before it.
  private final void insertPacket(CommandPacket packet)
  {
    // i is the highest ID that has a slot. Example: with lastReceivedID 4 and an empty buffer,
    // packet 7 adds empty slots 5 and 6 and a filled slot 7. A later packet 5 then fills its
    // existing slot.
    int i = this.receiveBuffer.isEmpty() ? this.lastReceivedID : this.receiveBuffer.getLast().packetID;
    if (packet.packetId <= i)
    {
      ListIterator localListIterator = this.receiveBuffer.listIterator();
      while (localListIterator.hasNext())
      {
        PacketSlot slot = (PacketSlot)localListIterator.next();
        if (slot.packetID != packet.packetId)
          continue;
        slot.packet = packet;
        break;
      }
    }
    else
    {
      for (int j = i + 1; j < packet.packetId; ++j)
        this.receiveBuffer.add(new PacketSlot(j, null));
      this.receiveBuffer.add(new PacketSlot(packet.packetId, packet));
    }
  }

  private final void advanceLastReceived()
  {
    // Filled slots at or below lastReceivedID are passed over, each filled slot at
    // lastReceivedID+1 advances it, and the first later filled slot stops the walk. Example: with
    // lastReceivedID 4 and slots 5 filled, 6 empty, 7 filled, the walk ends at 5.
    ListIterator localListIterator = this.receiveBuffer.listIterator();
    while (localListIterator.hasNext())
    {
      PacketSlot slot = (PacketSlot)localListIterator.next();
      if (slot.packet == null)
        continue;
      if (slot.packetID == this.lastReceivedID + 1)
      {
        this.lastReceivedID = slot.packetID;
      }
      else
      {
        if (slot.packetID > this.lastReceivedID)
          break;
      }
    }
    // sendAck may still send nothing; every outgoing CommandPacket also carries an ack.
    sendAck();
  }

  public final CommandPacket takeNextDelivered()
  {
    CommandPacket packet = null;

    if (!(this.receiveBuffer.isEmpty()))
    {
      // Delivery waits on the head slot. If it is still empty, null is returned and missing IDs
      // are requested again, subject to the per-slot interval. An empty buffer returns null
      // without any request.
      CommandPacket first = this.receiveBuffer.getFirst().packet;
      if ((first != null) && (first.packetId == this.nextDeliveredID))
      {
        packet = first;
        ++this.nextDeliveredID;
        this.receiveBuffer.removeFirst();
      }
      else
      {
        requestRetransmit();
      }

    }

    return packet;
  }

  public final void resendUnacked()
  {
    boolean doFlush = false;
    synchronized (this.sentPackets)
    {
      // Only UDP resends on timeout, and only while something already written is unacked. Example:
      // with acked 10, flushed 15 and the last send 2.5 s ago, flushedPacketID drops to 10 and a
      // forced flush rewrites 11 through lastSentPacketID, ignoring the window.
      if ((this.connection.getConnectionType() == ConnectionManager.TransportType.UDP) && (this.flushedPacketID > this.ackedPacketID))
      {
        long currentTime = System.currentTimeMillis();
        if (currentTime - this.lastSendTime > RESEND_TIMEOUT)
        {
          this.flushedPacketID = this.ackedPacketID;
          doFlush = true;
        }
      }
    }
    if (doFlush)
      flushWindow(true);
  }

  public final void sendAck()
  {
    // Applies only to UDP. An ack-only message goes out after 8 s without any send, or once
    // lastReceivedID is more than a third of the window value ahead of the last ack. With a value
    // of 20, 20 / 3 = 6, so being 7 ahead triggers it. Data sends update the same lastSendTime,
    // which postpones the time-based ack.
    ConnectionManager.TransportType transport = this.connection.getConnectionType();
    if (transport == ConnectionManager.TransportType.UDP)
    {
      long now = System.currentTimeMillis();
      if ((now - this.lastSendTime > RESEND_POLL_INTERVAL) || (this.lastReceivedID > this.lastAckSent + transport.getValue() / 3))
      {
        this.lastAckSent = this.lastReceivedID;
        this.connection.sendToConnection(new IntPairPacket(this.lastSentPacketID, this.lastAckSent));
        this.lastSendTime = now;
      }
    }
  }

  // Asks the partner again for every missing packet not requested within the last interval.
  private final void requestRetransmit()
  {
    long now = System.currentTimeMillis();
    ListIterator iterator = this.receiveBuffer.listIterator();
    while (iterator.hasNext())
    {
      PacketSlot m = (PacketSlot)iterator.next();
      // An empty slot is asked for again only after 200 ms; a new slot, whose lastRequestTime is
      // 0, is asked for at once. Each request names a one-ID range, and only IDs that already have
      // a slot can be requested.
      if ((m.packet != null) || (now - m.lastRequestTime <= IGNORE_MSG_INTERVAL))
        continue;
      ResendPacketsCommand msg = new ResendPacketsCommand(this.lastSentPacketID, this.lastReceivedID, m.packetID, m.packetID);
      this.connection.sendToConnection(msg);
      m.lastRequestTime = now;
    }
  }

  public final void sendPacket(byte[] payload, boolean sendImmediately)
  {
    // The new packet carries the current receive position as its ack, so no separate ack is owed
    // until more packets arrive.
    this.lastAckSent = this.lastReceivedID;
    synchronized (this.sentPackets)
    {
      CommandPacket packet = new CommandPacket(++this.lastSentPacketID, this.lastAckSent, payload, sendImmediately);
      this.sentPackets.put(Integer.valueOf(this.lastSentPacketID), packet);
      // Example with window 20 and ackedPacketID 10: assigning ID 30 makes the gap 20. That packet
      // waits in sentPackets until an ack reopens the window or resendUnacked's timeout fires.
      if (this.lastSentPacketID - this.ackedPacketID >= this.connection.getConnectionType().getValue())
        resendUnacked();
      else
        flushWindow(false);
    }
  }

  // Sends queued packets while the send window allows it, or all of them when forced.
  private final void flushWindow(boolean forceFlush)
  {
    synchronized (this.sentPackets)
    {
      // Without force, at most window-1 packets are in flight: with ackedPacketID 10 and window
      // 20, flushing stops after ID 29. IDs already removed by an ack are skipped.
      while ((this.flushedPacketID < this.lastSentPacketID) && ((this.flushedPacketID - this.ackedPacketID < this.connection.getConnectionType().getValue() - 1) || (forceFlush)))
      {
        ++this.flushedPacketID;
        CommandPacket packet = this.sentPackets.get(Integer.valueOf(this.flushedPacketID));
        if (packet != null)
        {
          this.connection.sendToConnection(packet);
          this.lastSendTime = System.currentTimeMillis();
        }
      }
    }
  }

  public final void handleAck(IntPairPacket ack)
  {
    // The partner has sent past what this side holds, so empty slots are requested again before
    // the ack is applied.
    if (ack.first > this.lastReceivedID)
      requestRetransmit();
    releaseAcked(ack.second);
  }

  public final void handleRetransmitRequest(ResendPacketsCommand resend)
  {
    // extra and count are the lowest and highest IDs to resend. The TreeMap iterates by ascending
    // ID, so the loop ends at the first ID past the range; acknowledged packets were already
    // removed and are not resent.
    int i = resend.extra;
    int j = resend.count;
    synchronized (this.sentPackets) {
      for (Map.Entry<Integer, CommandPacket> entry : this.sentPackets.entrySet()) {
        int k = entry.getKey().intValue();
        if (k > j) {
          return;
        }

        if (k >= i)
          this.connection.sendToConnection(entry.getValue());
      }
    }
  }

  private final void releaseAcked(int ackedId)
  {
    synchronized (this.sentPackets)
    {
      this.ackedPacketID = ackedId;
      // Drops every stored packet with an ID at or below the ack, oldest first via firstKey.
      while (!(this.sentPackets.isEmpty()))
      {
        int i = this.sentPackets.firstKey();
        if (i > ackedId)
          break;
        this.sentPackets.remove(Integer.valueOf(i));
      }
    }
    // Called after the lock is released; flushWindow takes the same lock and sends whatever the
    // freed window now allows.
    flushWindow(false);
  }
  /**
   * Pairs each transport with a window size: Integer.MAX_VALUE for TCP and 20 for UDP. The queue's
   * own field starts as TCP and is exposed through getTransport.
   */
  public static enum Transport
  {
    TCP(Integer.MAX_VALUE), 
    UDP(20);

    private int windowSize;

    private Transport(int windowSize) {
      this.windowSize = windowSize;
    }
  }

  /**
   * One receive-buffer position: packetID is fixed, packet stays null until that ID arrives, and
   * lastRequestTime limits how often resend requests are made for it.
   */
  static class PacketSlot
  {
    final int packetID;
    CommandPacket packet;
    long lastRequestTime = 0L;

    PacketSlot(int packetID, CommandPacket packet) {
      this.packetID = packetID;
      this.packet = packet;
    }
  }
}
