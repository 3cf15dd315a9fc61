/*
 * Keeps one process-wide decoder that turns screen-update commands into pixels through the native
 * NativeCompress library. create builds it: it allocates an optional target bitmap, initializes
 * the native side and starts a worker thread that is given the instance. handleUpdate places
 * commands on updateQueue. receivedUpdate decodes one command, accumulates changed areas, and at a
 * frame end reports the padded area to a DimensionListener and returns an acknowledgment. close
 * stops and joins the worker, recycles the bitmap and clears the static instance.
 */
package app.core;

import static com.ixnevan.corelib.logging.Logging.error;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.NativeCompress;
import com.ixnevan.teamviewerlib.TVApplication;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ScreenCompressor
{

  /**
   * Replaces any existing instance, only logging when one was present. A LinkageError shows a
   * toast and reports ERROR_LOADING_NATIVE_LIBRARY for the current session, and any other failure
   * shows a toast with its message. After a failure the returned value is whatever instance held
   * before the call.
   */
  public static synchronized ScreenCompressor create( int width, int height, int bitsPerPixel, int additionalBytesPerPixel,
      long streamSupportBitfield, boolean noCreateFixedBitmap, int streamId )
  {
    if( instance != null )
    {
      error( "Compress", "create() s_Instance!=null" );
    }
    try
    {
      instance = new ScreenCompressor( width, height, bitsPerPixel, additionalBytesPerPixel, streamSupportBitfield, noCreateFixedBitmap,
          streamId );
    }
    catch( LinkageError e )
    {
      error( "Compress", "could not load NativeCompress lib: " + e.getMessage() );
      TVApplication.showToastResource( R.string.errorMessage_LoadingNativeScreenshotLibrary_Caption );
      SessionManager sm = SessionManager.getInstance();
      sm.handleConnectionEvent( sm.getSessionId(), ConnectionEvents.ConnectionEvent.ERROR_LOADING_NATIVE_LIBRARY );
    }
    catch( Throwable e )
    {
      e.printStackTrace();
      error( "Compress", "create Bitmap throwable: " + e.getMessage() );
      Resources res = TVApplication.getInstance().getResources();
      if( res != null )
        TVApplication.showToastMessage( res.getString( R.string.errorMessage_InternalAndroidError ) + e.getMessage() );
      else
        TVApplication.showToastMessage( "Internal Android error: " + e.getMessage() );
    }
    return instance;
  }

  public synchronized void close()
  {
    running = false;

    try
    {
      if( worker != null )
      {
        worker.interrupt();
        // Joining before recycling keeps the bitmap alive until the worker thread has ended.
        worker.join();
      }
    }
    catch( InterruptedException e )
    {
      error( "Compress", "interrupted in close " + e.getMessage() );
      e.printStackTrace();
    }

    if( bitmap != null )
    {
      bitmap.recycle();
      bitmap = null;
    }
    // Clearing the static lets the next create run without the existing-instance log.
    instance = null;
    updateListener = null;
  }

  /**
   * Frees native state separately; close does not call this.
   */
  public synchronized void release()
  {
    NativeCompress.Release();
  }

  public final Bitmap getBitmap()
  {
    return bitmap;
  }

  public final void handleUpdate( DecodedCommand update, DimensionListener dimListener )
  {
    // The listener is stored and the command is only queued here; an interrupt while waiting drops
    // the command after logging.
    updateListener = dimListener;

    try
    {
      updateQueue.put( update );
    }
    catch( InterruptedException e )
    {
      Logging.warning( "Compress", "handleUpdate: InterruptedException caught " + e.getMessage() );
      e.printStackTrace();
    }
  }

  

  private ScreenCompressor( int w, int h, int bitsPerPixel, int additionalBytesPerPixel, long streamSupportBitfield,
      boolean noCreateFixedBitmap, int streamId )
  {
    this.bitsPerPixel = bitsPerPixel;
    encoding_id = additionalBytesPerPixel;
    tvcaps1 = streamSupportBitfield;
    this.streamId = streamId;

    // With noCreateFixedBitmap set, no bitmap is made and null is passed to Init; 16 bits per
    // pixel selects RGB_565, and any other value selects ARGB_8888.
    if( !noCreateFixedBitmap )
    {
      if( bitsPerPixel == 16 )
        bitmap = Bitmap.createBitmap( w, h, Bitmap.Config.RGB_565 );
      else
        bitmap = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888 );
    }

    dirty = new Rect();

    NativeCompress.Init( w, h, bitsPerPixel, additionalBytesPerPixel, streamSupportBitfield, bitmap );
    // Started last, after the bitmap and dirty rectangle exist, because the thread was given this
    // instance.
    worker.start();
  }

  /**
   * Codes match the byte in an update's Encoding field; codes 3 and 6 have no entry.
   */
  public enum EncodingType
  {
    EncodingUndefined(0),
    EncodingXOR_RLE_ZIP(1),
    EncodingRLE_ZIP(2),
    EncodingCopyRect(4),
    EncodingJPEG(5),
    EncodingRLE256(7),
    EncodingRLE256Line(8),
    EncodingRLE(9),
    EncodingTileSingleCol(10),
    EncodingTileTwoCol(11),
    EncodingTileLowCol(12),
    EncodingTileJpeg(13),
    EncodingH264(14),
    EncodingTileStore(15),
    EncodingTileRestore(16),
    EncodingTileJpegXR(17),
    EncodingTileDXT1(18),
    EncodingVP8(19)
    ;

    private final byte code;

    private EncodingType( int code )
    {
      this.code = (byte) code;
    }

    public final byte getCode()
    {
      return code;
    }

    /**
     * returns the matching enum for a given code or EncodingUndefined for codes not in the table
     */
    public static final EncodingType fromCode( byte code )
    {
      // Code 3 has no entry and code -5 is negative, so both give EncodingUndefined, as do codes
      // above 19.
      if( code >= 0 && code <= codeTableTops && encodingsByCode[code] != null ) return encodingsByCode[code];
      else return EncodingUndefined;
    }

    private static final byte codeTableTops = 19; // list max. index
    private static final EncodingType[] encodingsByCode = new EncodingType[codeTableTops + 1];
    static
    {
      for( EncodingType t : EncodingType.values() )
        encodingsByCode[t.getCode()] = t;
    }
  }//enum Encoding

  /**
   * Decodes one update into the native frame buffer and returns null or a TVCmdUpdateReceived
   * acknowledgment. A combined command goes straight to native tile decoding. A command with a
   * Number field ends a frame: it finishes tile updates, reports the dirty area and answers with
   * that number. Any other command has its Rect and Encoding fields select a native decoder, and
   * its rectangle is added to the dirty area.
   */
  final DecodedCommand receivedUpdate( DecodedCommand cmd, DimensionListener listener )
  {
    {
      if( cmd.initCommandType() == TVCommandType.TVCmdCombinedCommands )
      {
        // the tile commands inside the combined command are decoded natively;
        // the command belongs to a parallel stream if its StreamID matches ours
        boolean isParallel = 0 != streamId && streamId == cmd.getInt( Command3.ParamId.StreamID ).value;
        Command3.BytesParam param = cmd.getBytes( TVCommandType.CommandVectorType.BCommandVector );
        if( param.length > 0 )
          NativeCompress.DecodeTilesCombinedCommand( param.value, isParallel );
        else
          error( "Compress", "received_Update(): TVCmdCombinedCommands empty!" );

        return null;
      }

      Rect rect = new Rect();
      Command3.IntParam flag = cmd.getInt( TVCommandType.ScreenUpdateField.Number );
      if( flag.length > 0 )
      {
        // Tile completion is signalled only when encoding_id is positive and the bit with value 2
        // in tvcaps1 is set.
        if( encoding_id > 0 && ( tvcaps1 & 2L ) != 0L )
          NativeCompress.TileUpdateComplete();
        if( listener != null )
        {
          // Grows the area by 4 pixels per side before reporting, so (10,10,20,20) is sent as
          // (6,6,24,24); it is then cleared. Without a listener the area keeps accumulating.
          dirty.inset( -4, -4 );

          listener.onDimensionsChanged( dirty.left, dirty.top, dirty.right, dirty.bottom );
          dirty.setEmpty();
        }
        int nummer = flag.value;
        DecodedCommand updateReceived = new DecodedCommand( TVCommandType.TVCmdUpdateReceived, ClientSettings.partner );
        updateReceived.setInt(TVCommandType.NumberField.Number, nummer);
        return updateReceived;
      }
      else
      {
        EncodingType encoding = EncodingType.fromCode( cmd.getByte( TVCommandType.ScreenUpdateField.Encoding ).value );
        Command3.BytesParam lastRect = cmd.getBytes( TVCommandType.ScreenUpdateField.Rect );
        if( lastRect.length > 0 )
        {
          // The rectangle is four little-endian ints (left, top, right, bottom), so exactly 16
          // bytes are needed; an absent Rect leaves (0,0,0,0).
          if( lastRect.length != 16 )
          {
            error( "Compress", "TVCmdUpdate.Rect wrong length" );
            return null;
          }
          ByteBuffer bb = ByteBuffer.wrap( lastRect.value );
          bb.order( ByteOrder.LITTLE_ENDIAN );
          rect.left = bb.getInt();
          rect.top = bb.getInt();
          rect.right = bb.getInt();
          rect.bottom = bb.getInt();
        }
        // A cached update is not handled and ends processing of this command.
        if( cmd.getInt( TVCommandType.ScreenUpdateField.DataCached ).length > 0 )
        {
          error( "Compress", "TVCmdUpdate invalid cache command" );
          return null;
        }
        Command3.BytesParam data = cmd.getBytes( TVCommandType.ScreenUpdateField.Data );
        switch( encoding )
        {
          case EncodingRLE:
          {
            Command3.BytesParam ppal = cmd.getBytes( TVCommandType.ScreenUpdateField.ColorsPal );
            // Palette entries are palette bits over pixel bits: 64 bytes at 32 bits per pixel
            // gives 16 entries, and zero entries selects the plain decoder.
            int iPalEntries = ( ppal.length * 8 ) / bitsPerPixel;
            if( 32 == bitsPerPixel || 16 == bitsPerPixel )
            {
              if( 0 == iPalEntries )
              {
                NativeCompress.DecodeInt( rect.left, rect.top, rect.right, rect.bottom, data.value );
              }
              else
              {
                NativeCompress.DecodeIntWithTable( rect.left, rect.top, rect.right, rect.bottom, data.value, iPalEntries, ppal.value );
              }
            }
            else
            {
              // only 16 and 32 bits per pixel are supported
              assert false;
            }
          }
            break;
          case EncodingXOR_RLE_ZIP:
          {
            NativeCompress.DecodeXor( rect.left, rect.top, rect.right, rect.bottom, data.value );
          }
            break;
          case EncodingCopyRect:
          {
            int oldLeft = cmd.getInt( TVCommandType.ScreenUpdateField.OldLeft ).value;
            int oldTop = cmd.getInt( TVCommandType.ScreenUpdateField.OldTop ).value;
            NativeCompress.CopyRectangle( oldLeft, oldTop, rect.left, rect.top, rect.right, rect.bottom );
            // The source area, placed at the old corner with the target's size, is added to dirty:
            // old corner (5,7) with a 100x50 target gives (5,7,105,57).
            Rect jobRect = new Rect( oldLeft, oldTop, oldLeft + rect.width(), oldTop + rect.height() );
            dirty.union( jobRect );
          }
            break;
          case EncodingRLE256:
          {
            Command3.ByteParam concealed = cmd.getByte( TVCommandType.ScreenUpdateField.Line );
            Command3.BytesParam ppal = cmd.getBytes( TVCommandType.ScreenUpdateField.ColorsPal );
            NativeCompress.SetEncoding256Params( rect.left, rect.top, rect.right, rect.bottom, concealed.value, ppal.value );
          }
            break;
          case EncodingRLE256Line:
          {
            Command3.ByteParam concealed = cmd.getByte( TVCommandType.ScreenUpdateField.Line );
            Command3.ByteParam more = cmd.getByte( TVCommandType.ScreenUpdateField.SameMarker );

            // A present SameMarker selects the decoder that takes that marker; otherwise
            // RleDecodeByte128 is used.
            if( more.length > 0 )
            {
              NativeCompress.RleDecodeByte( data.value, concealed.value, more.value );
            }
            else
            {
              NativeCompress.RleDecodeByte128( data.value, concealed.value );
            }
          }
            break;
          case EncodingJPEG:
          {
            NativeCompress.DecodeJPEG( rect.left, rect.top, rect.right, rect.bottom, data.value );
          }
            break;
          // These encodings are only logged; control still reaches the union below, so their
          // rectangle is marked dirty.
          case EncodingVP8:
          case EncodingUndefined:
          case EncodingRLE_ZIP:
          case EncodingTileSingleCol:
          case EncodingTileTwoCol:
          case EncodingTileLowCol:
          case EncodingTileJpeg:
          case EncodingH264:
          case EncodingTileStore:
          case EncodingTileRestore:
          case EncodingTileJpegXR:
          case EncodingTileDXT1:
            error( "Compress", "encoding " + encoding + " not implemented!" );
        }//switch
        // Whether decoded or only logged, the update's rectangle enlarges the area reported at the
        // next frame end.
        dirty.union( rect );
      }
    }
    return null; // no TVCmdUpdateReceived
  }//receivedUpdate

  DimensionListener updateListener;

  /**
   * Unbounded, so put in handleUpdate does not wait for space.
   */
  final BlockingQueue<DecodedCommand> updateQueue = new LinkedBlockingQueue<DecodedCommand>();

  volatile boolean running = false;

  protected Thread worker = new ImageCompressThread( this );

  private int streamId = 0;

  private Bitmap bitmap;

  /**
   * Union of the rectangles changed since the last report.
   */
  private Rect dirty;

  private final int bitsPerPixel;

  /**
   * Holds the additionalBytesPerPixel argument and is only tested for being positive.
   */
  private final int encoding_id;

  private final long tvcaps1;

  private static ScreenCompressor instance;

}//ScreenCompressor
