/*
 * Provides 1-bit circular shifts over a whole byte array, treated as one bit string with byte 0
 * first and each byte's top bit first, either for a raw array or for a Command2's data. rotateLeft
 * and rotateRight undo each other.
 */
package app.core;

public class MessageCrypto
{
    public static final void rotateLeft(Command2 command)
    {
        rotateLeft(command.getData());
    }

    /**
     * Moves every bit one place toward the end of the array, and the last byte's low bit wraps
     * into byte 0's top bit. Example: {0x00, 0x01} becomes {0x80, 0x00}. A one-byte array gets an
     * ordinary 8-bit rotate, and an empty array is left as is.
     */
    public static final void rotateLeft(byte[] array)
    {
        int alength;
        if ((alength = array.length) == 0)
        {
            return;
        }

        int first;
        int carry;
        carry = (first = array[0] & 255) & 1;

        for (int i = 1; i < alength; ++i)
        {
            int val = array[i] & 255;
            array[i] = (byte)(val >>> 1 | carry << 7);
            carry = val & 1;
        }

        array[0] = (byte)(first >>> 1 | carry << 7);
    }

    public static final void rotateRight(Command2 command)
    {
        rotateRight(command.getData());
    }

    /**
     * Moves every bit one place toward the start, and byte 0's top bit wraps into the last byte's
     * low bit. Example: {0x00, 0x80} becomes {0x01, 0x00}. Masking with 127 drops the sign bit
     * before shifting, so Java's signed byte cannot leak into the result.
     */
    public static final void rotateRight(byte[] array)
    {
        int alength;
        if ((alength = array.length) == 0)
        {
            return;
        }

        byte last;
        int carry;
        carry = (last = array[alength - 1]) & 128;

        for (int i = alength - 2; i >= 0; --i)
        {
            byte val = array[i];
            array[i] = (byte)((val & 127) << 1 | carry >> 7);
            carry = val & 128;
        }

        array[alength - 1] = (byte)((last & 127) << 1 | carry >> 7);
    }
}
