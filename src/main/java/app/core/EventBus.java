package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Process-wide event bus. Listeners register for one event type each; fire delivers an event
 * synchronously on the caller's thread, post delivers it later on the bus thread.
 */
public class EventBus
{
    public enum EventType
    {
        EVENT_TEAMVIEWER_STARTED,
        EVENT_TEAMVIEWER_CLOSED,
        EVENT_CONNECTIVITY_CHANGED,
        EVENT_INTERNET_LOST,
        EVENT_LOW_ON_MEMORY,
        EVENT_TIMER,
        EVENT_SETTINGS_CHANGED,
        EVENT_INPUT_DISABLED,
        EVENT_RESOLUTION_CHANGE,
        EVENT_RECONNECT_SUCCEEDED,

        EVENT_KEEP_ALIVE_CONNECTED,
        EVENT_KEEP_ALIVE_RECONNECTING,
        EVENT_CONNECTION_HISTORY_IS_VALID,

        EVENT_PARTNER_LIST_LOGIN,
        EVENT_PARTNER_LIST_LOGIN_FAILED,
        EVENT_PARTNER_LIST_LOGIN_TFA_REQUEST,
        EVENT_PARTNER_LIST_LOGIN_TRIGGERED,
        EVENT_PARTNER_LIST_LOGOFF,

        EVENT_SESSION_CONNECTION_STATE_UPDATE,
        EVENT_SESSION_SHUTDOWN,
        EVENT_SESSION_PAUSE,
        EVENT_SESSION_RESUME,
        EVENT_SHOW_NON_COMMERCIAL,
        EVENT_COMMENT_SESSION,
        EVENT_REMOTE_WINDOWS_SESSION_INFO_RECEIVED,

        EVENT_MEETING_DISPLAY_STATE_CHANGE,
        EVENT_MEETING_CHAT_MESSAGE_RECEIVED,
        EVENT_MEETING_CONFERENCE_CUSTOM_TEXT_RECEIVED,
        EVENT_MEETING_CONFERENCE_DISPLAY_MODE_RECEIVED,
        EVENT_MEETING_CONFERENCE_LIST_RECEIVED,
        EVENT_MEETING_CONFERENCE_SESSION_ID_RECEIVED,
        EVENT_MEETING_CONFIRM_SESSION_RECORDING_RECEIVED,
        EVENT_MEETING_MEETING_CONFERENCE_DATA_RECEIVED,
        EVENT_MEETING_MEETING_CONFERENCE_NEW_DATA,
        EVENT_MEETING_MEETING_INFO_UPDATE_RECEIVED,
        EVENT_MEETING_MEETING_SETTINGS_CHANGED,
        EVENT_MEETING_MEETING_STREAM_RIGHTS_CHANGED,
        EVENT_MEETING_PARTICIPANT_ADDED,
        EVENT_MEETING_PARTICIPANT_REMOVED,
        EVENT_MEETING_PARTICIPANT_RIGHT_CHANGED,
        EVENT_MEETING_PARTICIPANT_ROLE_CHANGED,

        EVENT_STREAM_IN_SUBSCRIBED,
        EVENT_STREAM_OUT_SUBSCRIBED,
        EVENT_AUDIO_NEW_INCOMING_AUDIO,

        EVENT_CHAT_MESSAGE_RECEIVED,
        EVENT_CHAT_SENDING_STATUS,
        EVENT_CHAT_SEND_MESSAGE,

        EVENT_FILETRANSFER_CONNECTION_ESTABLISHED,
        EVENT_FILETRANSFER_DOWNLOAD_COMPLETED,
        EVENT_FILETRANSFER_DOWNLOAD_STARTED,
        EVENT_FILETRANSFER_SESSION_CLOSED_BY_PARTNER,
        EVENT_FILETRANSFER_SESSION_STARTED,

        EVENT_RS_FILETRANSFER_ACTION,
        EVENT_RS_INFO_MESSAGE,
        EVENT_RS_MODULE_INITIALIZED,
        EVENT_RS_MODULE_STARTED,
        EVENT_RS_MODULE_STOPPED,
        EVENT_RS_SCREENGRABBING_NEEDS_CONFIRMATION
    }

    private static EventBus instance = null;

    private final Map<EventType, List<EventListener>> listeners =
            new EnumMap<EventType, List<EventListener>>(EventType.class);

    private ExecutorService postThread;

    public static synchronized EventBus getInstance()
    {
        if (instance == null)
            instance = new EventBus();
        return instance;
    }

    /**
     * Drops the instance and all its listeners; the next getInstance creates a new one.
     */
    public static synchronized void destroy()
    {
        if (instance != null)
        {
            synchronized (instance)
            {
                instance.listeners.clear();
                if (instance.postThread != null)
                    instance.postThread.shutdown();
            }
            instance = null;
        }
    }

    private EventBus()
    {
        for (EventType type : EventType.values())
            listeners.put(type, new CopyOnWriteArrayList<EventListener>());
    }

    /**
     * @return false if the listener is null or already registered for this type
     */
    public synchronized boolean addListener(EventListener listener, EventType type)
    {
        if (listener == null || type == null)
        {
            Logging.error("EventBus", "addListener: no listener or type");
            return false;
        }
        List<EventListener> list = listeners.get(type);
        if (list.contains(listener))
        {
            Logging.warning("EventBus", "addListener: listener already registered for " + type);
            return false;
        }
        list.add(listener);
        return true;
    }

    /**
     * Removes the listener from every event type.
     *
     * @return false if it was registered for none
     */
    public synchronized boolean removeListener(EventListener listener)
    {
        boolean found = false;
        for (List<EventListener> list : listeners.values())
        {
            if (list.remove(listener))
                found = true;
        }
        return found;
    }

    public void fire(EventType type)
    {
        fireWithData(type, new EventData());
    }

    /**
     * Delivers the event to its listeners on the calling thread.
     */
    public void fireWithData(EventType type, EventData data)
    {
        List<EventListener> list;
        synchronized (this)
        {
            list = listeners.get(type);
        }
        if (data == null)
            data = new EventData();
        for (EventListener listener : list)
        {
            try
            {
                listener.onEvent(type, data);
            }
            catch (RuntimeException e)
            {
                Logging.error("EventBus", "listener for " + type + " failed: " + e);
            }
        }
    }

    public void post(EventType type)
    {
        postWithData(type, new EventData());
    }

    /**
     * Delivers the event later on the bus thread, in the order posted.
     */
    public synchronized void postWithData(final EventType type, final EventData data)
    {
        if (postThread == null)
        {
            postThread = Executors.newSingleThreadExecutor(new ThreadFactory()
            {
                @Override
                public Thread newThread(Runnable r)
                {
                    Thread t = new Thread(r, "EventBus");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        postThread.execute(new Runnable()
        {
            @Override
            public void run()
            {
                fireWithData(type, data);
            }
        });
    }
}
