/*
 * Parses and rebuilds one connection record stored as semicolon-separated text. The
 * package-private constructor splits the string into a leading type code, connection id,
 * connection type name, start and end date strings and session state name, then reads password and
 * extra fields as the type code directs. toString writes the same layout back, choosing the type
 * code from the REMEMBER_HISTORY_PASSWORD preference, the password and whether an extra is
 * present. The getters expose the parsed fields; name is never assigned here, so getName returns
 * the empty string.
 */
package app.core;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.ConnectionType;
import com.ixnevan.teamviewerlib.SessionRecordState;
import com.ixnevan.teamviewerlib.TVApplication;

import java.util.Date;

public class ConnectionEntry
{
	private String name = "";
	private long   connectionId = 0;

	private ConnectionType connectionType = ConnectionType.Unknown;

	private Date startTime = null;
	private Date endTime   = null;

	private SessionRecordState state = SessionRecordState.Unknown;

	private String  password = null;
	private boolean hasExtra = false;
	private int     extraId = 0;
	private String 	extraInfo = null;


	/**
	 * An empty string is logged and leaves every field at its default. Both caught exceptions wrap
	 * the whole parse, so a failure partway keeps whichever fields were already set.
	 */
	ConnectionEntry(String s)
	{

		if (s.length() == 0)
		{
			Logging.error("ConnectionEntry", "empty string in constructor");
			return;
		}

		// Besides the six fixed fields, a record has one more for type 1 or 2 or two more for type
		// 3, plus an optional extraInfo field for types 2 and 3; more than nine parts skips all
		// parsing.
		String[] substrings = s.split(";");

		try
		{
			// Fields: type, connection id, connection type, startTime, endTime, state,
			// followed by password and/or extra fields depending on the type.
			if (substrings.length > 0&& substrings.length < 10)
			{
				int type = 0;
				// A bad type or id is only logged here, so the later fields are still parsed; type
				// then stays 0 and no optional fields are read.
				try
				{
					type = Integer.valueOf(substrings[0]);
					connectionId = Long.valueOf(substrings[1]);
				}
				catch (NumberFormatException e)
				{
					Logging.error("ConnectionEntry", "NumberFormatException in creation: " + e.getMessage() + " " + s);
				}

				// Determine Connection type of cached entry.
				for (ConnectionType ct : ConnectionType.values())
				{
					// Names must match exactly; an unknown name leaves ConnectionType.Unknown.
					if (substrings[2].equals(ct.name()))
					{
						connectionType = ct;
						break;
					}
				}

				// The string form of the Date constructor reads the toGMTString text that toString
				// writes.
				startTime = new Date(substrings[3]);
				endTime = new Date(substrings[4]);

				// Extract session state.
				for (SessionRecordState srs : SessionRecordState.values())
				{
					if (substrings[5].equals(srs.name()))
					{
						state = srs;
						break;
					}
				}

				switch (type)
				{
				case 1:
					// password only
					password = substrings[6];
					break;
				case 2:
					// extra only
					hasExtra = true;
					// A non-numeric id here goes to the outer NumberFormatException catch, leaving
					// hasExtra true and extraId 0.
					extraId = Integer.valueOf(substrings[6]);
					// Example: seven parts store substrings[6] as extraId and leave extraInfo
					// null; eight parts also set extraInfo from substrings[7].
					if (substrings.length == 8)
					{
						extraInfo = substrings[7];
					}
					break;
				case 3:
					// password + extra
					password = substrings[6];
					hasExtra = true;
					extraId = Integer.valueOf(substrings[7]);
					if (substrings.length == 9)
					{
						extraInfo = substrings[8];
					}
					break;
                default:
                    break;
				}
			}
		}
		catch (NumberFormatException nfex)
		{
			Logging.error("ConnectionEntry", "caught NumberFormatException when parsing string: " + nfex.getMessage());
			nfex.printStackTrace();
		}
		catch (ArrayIndexOutOfBoundsException aioobex)
		{
			Logging.error("ConnectionEntry", "caught ArrayIndexOutOfBoundsException when parsing string: " + aioobex.getMessage());
			aioobex.printStackTrace();
		}
	}


	/**
	 * Returns an empty string when the default shared preferences are null. Otherwise the type
	 * code is 0 with no remembered password and no extra, 1 for a remembered non-empty password, 2
	 * for an extra alone and 3 for both.
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();

		// default shared preferences
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(TVApplication.getInstance());
		if (sharedPrefs != null)
		{
			boolean rememberPassword = sharedPrefs.getBoolean("REMEMBER_HISTORY_PASSWORD", false);

			// select type
			int type = 0;

			if (rememberPassword && password != null && password.length() > 0)
			{
				type = 1;
			}
			if (hasExtra)
			{
				if (type == 1)
				{
					type = 3;
				}
				else
				{
					type = 2;
				}
			}

			try
			{
				sb.append(String.valueOf(type));
			}
			catch (NumberFormatException e)
			{
				Logging.error("ConnectionEntry", "NumberFormatException in toString(type): " + e.getMessage());
				sb.append(String.valueOf(0));
			}
			sb.append(';');

			try
			{
				sb.append(String.valueOf(connectionId));
			}
			catch (NumberFormatException nfex)
			{
				Logging.error("ConnectionEntry", "NumberFormatException in toString(id): " + nfex.getMessage());
				sb.append(String.valueOf(0));
			}

			// connection type
			sb.append(';');
			sb.append(connectionType.name());

			sb.append(';');
			if (startTime != null)
			{
			    // A null time is written as the epoch, so the field count stays what the
			    // constructor expects.
			    sb.append(startTime.toGMTString());
			}
			else
			{
				Logging.error("ConnectionEntry", "toString: start time is null");
				sb.append(new Date(0).toGMTString());
			}

			sb.append(';');
			if (endTime != null)
			{
				sb.append(endTime.toGMTString());
			}
			else
			{
				Logging.error("ConnectionEntry", "toString: end time is null");
				sb.append(new Date(0).toGMTString());
			}

			// session state
			sb.append(';');
			sb.append(state.name());

			// password
			sb.append(';');
			// The password slot is always opened by a separator but filled only for types 1 and 3;
			// for type 2 the extra id lands in that slot, index 6, as the constructor expects.
			if (rememberPassword && (type == 1 || type == 3))
			{
				sb.append(password);
			}
			if (hasExtra)
			{
				// separate the password from the extra id
				if (type == 3)
				{
					sb.append(';');
				}

				try
				{
					sb.append(String.valueOf(extraId));
				}
				catch (NumberFormatException nfex)
				{
					Logging.error("ConnectionEntry", "NumberFormatException in toString(id): " + nfex.getMessage());
					sb.append(String.valueOf(0));
				}

				sb.append(';');
				// A null extraInfo is appended as the text "null".
				sb.append(extraInfo);

			}
		}
		else
		{
			Logging.error("ConnectionEntry", "toString: sharedPrefs is null");
		}

		return sb.toString();
	}


	// getter

	public Date getStartTime()
	{
		return startTime;
	}


	public String getName()
	{
		return name;
	}


	public Date getEndTime()
	{
		return endTime;
	}


	public String getPassword()
	{
		return password;
	}


	public boolean isExtra()
	{
		return hasExtra;
	}


	public int getExtraId()
	{
		return extraId;
	}


	public String getExtraInfo()
	{
		return extraInfo;
	}


    public long getConnectionId()
    {
        return connectionId;
    }


    public ConnectionType getConnectionType()
    {
        return connectionType;
    }


	public SessionRecordState getState()
	{
		return state;
	}
}
