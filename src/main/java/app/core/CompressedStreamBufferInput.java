/*
 * Acts as a transport listener that inflates a zlib stream chunk by chunk and passes each piece of
 * output to a CommandDecoder as its own ByteBuffer. onOpen resets the inflater so that a new
 * connection starts a new stream. onClose marks the end, after which onData drops input. Every
 * callback is synchronized on the instance, so the inflater and the shared scratch buffer are used
 * by one thread at a time.
 */
package app.core;

import app.core.ConnectionEvents.ConnectionEvent;
import com.ixnevan.corelib.logging.Logging;

import java.nio.ByteBuffer;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Inflates stream data and forwards the output to a {@link CommandDecoder}.
 */
public class CompressedStreamBufferInput implements TransportListener
{
  private boolean streamStart = true;
  private boolean streamEnd = false;

  /**
   * The inflater keeps its state between onData calls, so a compressed block split across several
   * chunks is continued rather than restarted.
   */
  private final Inflater inflater = new Inflater(false);
  private final byte buffer[] = new byte[10000];
  private final CommandDecoder output;

  /**
   * Create accumulating decompressor for command data.
   * @param out Destination of decompressed data
   */
  public CompressedStreamBufferInput(CommandDecoder out)
  {
    output = out;
  }

  public synchronized boolean isStreamEnd()
  {
    return streamEnd;
  }

  @Override
  public synchronized void onClose()
  {
    streamEnd = true;
  }

  @Override
  public synchronized void onOpen()
  {
    streamStart = true;
    streamEnd = false;
    inflater.reset();
  }

  @Override
  public synchronized void onData(byte[] uncommando)
  {
    if (!isStreamEnd())
    {
      inflater.setInput(uncommando);

      try
      {
        // Inflates until the current chunk is used up, the stream finishes, or a dictionary is
        // needed. In the last two cases, any remaining input is left unread. For example, 25000
        // bytes of output arrive as pieces of 10000, 10000 and 5000.
        while (!inflater.needsInput() && !inflater.finished() && !inflater.needsDictionary())
        {
          int written = inflater.inflate(buffer);

          if (written > 0)
          {
            // The scratch buffer is overwritten by the next inflate, so each piece is copied
            // before it is handed on.
            byte[] dupe = new byte[written];
            System.arraycopy(buffer, 0, dupe, 0, written);

            output.addData(ByteBuffer.wrap(dupe));
          }
        }
      }
      catch (DataFormatException e)
      {
        Logging.error("CompressedStreamBufferInput", "cmdDataToBCommand(): " + e.getMessage());
        // Corrupt data is reported to the session manager for the current session id, and the rest
        // of the chunk is dropped.
        SessionManager sessionManager = SessionManager.getInstance();
        sessionManager.handleConnectionEvent(sessionManager.getSessionId(), ConnectionEvent.ERROR_STREAM_DATA_FORMAT_EXCEPTION);
      }
    }
    else
    {
      Logging.debug("CompressedStreamBufferInput", "pushData: stream end");
    }
  }

  @Override
  public String toString()
  {
    return "Is stream start: " + streamStart + " is stream end: " + streamEnd;
  }
}
