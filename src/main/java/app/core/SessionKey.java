/*
 * Packs a dyngate id and a session id into one long, with the dyngate id in the high 32 bits and
 * the session id in the low 32 bits. Equality and hashing use only that long, and toBytes and
 * fromBytes convert it to and from 8 little-endian bytes.
 */
package app.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SessionKey
{
    /**
     * Returned by fromBytes when the input is null or not 8 bytes long.
     */
    public static final SessionKey EMPTY = new SessionKey(0L);
    
    private final long value;
    
    public SessionKey(final long dyngateSessionId)
    {
        this.value = dyngateSessionId;
    }
    
    public SessionKey(final int dyngateId, final int sessionId)
    {
        // The mask stops a negative sessionId from filling the high half through sign extension:
        // dyngateId 5 with sessionId -1 gives 0x00000005FFFFFFFF.
        this.value = (long)dyngateId << 32 | (sessionId & 0xFFFFFFFFL);
    }
    
    public final int getDyngateId()
    {
        // The shift brings the high 32 bits down, and the cast keeps exactly those.
        return (int)(this.value >> 32);
    }
    
    public final int getSessionId()
    {
        // The cast to int alone keeps the low 32 bits; the mask does not change the result.
        return (int)(this.value & 0xFFFFFFFF);
    }
    
    public final long getValue()
    {
        return this.value;
    }
    
    /**
     * Like equals, but a null argument throws NullPointerException instead of returning false.
     */
    public final boolean isSameAs(final SessionKey other)
    {
        return other.value == this.value;
    }
    
    @Override
    public final boolean equals(final Object other)
    {
        if (other == null || !(other instanceof SessionKey))
            return false;
        final SessionKey someOther = (SessionKey)other;
        return someOther.value == this.value;
    }
    
    @Override
    public final int hashCode()
    {
        // Only the low half, the session id, goes into the hash, so keys that differ only in
        // dyngate id collide; equals still tells them apart.
        return (int)this.value;
    }
    
    @Override
    public final String toString()
    {
        return "DyngateID:" + this.getDyngateId() + " SessionID:" + this.getSessionId();
    }
    
    /**
     * Little-endian order puts the session id in bytes 0-3 and the dyngate id in bytes 4-7.
     */
    public final byte[] toBytes()
    {
        final ByteBuffer byteBuffer = ByteBuffer.allocate(8);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.putLong(this.getValue());
        return byteBuffer.array();
    }
    
    public static final SessionKey fromBytes(final byte[] bytes)
    {
        if (bytes == null || bytes.length != 8)
            return SessionKey.EMPTY;
        final ByteBuffer buf = ByteBuffer.wrap(bytes);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        final long sess = buf.getLong();
        return new SessionKey(sess);
    }
}
