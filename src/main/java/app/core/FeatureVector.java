/*
 * Keeps one version number for each OutgoingStreamType in an EnumMap and converts the whole set to
 * and from little-endian 64-bit values. The constructor seeds each listed type with 0. toBytes
 * writes the values in enum declaration order, which is EnumMap's iteration order. fromBytes reads
 * 8-byte slots back by index through setFeatureAt, so slot i always maps to the enum constant at
 * index i. Both sides therefore depend on the enum order.
 */
package app.core;

import app.core.OutgoingStreams.OutgoingStreamType;

import com.ixnevan.corelib.logging.Logging;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.EnumMap;
import java.util.Map;

/*
 * FeatureVector
 * a FeatureVector is a list of stream feature versions
 */
public class FeatureVector
{
	private final Map<OutgoingStreamType, Long> values = new EnumMap<OutgoingStreamType, Long>(OutgoingStreamType.class);
	
	public FeatureVector()
	{
		// These 22 entries give toBytes a fixed length of 22 × 8 = 176 bytes unless setFeature
		// later adds other types.
		setFeature(OutgoingStreamType.StreamType_Unknown, 0);
		setFeature(OutgoingStreamType.StreamType_Misc, 0);
		setFeature(OutgoingStreamType.StreamType_Screen, 0);
		setFeature(OutgoingStreamType.StreamType_Audio, 0);
		setFeature(OutgoingStreamType.StreamType_Video, 0);
		setFeature(OutgoingStreamType.StreamType_Chat, 0);
		setFeature(OutgoingStreamType.StreamType_File, 0);
		setFeature(OutgoingStreamType.StreamType_VPN, 0);
		setFeature(OutgoingStreamType.StreamType_FileBox, 0);
		setFeature(OutgoingStreamType.StreamType_DragDrop, 0);
		setFeature(OutgoingStreamType.StreamType_RemoteAudio, 0);
		setFeature(OutgoingStreamType.StreamType_RemoteAudioControl, 0);
		setFeature(OutgoingStreamType.StreamType_RemoteSupport, 0);
		setFeature(OutgoingStreamType.StreamType_RS_Misc, 0);
		setFeature(OutgoingStreamType.StreamType_RS_Monitoring, 0);
		setFeature(OutgoingStreamType.StreamType_RS_Apps, 0);
		setFeature(OutgoingStreamType.StreamType_RS_Processes, 0);
		setFeature(OutgoingStreamType.StreamType_RS_Configuration, 0);
		setFeature(OutgoingStreamType.StreamType_RS_Logs, 0);
		setFeature(OutgoingStreamType.StreamType_RS_Screenshot, 0);
		setFeature(OutgoingStreamType.StreamType_RS_Chat, 0);
		setFeature(OutgoingStreamType.StreamType_RS_Legacy, 0);

	}

	/*
	 * set the version of a given type
	 */
	public final void setFeature(OutgoingStreamType type, long version)
	{
		values.put(type, version);
	}

	/*
	 * set the version of a type given by index
	 */
	public final boolean setFeatureAt(int type, long version)
	{
		boolean res = false;
		OutgoingStreamType t = OutgoingStreamType.fromIndex(type);
		// Indices outside the enum range are ignored and reported as false. For example, slot 30
		// of a long input changes nothing. The fromIndex result is only used after this check
		// passes.
		if (type <  OutgoingStreamType.values().length && type > -1)
		{
			setFeature(t, version);
			res = true;
		}

		return res;
	}

	/*
	 * get the version of the given type
	 */
	public final long getFeature(OutgoingStreamType type)
	{
		// The map value is unboxed to a long, so the type must have an entry; the constructor
		// provides one for each listed type.
		return values.get(type);
	}

	/*
	 * create a representaion of all feature versions as byte array
	 */
	public final byte[] toBytes()
	{
		// Eight bytes per entry, one putLong each, so the buffer is filled exactly.
		final ByteBuffer ByteBuffer = java.nio.ByteBuffer.allocate(values.size()*8);
		ByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		for(Long l : values.values())
		{
			ByteBuffer.putLong(l);
		}
		return ByteBuffer.array();
	}
	
	/*
	 * reinitialize a feature vector object from its byte representation
	 */
	public final void fromBytes(byte[] bytes)
	{
		if (bytes != null)
		{
			try
			{
				final ByteBuffer ByteBuffer = java.nio.ByteBuffer.wrap(bytes);
				ByteBuffer.order(ByteOrder.LITTLE_ENDIAN);

				// Trailing bytes that do not make a whole slot are ignored. For example, 20 bytes
				// gives 20/8 = 2 values, and the last 4 bytes are not read.
				final int type_count = ByteBuffer.capacity()/8;
				for (int i = 0; i < type_count; ++i)
				{
					setFeatureAt(i, ByteBuffer.getLong());
				}
			}
			catch(BufferUnderflowException e)
			{
				Logging.error("FeatureVector", "deserialize: " + e.getMessage());
			}
		}
		else
		{
			Logging.error("FeatureVector", "deserialize: input empty");
		}
	}
}
