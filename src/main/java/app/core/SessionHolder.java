package app.core;

/**
 * Lazily created holder. getSession() returns null until setSession is called.
 */
public class SessionHolder {

    private static SessionHolder instance;

    public static SessionHolder getInstance() {
        if (instance == null)
            instance = new SessionHolder();
        return instance;
    }

    private BackStackHandler session;

    public BackStackHandler getSession() {
        return session;
    }

    public void setSession(BackStackHandler session) {
        this.session = session;
    }
}
