/*
 * Installs itself as the process-wide uncaught-exception handler. On a crash it builds a text
 * report: a header with date, client ID and build, the stack trace, then each cause's trace. It
 * writes the report into one of three rotating dumplog files in the app's private files directory.
 * It then sets a CRASH_OCCURED flag in the default shared preferences and passes the exception on
 * to the handler that was installed before. getCrashLogPaths lists the existing dumplog files
 * together with the logging module's files.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CrashLogHandler implements Thread.UncaughtExceptionHandler
{

	/**
	 * Captured when the instance is created, before the constructor replaces the default. It is
	 * the earlier handler that crashes are forwarded to and that uninstall restores.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	private Context context;
	private static List<String> crashLogs = new ArrayList<String>(0);

	public CrashLogHandler(Context context)
	{

		Thread.setDefaultUncaughtExceptionHandler(this);
		this.context = context;
	}

	public void uninstall()
	{

		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		context = null;
		defaultHandler = null;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{

		String trace = "";

		trace += buildHeader();
		trace += buildStackTrace(ex);
		trace += buildCauseTrace(ex);
		writeCrashLog(trace);

		// remember that a crash occurred
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = settings.edit();

		edit.putBoolean("CRASH_OCCURED", true);
		// commit writes synchronously, so the flag is stored before the forwarded handler may end
		// the process.
		edit.commit();

		// call the original handler
		if (defaultHandler != null)
		{
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private final String buildHeader()
	{

		String trace;
		ClientInfo clientInfo = ClientInfo.getInstance();
		String sydKey = String.valueOf(clientInfo.getClientId());
		trace = "Date: " + new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new Date()) + "\n";
		trace += "ID: " + sydKey + "\n";
		trace += "Build: " + String.valueOf(clientInfo.getVersionBuild()) + "\n";
		trace += "===========\n";

		return trace;
	}

	private final String buildStackTrace(Throwable ex)
	{

		String trace = "Stacktrace:\n";
		trace += "\n";
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		trace += sw.toString();
		trace += "===========\n";
		pw.close();

		return trace;
	}

	private final String buildCauseTrace(Throwable ex)
	{

		StringBuilder trace = new StringBuilder("Cause:\n\n");
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// Each cause in the chain is printed on its own. The writer's buffer is reset after each
		// one, so its text is appended only once.
		for (Throwable cause = ex.getCause(); cause != null; cause = cause.getCause())
		{
			cause.printStackTrace(pw);
			trace.append(sw.toString() + "\n");
			sw.getBuffer().setLength(0);
		}
		// After the loop the buffer is empty, so this appends only the closing separator. With no
		// cause, the section is just the heading and the separator.
		trace.append(sw.toString() + "===========\n");
		pw.close();
		return trace.toString();
	}

	private final void writeCrashLog(String trace)
	{

		boolean filesHandled = false;
		String crashLog = "";
		int crashFileIndex = 0;
		// Starts at the current time so that any existing file, which has an earlier modification
		// time, can become the oldest candidate.
		long oldestModificationDate = System.currentTimeMillis();
		// use the first free slot, otherwise the oldest file gets overwritten
		for (int i = 0; i < 3; ++i)
		{
			crashLog = "dumplog" + String.valueOf(i) + ".trace";
			File filesDir = TVApplication.getInstance().getFilesDir();
			if (filesDir != null)
			{
				File file = new File(filesDir.getAbsolutePath(), crashLog);
				// Example: if dumplog0 and dumplog2 exist and dumplog1 does not, the loop stops at
				// i = 1 and dumplog1 is written. If all three exist, crashFileIndex ends on the
				// file with the smallest lastModified.
				if (!file.exists())
				{
					filesHandled = true;
					break;
				}
				else
				{
					if (oldestModificationDate > file.lastModified())
					{
						oldestModificationDate = file.lastModified();
						crashFileIndex = i;
					}
				}
			}
		}

		// crashLog still names the free slot where the loop stopped.
		if (filesHandled)
		{
			try
			{
				final FileOutputStream fos = TVApplication.getInstance().openFileOutput(crashLog,
						Context.MODE_PRIVATE);
				fos.write(trace.getBytes());
				fos.close();
			}
			catch (IOException e)
			{
				Logging.error("ExceptionHandler", "IOException when writing crashlog: " + e.getMessage());
				e.printStackTrace();
			}
		}
		else
		{
			Logging.warning("ExceptionHandler",
					"maximum crashlog filecount reached - " + String.valueOf(3));
			String oldFilename = "dumplog" + String.valueOf(crashFileIndex)
					+ ".trace";
			try
			{
				final FileOutputStream fos = TVApplication.getInstance().openFileOutput(oldFilename,
						Context.MODE_PRIVATE);
				fos.write(trace.getBytes());
				fos.close();
			}
			catch (final FileNotFoundException e)
			{
				Logging.error("ExceptionHandler",
						"could not overwrite crashlogfile: " + oldFilename + " " + e.getMessage());
				e.printStackTrace();
			}
			catch (IOException e)
			{
				Logging.error("ExceptionHandler", "IOException when writing crashlog: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the absolute paths of the existing dumplog0 to dumplog2 files in index order,
	 * followed by the logging module's files and the static crashLogs list.
	 */
	public static List<String> getCrashLogPaths()
	{

		List<String> result = new ArrayList<String>();
		for (int i = 0; i < 3; ++i)
		{
			String crashLog = "dumplog" + String.valueOf(i)
					+ ".trace";
			File file = new File(TVApplication.getInstance().getFilesDir().getAbsolutePath(), crashLog);
			if (file.exists())
			{
				result.add(file.getAbsolutePath());
			}
		}

		result.addAll(Logging.getLogFiles());
		result.addAll(crashLogs);
		return result;
	}
}
