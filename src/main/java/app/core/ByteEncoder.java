/*
 * Static helpers used across the app. They convert between strings and bytes in several charsets,
 * pack and unpack little-endian integers, parse ints leniently, group digits for bidirectional
 * display, run a shell command or read a text file into lines, open a URI in another app, and pick
 * a display name for the local user. Failures are logged through Logging and turned into empty,
 * default or null results instead of thrown exceptions. The only shared state is errorLogged,
 * which execCommand sets, and the public timer. formatLong feeds groupDigits, which in turn calls
 * escapeForDisplay.
 */
package app.core;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

public class ByteEncoder
{
	/**
	 * Three-valued answer
	 */
	public enum TriState
	{
		Unknown,
		Yes,
		No
	};

	/**
	 * Set by the first stderr line execCommand ever reads and never cleared, so at most one such
	 * warning is logged per process.
	 */
	private static boolean errorLogged = false;
	/**
	 * Shared java.util.Timer created when the class loads; its single background thread runs
	 * scheduled tasks one after another.
	 */
	public static Timer timer = new Timer();

	public final static String decodeAscii(byte[] source) { return decodeBytes(source, "ASCII"); }

	public final static String decodeUtf16Le(byte[] source) { return decodeBytes(source, "UTF-16LE"); }

	public final static String decodeUtf8(byte[] source) { return decodeBytes(source, "UTF-8"); }

	protected static String decodeBytes(byte[] source, String charsetName)
	{
		try
		{
			// Trim also strips NUL padding, since it removes every leading and trailing char up to
			// U+0020; e.g. the bytes of "ab" followed by two zero bytes decode to "ab".
			String decoded = new String(source, charsetName);
			return decoded.trim(); // Trim spaces, carriage returns, etc.
		}
		catch (UnsupportedEncodingException e)
		{
			// An unknown charset name yields an empty string rather than an exception.
			Logging.error("HelperFuncs", "toEncoding UnsupportedEncodingException " + e.getMessage());
			return "";
		}
	}

	public final static byte[] encodeAscii(String source) { return encodeBytes(source, "ASCII"); }

	public final static byte[] encodeUtf16Le(String source) { return encodeBytes(source, "UTF-16LE"); }

	public final static byte[] encodeUtf8(String source) { return encodeBytes(source, "UTF-8"); }

	public final static byte[] encodeBytes(String source, String charsetName)
	{
		try
		{
			// A null source throws NullPointerException here; only a bad charset name is caught.
			return source.getBytes(charsetName);
		}
		catch (UnsupportedEncodingException e)
		{
			Logging.error("HelperFuncs", "toEncodedBytes UnsupportedEncodingException " + e.getMessage());
			// The empty array mirrors the empty-string fallback of decodeBytes.
			return new byte[0];
		}
	}

	public final static String normalizeUtf8(String originalString)
	{
		String resultString;
		// Null is logged and treated as empty, so callers always get a non-null result.
		if (originalString == null)
		{
			Logging.error("HelperFuncs", "encodeUTF8: got null string");
			resultString = "";
		}
		else
		{
			resultString = originalString;
		}

		try
		{
			// Round-tripping through UTF-8 replaces chars UTF-8 cannot encode, such as lone
			// surrogates; other text comes back equal.
			byte[] buf = resultString.getBytes("UTF8");
			resultString = new String(buf, "UTF8");
		}
		catch (UnsupportedEncodingException e)
		{
			Logging.error("HelperFuncs", "encodeUTF8: " + e.getMessage());
		}
		return resultString;
	}

	/**
	 * e.g. -1234567 becomes "-1 234 567" before the bidi wrapping in escapeForDisplay.
	 */
	public final static String formatLong(long val) { return groupDigits(String.valueOf(val)); }

	/**
	 * Standard Base64 alphabet; a char's index is its 6-bit value.
	 */
	private final static char[] base64Chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	public final static int parseInt(String string) { return parseIntOrDefault(string, 0); }

	public final static int parseIntOrDefault(String string, int defaultValue)
	{
		int res;
		try
		{
			// Null, empty, non-numeric and out-of-range text all throw NumberFormatException, so
			// "", "12a" or "2147483648" all return defaultValue.
			res = Integer.parseInt(string);
		}
		catch (NumberFormatException ex)
		{
			res = defaultValue;
		}
		return res;
	}

	public final static int readIntLE(byte[] source, int offset)
	{
		// Each byte is masked after shifting because Java bytes sign-extend; e.g. bytes {0x78,
		// 0x56, 0x34, 0x12} give 0x12345678. offset + 3 must lie inside source.
		return ((source[offset + 3] << 24) & 0xFF000000) |
			   ((source[offset + 2] << 16) & 0x00FF0000) |
			   ((source[offset + 1] << 8) & 0x0000FF00) |
			   ((source[offset + 0]) & 0x000000FF);
	}

	public final static byte[] intToBytes(int source)
	{
		byte result[] = new byte[4];
		int i;
		int v = source;
		for (i = 0; i < 4; i++)
		{
			// Least significant byte first, the inverse of readIntLE; e.g. 0x12345678 gives {0x78,
			// 0x56, 0x34, 0x12}.
			result[i] = (byte) (v & 0xFF);
			v >>= 8;
		}
		return result;
	}

	public final static byte[] shortToBytes(int source)
	{
		byte result[] = new byte[2];
		int i;
		int v = source;
		for (i = 0; i < 2; i++)
		{
			// Only the low 16 bits are kept; e.g. 0x12345 gives {0x45, 0x23}.
			result[i] = (byte) (v & 0xFF);
			v >>= 8;
		}
		return result;
	}

	public final static byte[] longToBytes(long source)
	{
		byte result[] = new byte[8];
		int i;
		long v = source;
		for (i = 0; i < 8; i++)
		{
			// Eight bytes, least significant first, as in intToBytes.
			result[i] = (byte) (v & 0xFF);
			v >>= 8;
		}
		return result;
	}

	public final static byte[] reverseBytes(byte[] source)
	{
		byte[] result = new byte[source.length];
		for (int i = 0; i < source.length; i++)
		{
			// Builds a new array; e.g. {1, 2, 3} gives {3, 2, 1}, and an empty array gives an
			// empty one.
			result[i] = source[source.length - i - 1];
		}
		return result;
	}

	public final static void copyReversed(byte[] source, int sourceStart, byte[] dest, int destStart, int size)
	{
		// source[sourceStart] lands at dest[destStart + size - 1]; e.g. size 3 copies {a, b, c} as
		// {c, b, a}. Size 0 copies nothing, and both ranges must be in bounds.
		int j = destStart + size - 1;
		for (int i = 0; i < size; i++)
			dest[j--] = source[sourceStart++];
	}

	public final static byte[] packString(String source)
	{
		MessageWriter mw = new MessageWriter();
		mw.write(source);
		return mw.toByteArray();
	}

	public static final List<String> execCommand(String command)
	{
		Process p;
		BufferedReader ins = null, err = null;
		List<String> result = null;

		try
		{
			p = Runtime.getRuntime().exec(command);
			ins = new BufferedReader(new InputStreamReader(p.getInputStream()));
			err = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			result = new LinkedList<String>();
			String line = null;
			// Stdout is read to its end before stderr is touched.
			while ((line = ins.readLine()) != null)
			{
				result.add(line);
			}

			// Stderr is read only if ready() reports buffered data at this moment; output arriving
			// later is not read.
			if (err.ready())
			{
				while ((line = err.readLine()) != null)
				{
					// The loop keeps draining stderr, but only the first line ever seen is logged.
					if (!errorLogged)
					{
						errorLogged = true;
						Logging.warning("HelperFuncs", "exec: error" + line);
					}
				}
			}
		}
		catch (IOException e)
		{
			Logging.error("HelperFuncs", "IOException in exec()");
			// Null signals failure; a command with no output gives an empty list instead.
			result = null;
		}
		finally
		{
			try
			{
				if (ins != null)
					ins.close();
				if (err != null)
					err.close();
			}
			catch (IOException e)
			{
				Logging.warning("HelperFuncs", "IOException in exec()");
			}
		}
		return result;
	}

	public static final List<String> readFile(String filename)
	{
		RandomAccessFile file = null;
		String line = null;
		List<String> result = null;
		try
		{
			// RandomAccessFile.readLine turns each byte into one char, so multi-byte UTF-8 text is
			// not decoded.
			file = new RandomAccessFile(filename, "r");
			result = new LinkedList<String>();
			while ((line = file.readLine()) != null)
				result.add(line);
		}
		catch (FileNotFoundException e)
		{
			Logging.error("HelperFuncs", "File '" + filename + "' not found!");
			// A missing file or read error gives null, while an empty file gives an empty list.
			result = null;
		}
		catch (IOException e)
		{
			Logging.error("HelperFuncs", "IOException in readFile()");
			result = null;
		}
		finally
		{
			if (file != null)
			{
				try
				{
					file.close();
				}
				catch (IOException e)
				{
					Logging.warning("HelperFuncs", "IOException in readFile()");
				}
			}
		}
		return result;
	}

	public static final boolean openUri(String uri)
	{
		if (uri == null)
			return false;

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(uri));

		// Required because the activity is started from the Application context, not from an
		// Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try
		{
			TVApplication app = TVApplication.getInstance();
			app.startActivity(intent);
			return true;
		}
		catch (ActivityNotFoundException e)
		{
			// Returns false when no installed app can handle the URI; other exceptions propagate.
			return false;
		}
	}

	public static final boolean isMainThread()
	{
		return (Looper.myLooper() == Looper.getMainLooper());
	}

	public static final String getAccountName()
	{
		// Try to get active session account first.
		KeepAliveManager keepAlive = TVApplication.getInstance().getAppComponent();
		// The name is chosen in order: online session login, then Google account, then device
		// maker and model.
		if (keepAlive != null)
		{
			SessionState session = keepAlive.getSessionState();
			// Only an online session with a non-empty login name counts.
			if (session != null && session.getConnectionState() == SessionState.ConnectionState.online)
			{
				String name = session.getLoginName();
				if (name != null && name.length() > 0)
					return name;
			}
		}

		Context context = TVApplication.getInstance();

		if (PackageManager.PERMISSION_GRANTED == context
			.checkCallingOrSelfPermission(Manifest.permission.GET_ACCOUNTS))
		{
			// The first Google account supplies the part before its first '@'.
			Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
			if (accounts != null && accounts.length > 0)
			{
				String[] splittedAccountName = accounts[0].name.split("@");
				if (splittedAccountName.length > 0 && splittedAccountName[0] != null)
				{
					return splittedAccountName[0];
				}
			}
		}

		// Manufacturer, or brand when it is empty, joined to the model by a space; when both are
		// missing the result is " ".
		String manufacturer = android.os.Build.MANUFACTURER;

		if (manufacturer == null || manufacturer.length() == 0)
			manufacturer = android.os.Build.BRAND;

		if (manufacturer == null)
			manufacturer = "";

		String model = android.os.Build.MODEL;

		if (model == null)
			model = "";

		return (manufacturer + " " + model);
	}

	/**
	 * Returns true for a null or empty string.
	 */
	public static final boolean isNullOrEmpty(String s)
	{
		if (null == s)
			return true;
		return s.length() == 0;
	}

	/**
	 * Exists to properly handle RTL text input.
	 */
	public static final String escapeForDisplay(String text)
	{
		// Direction comes from the first strongly directional char, left-to-right when there is
		// none. text must not be null.
		final boolean isRtl = android.text.TextDirectionHeuristics.FIRSTSTRONG_LTR.isRtl(text, 0, text.length());
		final BidiFormatter rtlFormatter = new BidiFormatter.Builder(isRtl).stereoReset(true).build();

		return rtlFormatter.wrapWithDefault(text);
	}

	/**
	 * Inserts spaces between digit groups and wraps the result for bidirectional display.
	 */
	public static final String groupDigits(String text)
	{
		// Null input gives "0" without any bidi wrapping.
		String result = "0";

		if (null != text)
		{
			StringBuilder separatedText = new StringBuilder(text);

			if (separatedText.length() > 0)
			{
				// Inserts a space every three digits from the right and stops before a leading
				// minus; e.g. "1234567" gets spaces at 4 and then 1, giving "1 234 567", while
				// "-123456" stops after "-123 456".
				for (int i = separatedText.length() - 3; i > (separatedText.charAt(0) == '-' ? 1 : 0); i -= 3)
				{
					separatedText.insert(i, ' ');
				}
			}

			result = escapeForDisplay(separatedText.toString());
		}

		return result;
	}
}
