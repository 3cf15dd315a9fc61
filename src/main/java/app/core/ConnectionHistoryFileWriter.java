/*
 * Appends one fixed-width text line per ended connection to the private app file connection.txt.
 * The constructor opens the file in append mode into a static buffered stream, so each new
 * instance replaces the stream the class holds. writeEntry formats an entry into 32-character
 * columns, then writes and flushes it, and finalize flushes and closes the stream. The enabled
 * flag is read from the LOG_CONNECTIONS preference when the object is built and changes afterwards
 * only through setEnabled.
 */
package app.core;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.SessionRecordState;
import com.ixnevan.teamviewerlib.TVApplication;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ConnectionHistoryFileWriter
{
    private static BufferedOutputStream     outputStream = null;
    /**
     * A single formatter is shared by every instance; SimpleDateFormat keeps internal state, so
     * writeEntry calls must not run at the same time.
     */
    private static final SimpleDateFormat   dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);

    /** The LOG_CONNECTIONS option; absent counts as enabled, as in the options screen. */
    private boolean enabled = PreferenceManager.getDefaultSharedPreferences(TVApplication.getInstance()).getBoolean("LOG_CONNECTIONS", true);

    public ConnectionHistoryFileWriter()
    {
        try
        {
            // If opening fails, the static field keeps its earlier value, null on the first
            // instance, and writeEntry then writes nothing.
            outputStream = new BufferedOutputStream(TVApplication.getInstance().openFileOutput("connection.txt", Context.MODE_APPEND|Context.MODE_PRIVATE));
        }
        catch (FileNotFoundException e)
        {
            Logging.error("ConnectionHistoryFileWriter", "caught FileNotFoundException on creation: " + e.getMessage());
            e.printStackTrace();
        }
    }


    @Override
    protected void finalize() throws IOException
    {
        // Runs only when the garbage collector finalizes this object; each line is already flushed
        // in writeEntry.
        outputStream.flush();
        outputStream.close();
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean writeEntry(ConnectionEntryWithIPs entry)
    {
        boolean bRet = false;

        // If logging is off, the stream is missing, the entry is null or the result is not Ended,
        // it returns false without writing.
        if (enabled && outputStream != null && entry != null && entry.getSessionResult() == SessionRecordState.Ended)
        {
            // prepare strings
            String s_startTime = dateFormat.format(entry.getStartTime());
            String s_endTime = dateFormat.format(entry.getEndTime());
            String s_ID = String.valueOf(entry.getPartnerListBuddyId());
            // String.valueOf turns a null target IP into the text "null", which is what gets
            // written for partner 77.
            String s_ip = String.valueOf(entry.getTargetIp());
            // The connection column comes from the session SessionManager holds when writeEntry
            // runs, not from the entry.
            String s_conn = SessionManager.getInstance().getSessionProperties().connectionRequest.host;
            String s_type = entry.getConnectionType().name();
            String s_name = entry.getSessionName();

            // build the padded line
            StringBuilder sb = new StringBuilder();

            // user id / ip address
            if (entry.getPartnerListBuddyId() == 77)
            {
                sb.append(s_ip);
                // Columns are padded to 32 characters; a 35-character value still gets one space,
                // since createPadding never returns fewer than one.
                sb.append(createPadding(32 - s_ip.length()));
            }
            else
            {
                sb.append(s_ID);
                sb.append(createPadding(32 - s_ID.length()));
            }

            // start time
            sb.append(s_startTime);
            sb.append(createPadding(32-s_startTime.length()));

            // end time
            sb.append(s_endTime);
            sb.append(createPadding(32-s_endTime.length()));

            // connection info
            sb.append(s_conn);
            sb.append(createPadding(32-s_conn.length()));

            // Connection type
            sb.append(s_type);
            sb.append(createPadding(32-s_type.length()));

            // name/description
            sb.append('{');
            sb.append(s_name);
            sb.append('}');
            sb.append('\r');
            sb.append('\n');

            try
            {
                // write to file
                outputStream.write(sb.toString().getBytes());
                outputStream.flush();

                bRet = true;
            }
            catch (FileNotFoundException e)
            {
                Logging.error("ConnectionHistoryFileWriter", "caught FileNotFoundException on writeEntry:" + e.getMessage());
            }
            catch (IOException e)
            {
                Logging.error("ConnectionHistoryFileWriter", "caught IOException on writeEntry:" + e.getMessage());
            }
        }

        return bRet;
    }


    /**
     * Returns length spaces, raising zero or negative lengths to 1; an 8-character id, for
     * example, gets 24 spaces.
     */
    private char[] createPadding(int length)
    {
        if (length <= 0)
        {
            length = 1;
        }

        char[] padding = new char[length];

        for (int i=0; i<padding.length; ++i)
        {
            padding[i] = ' ';
        }

        return padding;
    }
}
