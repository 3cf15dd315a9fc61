/*
 * Builds and parses the UDP flush-send-buffer command. It has a 12-byte little-endian header,
 * followed by a payload that fills the rest of the packet. The header holds a header-size short, a
 * 16-bit sequence, the int m_p7 and a flush-fast flag byte; bytes 9 to 11 are padding. When
 * decoding, the header-size field decides where the payload starts, and a value below 12 falls
 * back to 12. Packets are un-rotated before reading and rotated after writing, as in the other
 * commands.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class UdpFlushSendBufferCommand implements Command2 {

    public final short m_headerSize;
    public final int m_sequence;
    public final int m_p7;
    public final boolean m_bFlushFastPackets;
    public byte[] m_vPayload;

    public UdpFlushSendBufferCommand(int sequence, int p7, byte[] payload, boolean isUrgent) {

        // Matches the fixed offset that encode uses for the payload.
        m_headerSize = 12;
        m_sequence = sequence;
        m_p7 = p7;
        m_bFlushFastPackets = isUrgent;
        m_vPayload = payload;
    }

    public UdpFlushSendBufferCommand(IncomingPacket packet) throws CommandException {

        MessageCrypto.rotateRight(packet);
        byte[] buffer = packet.getData();
        ByteBuffer bufferAsByteBuffer = ByteBuffer.wrap(buffer);
        bufferAsByteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        try {

            m_headerSize = bufferAsByteBuffer.getShort();
            // Masking turns the signed short into the range 0 to 65535. For example, bytes FF FF
            // read as -1 become 65535.
            m_sequence = bufferAsByteBuffer.getShort() & 0xFFFF;
            m_p7 = bufferAsByteBuffer.getInt();
            m_bFlushFastPackets = bufferAsByteBuffer.get() != 0;

            if (m_headerSize >= 12) {

                // A header size beyond the packet length makes position throw
                // IllegalArgumentException, which is turned into a CommandException below.
                bufferAsByteBuffer.position(m_headerSize);
            } else {

                Logging.error("CmdUdpFlushSendBuffer", "invalid header size " + m_headerSize);
                bufferAsByteBuffer.position(12);
            }

            m_vPayload = new byte[bufferAsByteBuffer.remaining()];
            bufferAsByteBuffer.get(m_vPayload);

            assert bufferAsByteBuffer.remaining() == 0;
        }
        catch (BufferUnderflowException | IllegalArgumentException e) {
            // The expected size is given as 0 because the payload length varies.
            throw new CommandException(buffer.length, 0);
        }
    }

    @Override
    public IncomingPacket encode() {

        // The packet is sized as the header plus the payload. For example, a 100-byte payload
        // gives 112 bytes.
        IncomingPacket packet = MessageFactory.createWithBuffer(CommandId.CMD_UDP_FLUSH_SENDBUFFER, 12 + m_vPayload.length);
        ByteBuffer ByteBuffer = java.nio.ByteBuffer.wrap(packet.getData());
        ByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer.putShort(m_headerSize);
        // Only the low 16 bits of the sequence are sent, which is what the decoding mask restores.
        ByteBuffer.putShort((short) m_sequence);
        ByteBuffer.putInt(m_p7);
        ByteBuffer.put((byte) (m_bFlushFastPackets ? 1 : 0));
        // Skips padding bytes 9 to 11 so the payload always starts at offset 12.
        ByteBuffer.position(12);
        ByteBuffer.put(m_vPayload);

        MessageCrypto.rotateLeft(packet);
        return packet;
    }
}
