package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BuddyGroup
	implements BuddyListElement
{		
	public int id;
	public String name;
	public boolean shared;
	public int expanded;
	public boolean secure;
	
	int retryCount = 0;
	int port;
	String host;
	int flags;
	int protocolVersion;
	byte[] sessionKey;
    /**
     * Concurrent maps, so puts, gets and removes from other threads need no extra locking; the
     * constructor arguments only size the tables.
     */
    private final Map<Integer, String> namesById = new ConcurrentHashMap<Integer, String>(3, 0.75f, 2);
    
	@SuppressWarnings("rawtypes")
	private final Map<Integer, Buddy> sessions = new ConcurrentHashMap<Integer, Buddy>(16, 0.75f, 2);
	@SuppressWarnings("rawtypes")
	private final Map<Integer, InstantSupportBuddy> channels = new ConcurrentHashMap<Integer, InstantSupportBuddy>(3, 0.75f, 2);
	
	@SuppressWarnings("rawtypes")
	private final ArrayList<BuddyListElement> buddyElements = new ArrayList<BuddyListElement>();
	@SuppressWarnings("rawtypes")
	private final ArrayList<BuddyListElement> extraElements = new ArrayList<BuddyListElement>();
	
	public BuddyGroup()
	{
		shared = false;
		secure = false;

		retryCount = 0;
		flags = 0;
		protocolVersion = 2;
		sessionKey = null;
	}
	
	
	@SuppressWarnings("rawtypes")
	public ArrayList<Buddy> getSessions() 
	{
        // Copies the values into a new list, so sorting leaves the map untouched and the caller
        // gets a snapshot ordered by display name.
        ArrayList<Buddy> sessionList = new ArrayList<Buddy>(sessions.values());
        Collections.sort(sessionList, BuddyListElement.DISPLAY_NAME_COMPARATOR);
        return sessionList;
    }

    public void addSession(Buddy session) 
    {
        // Keyed by buddyId, so a session with an id already present replaces the old one; the
        // session is also linked back to this manager.
        sessions.put(session.buddyId, session);
        session.connection=this;
    }

    public void addChannel(InstantSupportBuddy session) 
    {
        channels.put(session.instantSupportId, session);
    }

    public void removeSession(int sessionId) 
    {
        sessions.remove(sessionId);
    }

    public void removeChannel(int sessionId) 
    {
        channels.remove(sessionId);
    }

    public Buddy findSessionById(int sessionId) 
    {
        return sessions.get(sessionId);
    }

    public Buddy findSessionByRemoteId(long remoteId) 
    {
        // An id of 0 never matches, even if a session holds 0; otherwise a linear scan returns the
        // first match.
        if (remoteId != 0) 
        {
            for (Buddy session : sessions.values()) 
            {
                if (session.dyngateId == remoteId) 
                {
                    return session;
                }
            }
        }

        return null;
    }

    public InstantSupportBuddy getChannel(int channelId) 
    {
        return channels.get(channelId);
    }

    @Override
	public String getDisplayName() 
    {
        // A null or empty name falls back to the numeric id.
        if (name != null && name.length() > 0) 
        {
			return name;
		}
        return String.valueOf(id);
    }
    
    @Override
    public String toString() 
    {
        return getDisplayName();
    }
	
    public void putName(int buddyId, String name) 
    {
        namesById.put(buddyId, name);
    }
}
