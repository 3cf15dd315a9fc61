package app.core;

import com.ixnevan.corelib.logging.Logging;

public class MeetingLifecycle implements SingletonManager.Lifecycle {

    public static SingletonManager.SingletonFactory createFactory() {
        return new ViewerFactory();
    }

    MeetingLifecycle() {
        Logging.info("MeetingSingletonManager", "startup");
    }

    /**
     * Creates the singletons eagerly, AppLifecycle first.
     */
    @Override
    public void start() {
        Logging.info("MeetingSingletonManager", "create");
        AppLifecycle.start();
        MeetingManager.getInstance();
        MeetingActivityManager.getInstance();
        PendingValue.getInstance();
    }

    /**
     * Tears down in an order different from start: MeetingManager goes last, after its event-using
     * peers.
     */
    @Override
    public void stop() {
        Logging.info("MeetingSingletonManager", "destroy");
        AppLifecycle.stop();
        PendingValue.resetInstance();
        MeetingActivityManager.destroy();
        MeetingManager.destroy();
    }


    @Override
    public void pause() {
        AppLifecycle.noop();
    }
}
