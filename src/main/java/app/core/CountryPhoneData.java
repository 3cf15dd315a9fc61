/*
 * Decodes country dialing entries from a little-endian byte stream into records holding a name,
 * country code, dialing code and region. deserializeList walks a sequence of length-prefixed
 * entries and hands each slice to deserialize. deserialize reads four length-prefixed UTF-16LE
 * strings and asks MeetingManager for a display name keyed by the country code. Both parsers share
 * readBytes, which turns any negative or oversized length into a BufferUnderflowException, so a
 * truncated stream is logged and parsing stops.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedList;
import java.util.List;

public class CountryPhoneData {
    public final String countryCode;
    public final String dialingCode;
    public final String name;
    public final String region;
    /**
     * type and version are set to zero by the only constructor shown.
     */
    public final int type;
    public final int version;

    public CountryPhoneData(String name, String countryCode, String dialingCode, String region) {
        this.type = 0;
        this.version = 0;
        this.name = name;
        this.countryCode = countryCode;
        this.dialingCode = dialingCode;
        this.region = region;
    }

    public static List<CountryPhoneData> deserializeList(byte[] data) {
        List<CountryPhoneData> arrayList = new LinkedList<CountryPhoneData>();
        // An empty array yields an empty list without creating a buffer.
        if (data.length > 0) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            try {
                while (byteBuffer.hasRemaining()) {
                    // Each entry starts with a 4-byte little-endian length; bytes 10 00 00 00 give
                    // 16, so the next 16 bytes form one entry.
                    int i = byteBuffer.getInt();
                    byte[] entryBytes = readBytes(byteBuffer, i);
                    // deserialize returns null for an entry it cannot decode, and that null is
                    // added to the list unchanged.
                    arrayList.add(deserialize(entryBytes));
                }
            } catch (BufferUnderflowException bufferUnderflowException) {
                Logging.error("CountryPhoneData", "deserializeList: " + bufferUnderflowException.getMessage());
            }
        }
        return arrayList;
    }

    public static CountryPhoneData deserialize(byte[] data) {
        CountryPhoneData countryPhoneData = null;
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // The leading int of an entry is read only to move past it; its value is not used.
        byteBuffer.getInt();
        try {
            // Each string is prefixed by a 16-bit count of UTF-16 code units, doubled to get
            // bytes: a count of 3 reads 6 bytes. A negative count makes readBytes throw.
            byte[] bytes1 = readBytes(byteBuffer, byteBuffer.getShort() * 2);
            String str1 = new String(bytes1, "UTF-16LE");
            byte[] bytes2 = readBytes(byteBuffer, byteBuffer.getShort() * 2);
            String str2 = new String(bytes2, "UTF-16LE");
            byte[] bytes3 = readBytes(byteBuffer, byteBuffer.getShort() * 2);
            String str3 = new String(bytes3, "UTF-16LE");
            byte[] bytes4 = readBytes(byteBuffer, byteBuffer.getShort() * 2);
            String str4 = new String(bytes4, "UTF-16LE");
            // The trailing int is consumed and discarded; an underflow here still leaves the
            // result null.
            byteBuffer.getInt();
            // The decoded name is replaced by whatever MeetingManager returns for this country
            // code and that name.
            str1 = MeetingManager.getInstance().getCountryName(str2, str1);
            countryPhoneData = new CountryPhoneData(str1, str2, str3, str4);
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            Logging.error("CountryPhoneData", "deserialize: " + unsupportedEncodingException.getMessage());
        } catch (BufferUnderflowException bufferUnderflowException) {
            Logging.error("CountryPhoneData", "deserialize: " + bufferUnderflowException.getMessage());
        }
        // null whenever either exception was caught.
        return countryPhoneData;
    }

    private static byte[] readBytes(ByteBuffer byteBuffer, int length) {
        // Rejects negative lengths and lengths beyond what remains, so the get below never runs
        // past the end.
        if (length < 0 || length > byteBuffer.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] bytes = new byte[length];
        byteBuffer.get(bytes);
        return bytes;
    }
}
