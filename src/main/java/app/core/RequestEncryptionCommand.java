/*
 * Builds and parses the request-encryption command. Its layout is a little-endian header of three
 * ints (sub-version, flags, key length), a 512-byte key area, and a 5-byte nonce. The decoding
 * constructor reverses the packet rotation with MessageCrypto.rotateRight before reading. encode
 * writes the same layout and then applies rotateLeft, so each side mirrors the other. A short
 * packet raises a CommandException that reports the actual length and the expected 529 bytes.
 */
package app.core;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RequestEncryptionCommand implements Command2 {

    private static final int SUB_VERSION = 1;

    public final int m_subVersion;
    public final int m_booleans;
    public final int m_keyLength;
    public final byte[] m_key;
    public final byte[] m_revertedNonce;

    /**
     * The header holds three 4-byte ints: sub-version, flags and key length.
     */
    private static final int HEADER_SIZE = 4 + 4 + 4;
    /**
     * 76 + 436 = 512, the same size as KEY_BUFFER_SIZE, so these two constants together describe
     * the key area.
     */
    private static final int RAW_SALT_LENGTH = 76;
    private static final int KEY_BUFFER_SIZE = 512;
    private static final int CHIPER_BUFFER_SIZE = 436;
    /**
     * 12 + 512 + 5 = 529 bytes. The nonce starts at offset 524.
     */
    private static final int COMMAND_SIZE = HEADER_SIZE + KEY_BUFFER_SIZE + 5;

    public RequestEncryptionCommand(int booleans, byte[] key, byte[] revertedNonce) {

        m_subVersion = SUB_VERSION;
        m_booleans = booleans;
        m_key = key;
        // The length is taken from the array here, while the decoding constructor reads it from
        // the packet.
        m_keyLength = key.length;
        m_revertedNonce = revertedNonce;
        // This check runs only when assertions are enabled; the 5 nonce bytes must fit the last
        // slot of the 529-byte buffer.
        assert m_revertedNonce.length == 5;
    }

    public RequestEncryptionCommand(IncomingPacket packet) throws CommandException {

        MessageCrypto.rotateRight(packet);
        byte[] buffer = packet.getData();
        ByteBuffer bufferAsByteBuffer = ByteBuffer.wrap(buffer);
        bufferAsByteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        try {

            m_subVersion = bufferAsByteBuffer.getInt();
            m_booleans = bufferAsByteBuffer.getInt();
            m_keyLength = bufferAsByteBuffer.getInt();

            // Key
            m_key = new byte[KEY_BUFFER_SIZE];
            // Reads the full 512-byte area whatever m_keyLength says, so m_key is always 512 bytes
            // after decoding.
            bufferAsByteBuffer.get(m_key);

            // skip the unused rest of the key buffer
            int skip = RAW_SALT_LENGTH + CHIPER_BUFFER_SIZE - m_key.length;
            // Because m_key is always 512 bytes, skip is 76 + 436 - 512 = 0, and the nonce follows
            // at once.
            bufferAsByteBuffer.position(bufferAsByteBuffer.position() + skip);

            // Revert nonce
            m_revertedNonce = new byte[5];
            bufferAsByteBuffer.get(m_revertedNonce);
        }
        catch (BufferUnderflowException e) {

            throw new CommandException(buffer.length, COMMAND_SIZE);
        }
    }

    @Override
    public IncomingPacket encode() {

        IncomingPacket packet = MessageFactory.createWithBuffer(CommandId.CMD_REQUESTENCRYPTION, COMMAND_SIZE);
        ByteBuffer ByteBuffer = java.nio.ByteBuffer.wrap(packet.getData());
        ByteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        ByteBuffer.putInt(m_subVersion);
        ByteBuffer.putInt(m_booleans);
        ByteBuffer.putInt(m_keyLength);

        ByteBuffer.put(m_key);

        int skip = RAW_SALT_LENGTH + CHIPER_BUFFER_SIZE - m_key.length;
        // With a shorter key the gap grows. For example, a 256-byte key gives skip = 256, so the
        // nonce still lands at offset 524.
        ByteBuffer.position(ByteBuffer.position() + skip);

        ByteBuffer.put(m_revertedNonce);

        // Rotation is applied only after all fields are written, the mirror of rotateRight in the
        // decoding constructor.
        MessageCrypto.rotateLeft(packet);
        return packet;
    }
}
