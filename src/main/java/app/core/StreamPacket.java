/*
 * Converts a data-stream packet between its fields and wire bytes: a 12-byte little-endian header
 * (two shorts, then packet and stream ids) followed by the payload. One constructor builds a
 * packet from values for sending, and the other parses the bytes of a received IncomingPacket.
 * encode writes the same layout into a CMD_DATA_STREAM message sized 12 plus the payload length.
 * equals compares the header fields and the payload byte by byte.
 */
package app.core;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class StreamPacket implements Command2 {
   public final short headerLength;
   public final short flags;
   public final int packetId;
   public final int streamId;
   /**
    * Start (1), end (2), reset (4) and compressed (8) bits of the sender; encode ORs them into the
    * flags on the wire. Decoding sets it to 0, and equals ignores it.
    */
   public byte extra;
   public byte[] payload;

   public StreamPacket(short flags, byte extra, int packetId, int streamId, byte[] payload) {
      // Fixed at 12, the size of the header that encode writes.
      this.headerLength = 12;
      this.flags = flags;
      this.extra = extra;
      this.packetId = packetId;
      this.streamId = streamId;
      this.payload = payload;
   }

   public StreamPacket(IncomingPacket msg) throws Command2.CommandException {
      byte[] bytes = msg.getData();
      ByteBuffer buf = ByteBuffer.wrap(bytes);
      buf.order(ByteOrder.LITTLE_ENDIAN);

      // With fewer than 12 bytes, a header read underflows and the error is rethrown as a
      // CommandException carrying the actual length and the required 12.
      try {
         this.headerLength = buf.getShort();
         this.flags = buf.getShort();
         this.packetId = buf.getInt();
         this.streamId = buf.getInt();
         // The payload always starts at byte 12, whatever header length was read; for example, a
         // 20-byte message yields an 8-byte payload.
         this.payload = new byte[bytes.length - 12];
         buf.get(this.payload);
         this.extra = 0;
      } catch (BufferUnderflowException e) {
         throw new Command2.CommandException(bytes.length, 12);
      }
   }

   @Override
   public IncomingPacket encode() {
      IncomingPacket msg = MessageFactory.createWithBuffer(Command2.CommandId.CMD_DATA_STREAM, 12 + this.payload.length);
      ByteBuffer buf = ByteBuffer.wrap(msg.getData());
      buf.order(ByteOrder.LITTLE_ENDIAN);
      buf.putShort(this.headerLength);
      // Masking with 0xFF stops sign extension: extra 8 with flags 0x0100 gives 0x0108, but an
      // unmasked negative byte would set all upper flag bits.
      buf.putShort((short) (this.flags | (this.extra & 0xFF)));
      buf.putInt(this.packetId);
      buf.putInt(this.streamId);
      buf.put(this.payload);
      return msg;
   }

   @Override
   public String toString() {
      return "Stream id: " + this.streamId + " packetID id: " + this.packetId + " flags: " + this.flags;
   }

   @Override
   public boolean equals(Object o) {
      if(o instanceof StreamPacket) {
         StreamPacket ps = (StreamPacket)o;
         if(this.headerLength == ps.headerLength && this.flags == ps.flags && this.packetId == ps.packetId && this.streamId == ps.streamId) {
            if(this.payload.length == ps.payload.length) {
               for(int i = 0; i < this.payload.length; ++i) {
                  if(this.payload[i] != ps.payload[i]) {
                     return false;
                  }
               }

               return true;
            }

            return false;
         }

         return false;
      }

      return false;
   }
}
