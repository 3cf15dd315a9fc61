/*
 * Defines three protocol enums, each tying its constants to a numeric wire code. Each enum fills a
 * private reverse table from code to constant in its static initializer when the class loads.
 */
package app.core;

import java.util.HashMap;
import java.util.Map;

public class ProtocolTypes
{
	public enum PlatformType
	{
		undefined(0),
		Windows(1),
		Mac(2),
		Linux(3),
		iOS(4),
		Android(5),
		WinRT(6);

		public final int getCode()
		{
			return code;
		}

		private PlatformType(int code)
		{
			this.code = code;
		}

		private final int code;

		/**
		 * The table is sized by the number of constants, so indexing by code works only because
		 * the codes run from 0 to 6 with no gaps; a code at or above the count would throw when
		 * the class loads.
		 */
		private static final int count = PlatformType.values().length;
		private static final PlatformType[] valuesByCode = new PlatformType[count];
		static
		{
			for (PlatformType value : PlatformType.values())
			{
				valuesByCode[value.getCode()] = value;
			}
		}

	}

	public enum SessionType
	{
		CM_Unknown(0),
		RemoteControl(1),
		CM_Undefined1(2),
		CM_Undefined2(3),
		Presentation(4),
		Filetransfer(5),
		VPN(6),
		SessionPlayer(7),
		Incoming_Presentation(8),
		Meeting(9),
		RemoteSupport(10);

		public final int getCode()
		{
			return code;
		}

		private SessionType(int code)
		{
			this.code = code;
		}

		private final int code;

		private static final SessionType[] sessionTypesByCode;
		static
		{
			// The fixed size of 11 holds codes 0 through 10; a constant with code 11 or more would
			// throw during class loading.
			sessionTypesByCode = new SessionType[11];

			for (SessionType session : SessionType.values())
			{
				sessionTypesByCode[session.getCode()] = session;
			}
		}

	}

	public enum TransferPriority
	{
		GWP_Undef(0),
		GWP_BelowNormalRaw(64),
		GWP_BelowNormalDeflate(72),
		GWP_StandardRaw(128),
		GWP_StandardDeflate(136),
		GWP_AboveNormalRaw(192),
		GWP_AboveNormalDeflate(200);

		public final byte getValue()
		{
			return value;
		}

		private TransferPriority(int value)
		{
			// The cast keeps the low eight bits, so values of 128 and above become negative bytes;
			// for example, 192 is stored and returned as -64.
			this.value = (byte)value;
		}

		private final byte value;
		/**
		 * Keys are the signed byte values widened to int, so GWP_StandardRaw is keyed by -128
		 * rather than 128, and lookups must convert raw values the same way.
		 */
		private static final Map<Integer, TransferPriority> valuesByValue;
		static
		{
			valuesByValue = new HashMap<>(7);
			valuesByValue.put((int)GWP_Undef.getValue(), GWP_Undef);
			valuesByValue.put((int)GWP_BelowNormalRaw.getValue(), GWP_BelowNormalRaw);
			valuesByValue.put((int)GWP_BelowNormalDeflate.getValue(), GWP_BelowNormalDeflate);
			valuesByValue.put((int)GWP_StandardRaw.getValue(), GWP_StandardRaw);
			valuesByValue.put((int)GWP_StandardDeflate.getValue(), GWP_StandardDeflate);
			valuesByValue.put((int)GWP_AboveNormalRaw.getValue(), GWP_AboveNormalRaw);
			valuesByValue.put((int)GWP_AboveNormalDeflate.getValue(), GWP_AboveNormalDeflate);
		}
	}

}
