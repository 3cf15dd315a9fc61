/*
 * Keeps the process-wide list of connections. startConnection adds an entry to activeEntries,
 * updateState changes the result of an active entry, and endConnection moves the matching entry to
 * finishedEntries, passes it to the shared ConnectionHistoryFileWriter and fires
 * EVENT_CONNECTION_HISTORY_IS_VALID. saveHistory stores finishedEntries in PreferenceStore as a
 * serialized array of per-entry byte arrays, and loadHistory, run from the private constructor,
 * reads them back after handling any legacy string-format list. finishedEntries is guarded by
 * locking on the list itself; activeEntries is never locked.
 */
package app.core;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.ConnectionType;
import com.ixnevan.teamviewerlib.SessionRecordState;
import com.ixnevan.teamviewerlib.TVApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ConnectionHistory
{
	private static ConnectionHistory instance = null;

	private boolean historyValid = false;

	private final List<ConnectionEntryWithIPs> activeEntries   = new LinkedList<ConnectionEntryWithIPs>();
	private final List<ConnectionEntryWithIPs> finishedEntries = new LinkedList<ConnectionEntryWithIPs>();
	private final List<ConnectionEntryWithIPs> pendingEntries  = new LinkedList<ConnectionEntryWithIPs>(); //currently not used

    private final ConnectionHistoryFileWriter fileWriter;

	private ConnectionHistory()
	{
        fileWriter = new ConnectionHistoryFileWriter();
		loadHistory();
	}


	/**
	 * The instance is created lazily without locking, so the constructor, including the full load,
	 * runs on the first caller's thread.
	 */
	public static ConnectionHistory getInstance()
	{
		if (instance == null)
		{
			instance = new ConnectionHistory();
		}

		return instance;
	}


	public ConnectionHistoryFileWriter getConnectionHistoryFileWriter()
	{
		return fileWriter;
	}


	/**
	 * Returns the most recently started entry that has not ended, or null when none is active.
	 */
	public ConnectionEntryWithIPs getLastEntry()
	{
		if (activeEntries.size() > 0)
		{
			return activeEntries.get(activeEntries.size() - 1);
		}

		return null;
	}


	/**
	 * Records a session that is being set up. endConnection and updateState find its entry by the
	 * session number, kept as the partner-list buddy id, or for LAN sessions (number 77) by the
	 * request's name, which SessionManager passes to endConnection as the target.
	 */
	public void startConnection(BaseSession session)
	{
		ConnectionType type = ConnectionType.Unknown;
		// The loop does not break, so the last constant with a matching name wins; a null session
		// type or no match leaves Unknown.
		for (ConnectionType ct : ConnectionType.values())
		{
			if (session.connectionType != null && ct.name().equals(session.connectionType.name()))
			{
				type = ct;
			}
		}
		// A null request name is passed on as the empty string.
		ConnectionEntryWithIPs entry = new ConnectionEntryWithIPs(session.sessionNumber, session.password, type, session.connectionRequest.name == null ? "" : session.connectionRequest.name);
		entry.setPartnerListBuddyId(session.sessionNumber);
		entry.setSessionName(session.getDisplayName());
		entry.setStartTime(new Date());
		activeEntries.add(entry);
	}


	public void endConnection(int partnerId, SessionRecordState state, String targetIP, String disconnectReason)
	{
		Logging.info("ConnectionHistory", "************ connection with: " + String.valueOf(partnerId) +" ended **********************");

		ConnectionEntryWithIPs entry = null;

		boolean foundpartnerID = false;

		//try to match entry (by target IP for partner id 77)
		if (partnerId == 77)
		{
			for (ConnectionEntryWithIPs e : activeEntries)
			{
				// getTargetIp is dereferenced for every active entry checked, so each must have a
				// non-null value here.
				if (e.getTargetIp().equals(targetIP))
				{
					entry = e;
					foundpartnerID = true;
					activeEntries.remove(e);
					break;
				}
			}
		}
		else
		{
			for (ConnectionEntryWithIPs e : activeEntries)
			{
				if (e.getPartnerListBuddyId() == partnerId)
				{
					entry = e;
					foundpartnerID = true;
					activeEntries.remove(e);
					break;
				}
			}
		}
		// When nothing matches, only an error is logged; no event fires and nothing is written.
		if (foundpartnerID)
		{
			entry.setEndTime(new Date());
			entry.setSessionResult(state);
            entry.setDisconnectReason(disconnectReason);

			synchronized (finishedEntries)
			{
				finishedEntries.add(entry);
			}

            // The writer logs only entries whose result is Ended, so other results reach
            // finishedEntries but not the file.
            fileWriter.writeEntry(entry);

			// setValid(false) fires the event; finishedEntries is not stored here and persists
			// only when saveHistory runs.
			setValid(false);
		}
		else
		{
			Logging.error("ConnectionHistory", "connection ended: ConnectionEntry for" + String.valueOf(partnerId)+" not found");
		}
	}

	/**
	 * Changes only the first active entry with that buddy id; unlike endConnection it has no
	 * branch for 77, and no match does nothing.
	 */
	public void updateState(int partnerId, SessionRecordState state)
	{
		for(ConnectionEntryWithIPs e : activeEntries)
		{
			if (e.getPartnerListBuddyId() == partnerId)
			{
				e.setSessionResult(state);
				break;
			}
		}
	}


	/**
	 * Drops all finished entries and stores the empty history.
	 */
	public void clearHistory()
	{
		synchronized (finishedEntries)
		{
			finishedEntries.clear();
		}
		saveHistory();
		setValid(false);
	}


  	/**
  	 * Blanks passwords in memory only; nothing is stored or signalled, so saveHistory must run for
  	 * the change to persist.
  	 */
  	public void clearPasswords()
  	{
  		synchronized (finishedEntries)
		{
			for (ConnectionEntryWithIPs entry : finishedEntries)
			{
				entry.setPassword("");
			}
		}
  	}


	public void saveHistory()
	{

		Logging.info("ConnectionHistory", "starting save connection history");
		byte[][] serializedArray;

		// Every entry is serialized under the lock so the snapshot matches one state of the list;
		// the outer Java serialization runs after the lock is released.
		synchronized(finishedEntries)
		{
			serializedArray = new byte[finishedEntries.size()][];

			for (int i=0; i < finishedEntries.size(); i++)
			{
				serializedArray[i] = finishedEntries.get(i).serialize();
			}
		}

		byte[] serializedList = null;
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(serializedArray);
			oos.close();
			serializedList = baos.toByteArray();
		}
		catch (IOException e)
		{
			Logging.error("ConnectionHistory", "saveConnectionHistory(): IOException on serialization");
		}

		// When serialization fails, the previously stored list stays untouched.
		if (serializedList != null)
		{
			PreferenceStore.getInstance().putByteArray("RECENT_CONNECTION_LIST_NEW", serializedList);
		}

		Logging.info("ConnectionHistory", "done save connection history");
	}


	public void loadHistory()
	{
		Logging.info("ConnectionHistory","loading history....");

		final List<ConnectionEntryWithIPs> legacyImportList = new LinkedList<ConnectionEntryWithIPs>();

		// import legacy history list: old format
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(TVApplication.getInstance());

		// A non-empty legacy list in the default shared preferences is only blanked, not imported;
		// the PreferenceStore copy under the same key is imported only when the shared preferences
		// value is empty.
		if (sharedPrefs.getString("RECENT_CONNECTION_LIST", "").length() > 0)
		{
			SharedPreferences.Editor editor = sharedPrefs.edit();

			editor.putString("RECENT_CONNECTION_LIST", "");
			editor.commit();
		}
		else
		{
			// import list
			PreferenceStore preferences = PreferenceStore.getInstance();
			String historyStr = preferences.getString("RECENT_CONNECTION_LIST", "");
			// Legacy records are separated by '/'; empty pieces, as between the two slashes in
			// "a//b", are skipped.
			String[] strings = historyStr.split("/");
			ConnectionEntry ce;

			for (int i = 0; i < strings.length; ++i)
			{
				if (strings[i].length() > 0)
				{
					ce = new ConnectionEntry(strings[i]);
		            legacyImportList.add(ConnectionEntryWithIPs.fromSessionInfo(ce));
				}
			}

			// split returns at least one element even for "", so this always holds and the legacy
			// key is blanked even when already empty.
			if (strings.length > 0)
			{
				preferences.putString("RECENT_CONNECTION_LIST", "");
			}
		}
		//end import legacy history list: old format

		//add the old history entries to the end of the list
		for (ConnectionEntryWithIPs e : legacyImportList)
		{
			synchronized (finishedEntries)
			{
				finishedEntries.add(e);
			}
		}

		// With nothing stored the default is an empty array, and the ObjectInputStream constructor
		// throws an EOFException, an IOException, for the missing header; it is logged and only
		// legacy entries remain.
		byte[] serializedList = PreferenceStore.getInstance().getByteArray("RECENT_CONNECTION_LIST_NEW", new byte[0]);
		try
		{
			ObjectInputStream socketStream = new ObjectInputStream(new ByteArrayInputStream(serializedList));
			byte[][] serializedArray = (byte[][])socketStream.readObject();
			for (int i=0; i<serializedArray.length; i++)
			{
				ConnectionEntryWithIPs entry = ConnectionEntryWithIPs.deserialize(serializedArray[i]);
				// An entry that fails to deserialize is skipped and the remaining entries are
				// still read.
				if (entry != null)
				{
					synchronized (finishedEntries)
					{
						finishedEntries.add(entry);
					}
				}
				else
				{
					Logging.error("ConnectionHistory", "loadConnectionHistory(): deserialization error");
				}
			}
		}
		catch (StreamCorruptedException sce)
		{
			Logging.error("ConnectionHistory", "loadConnectionHistory(): StreamCorruptedException: " + sce.getMessage());
		}
		catch (IOException ioe)
		{
			Logging.error("ConnectionHistory", "loadConnectionHistory(): IOException: " + ioe.getMessage());
		}
		catch (ClassNotFoundException cnfe)
		{
			Logging.error("ConnectionHistory", "loadConnectionHistory(): ClassNotFoundException: " + cnfe.getMessage());
		}

		Logging.info("ConnectionHistory","... loading history done");
	}


	private void setValid(boolean isValid)
	{
		historyValid = isValid;

		if (!isValid)
		{
			EventBus.getInstance().fire(EventBus.EventType.EVENT_CONNECTION_HISTORY_IS_VALID);
		}
	}
}
