package app.core;

import java.io.ByteArrayOutputStream;

/**
 * Builds a message body from raw bytes and strings. Strings are written as UTF-16LE with a
 * terminating zero character, as Command3.setNullTerminatedString stores them.
 */
public class MessageWriter
{
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();

  public final void writeBytes(byte[] data)
  {
    if (data != null)
    {
      out.write(data, 0, data.length);
    }
  }

  public final void writeString(String s)
  {
    writeBytes(ByteEncoder.encodeUtf16Le((s == null ? "" : s) + '\u0000'));
  }

  public final void write(String s)
  {
    writeString(s);
  }

  public final byte[] toByteArray()
  {
    return out.toByteArray();
  }
}
