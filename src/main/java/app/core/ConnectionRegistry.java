package app.core;

import java.util.ArrayList;
import java.util.List;

public class ConnectionRegistry {

    private static final Object LOCK = new Object();
    private static ConnectionRegistry INSTANCE = null;

    private List<SessionControl> connections;
    private boolean ready = false;

    public static ConnectionRegistry getInstance() {
        synchronized (LOCK) {
            if (INSTANCE == null) {
                INSTANCE = new ConnectionRegistry();
                return null;
            } else if (INSTANCE.ready) {
                return INSTANCE;
            } else {
                return null;
            }
        }
    }

    public ConnectionRegistry() {
        connections = new ArrayList<>();
    }

    public List<SessionControl> getActiveConnections() {
        List<SessionControl> array = new ArrayList<>();
        for (SessionControl sess : connections) {
            if (sess.isActive()) {
                array.add(sess);
            }
        }
        return array;
    }
}
