package app.core;

import com.ixnevan.corelib.logging.Logging;

/**
 * Owns process-wide startup and teardown of the core singletons and of the application Lifecycle
 * supplied through setFactory.
 */
public class SingletonManager
{
    
    private static SingletonFactory factory;
    private static SingletonManager instance = null;
    private EventListener connectionListener = new SessionStateListener(this);
    private Lifecycle lifecycle;
    
    public static final SingletonManager getInstance()
    {
        if (instance == null)  
        	instance = new SingletonManager();
        return instance;
    }
    
    /**
     * Tears the singletons down but keeps the instance reference. Does nothing if getInstance was
     * never called.
     */
    public static final void release()
    {
        if (instance != null)
            instance.destroySingletons();
    }
    
    private SingletonManager()
    {
        Logging.info("SingletonManager", "startup");
        // Core singletons are created before the lifecycle starts and before the listener is
        // added, so both find an existing EventBus.
        initSingletons();
        // setFactory must run before the first getInstance. Otherwise no lifecycle is created and
        // only an error is logged.
        if (factory != null) {
            lifecycle = factory.create();
            if (lifecycle != null)
                lifecycle.start();
            else
                Logging.error("SingletonManager", "!!! no application singleton manager set !!!");
        } else {
            Logging.error("SingletonManager", "!!! no application singleton manager factory set !!!");
        }
        EventBus.getInstance().addListener(connectionListener, EventBus.EventType.EVENT_SESSION_CONNECTION_STATE_UPDATE);
    }
    
    private void initSingletons()
    {
        EventBus.getInstance();
        SessionManager.getInstance();
        PreferenceStore.getInstance();
        FileTransferManager.getInstance();
        TimeoutManager.getInstance();
        LocalConstraints.getInstance();
        ClipboardAccess.getInstance();
    }
    
    public static void setFactory(SingletonFactory singletonFactory) {
        factory = singletonFactory;
    }

    /**
     * Only the lifecycle, LocalConstraints and FileTransferManager are affected. The other core
     * singletons stay alive.
     */
    public void onSessionEnded() {
        if (lifecycle != null)
            lifecycle.pause();
        LocalConstraints.destroyInstance();
        FileTransferManager.destroy();
    }
    
    private void destroySingletons()
    {
        Logging.info("SingletonManager", "destroy");
        // Teardown is the reverse of startup. The listener is removed and the lifecycle stopped
        // while the core singletons still exist, and EventBus goes last.
        EventBus.getInstance().removeListener(connectionListener);
        if (lifecycle != null) {
            lifecycle.stop();
            lifecycle = null;
        }
        TimeoutManager.destroyInstance();
        FileTransferManager.destroy();
        PreferenceStore.reset();
        SessionManager.releaseInstance();
        EventBus.destroy();
    }

    /**
     * Applications must provide a factory to control the lifecycle of
     * their special singletons
     */
    public interface SingletonFactory {
        /**
         * @return A Lifecycle for the singletons of this application
         */
        public Lifecycle create();
    }

    /** Applications must implement this interface. */
    public interface Lifecycle {
        /** Start application singletons */
        public void start();
        /** Stop application singletons */
        public void stop();
        /** Pause application singletons */
        public void pause();
    }
}
