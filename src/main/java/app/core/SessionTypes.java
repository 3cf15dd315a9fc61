/*
 * Holds two code-numbered enums, each with a fromCode lookup that maps an int to a constant and
 * falls back to the first constant for out-of-range codes.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

public class SessionTypes
{
	public static enum StreamType implements ListenerHolder.Listener
	{
		StreamType_UNKNOWN(0), 
		StreamType_MISC(1), 
		StreamType_SCREEN(2), 
		StreamType_AUDIO(3), 
		StreamType_VIDEO(4), 
		StreamType_CHAT(5), 
		StreamType_FILETRANSFER(6), 
		StreamType_VPN(7), 
		StreamType_PRESENTATION_MARKER(8), 
		StreamType_WHITEBOARD_SHOW(9), 
		StreamType_WHITEBOARD_DRAW(10), 
		StreamType_FILEBOX(11), 
		StreamType_DRAGDROP(12), 
		StreamType_WHITEBOARD_ACTIVATION(13),
		StreamType_REMOTE_AUDIO(14),
		StreamType_REMOTE_AUDIO_CONTROL(15),
		StreamType_PRINT(16)
		;

		private final int				code;
		/**
		 * Filled in declaration order by the static block; values() already works there because
		 * the enum constants are built first.
		 */
		private static final List<StreamType>	ALL	= new ArrayList<StreamType>(values().length);

		static
		{
			for (StreamType type : values())
			{
				ALL.add(type);
			}
		}

		private StreamType(final int code)
		{
			this.code = code;
		}

		/**
		 * Indexes ALL by code, which holds because each constant's code equals its position (0 to
		 * 16). Example: 5 gives StreamType_CHAT, while 17 or -1 give StreamType_UNKNOWN.
		 */
		public static final StreamType fromCode(final int code)
		{
			if (code <= -1 || code >= values().length)
				return StreamType_UNKNOWN;
			return ALL.get(code);
		}
	}

	public static enum MeetingSetting implements ListenerHolder.Listener
	{
		MeetingSetting_NONE(0), 
		MeetingSetting_MULTICHAT_ALLOWED(1), 
		MeetingSetting_MULTISHARE_ALLOWED(2), 
		MeetingSetting_SEE_ALL_ALLOWED(3);

		private final int					code;
		private static final List<MeetingSetting>	ALL	= new ArrayList<MeetingSetting>(values().length);
		static
		{
			for (MeetingSetting value : values())
			{
				ALL.add(value);
			}
		}

		private MeetingSetting(final int code)
		{
			this.code = code;
		}

		/**
		 * Same lookup as StreamType.fromCode, with codes 0 to 3 matching positions: 3 gives
		 * MeetingSetting_SEE_ALL_ALLOWED, and 4 gives MeetingSetting_NONE.
		 */
		public static final MeetingSetting fromCode(final int code)
		{
			if (code <= -1 || code >= values().length)
				return MeetingSetting_NONE;
			return ALL.get(code);
		}
	}
}
