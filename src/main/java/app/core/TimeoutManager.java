package app.core;

import android.app.Activity;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

import java.util.TimerTask;

public class TimeoutManager {

    private static TimeoutManager INSTANCE = new TimeoutManager();
    private TimerTask partnerListTask = null;
    private TimerTask connectionTimeoutTask = null;
    private TimerTask keepAliveTask = null;
    private TimerTaskFactory loginTaskFactory = null;
    private TimerTaskFactory connectionTaskFactory = null;
    private Class<? extends Activity> connectionActivity;

    private TimeoutManager() {
        Logging.info("TimeoutManager", "startup");
        loginTaskFactory = new LoginTimeoutTaskFactory();
        connectionTaskFactory = new ConnectionTimeoutTaskFactory();
    }

    public static final TimeoutManager getInstance() {
        return INSTANCE;
    }

    public static void destroyInstance() {
        if (INSTANCE != null) {
            INSTANCE.destroy();
        }
    }

    private void destroy() {
        Logging.info("TimeoutManager", "destroy");
        stopPartnerListTimer();
        stopConnectionTimer();
    }


    public void startPartnerListTimer() {
        Logging.info("TimeoutManager", "timer for partnerlist started");
        if (partnerListTask != null) {
            partnerListTask.cancel();
        }
        if (loginTaskFactory != null) {
            partnerListTask = loginTaskFactory.createTask();
            ByteEncoder.timer.schedule(partnerListTask, 600000L);
        } else {
            Logging.error("TimeoutManager", "startLoginTimeoutTimer: LoginTaskFactory is null");
        }
    }

    public void stopPartnerListTimer() {
        Logging.info("TimeoutManager", "timer for partnerlist stopped");
        if (partnerListTask != null) {
            partnerListTask.cancel();
            partnerListTask = null;
        } else {
            Logging.info("TimeoutManager", "cant stop partnerlist timer, reference to Timer is null");
        }
    }

    public void startConnectionTimer(Class<? extends Activity> connectionActivity) {
        Logging.info("TimeoutManager", "timer for connection started");
        this.connectionActivity = connectionActivity;

        EventData event = new EventData();
        event.setEnumValue(EventKeys.EP_TIMER, TimeoutAction.CONNECTION_TIMEOUT_START);
        EventBus.getInstance().fireWithData(EventBus.EventType.EVENT_TIMER, event);

        if (connectionTimeoutTask != null) {
            connectionTimeoutTask.cancel();
        }
        if (connectionTaskFactory != null) {
            connectionTimeoutTask = connectionTaskFactory.createTask();
            ByteEncoder.timer.schedule(connectionTimeoutTask, 540000L);

        } else {
            Logging.error("TimeoutManager", "startConnectionTimeoutTimer: ConnectionTimeoutTaskFactory is null");

        }
    }

    public void stopConnectionTimer() {
        Logging.info("TimeoutManager", "timer for connection stopped");
        if (connectionTimeoutTask != null) {
            connectionTimeoutTask.cancel();
            connectionTimeoutTask = null;

            EventData event = new EventData();
            event.setEnumValue(EventKeys.EP_TIMER, TimeoutAction.CONNECTION_TIMEOUT_STOP);
            EventBus.getInstance().fireWithData(EventBus.EventType.EVENT_TIMER, event);
        } else {
            Logging.info("TimeoutManager", "cant stop connection timer, reference to Timer is null");
        }

        this.connectionActivity = null;
    }

    public void startKeepAliveTimer() {
        Logging.info("TimeoutManager", "timer for keep alive started");
        if (keepAliveTask != null) {
            keepAliveTask.cancel();
        }
        keepAliveTask = new KeepAliveTask();
        ByteEncoder.timer.schedule(keepAliveTask, 601000L);
    }

    public void stopKeepAliveTimer() {
        Logging.info("TimeoutManager", "timer for keep alive stopped");
        if (keepAliveTask != null) {
            keepAliveTask.cancel();
            keepAliveTask = null;
        } else {
            Logging.info("TimeoutManager", "cant stop keep alive timer, reference to Timer is null");
        }
    }

    public enum TimeoutAction implements ListenerHolder.Listener {
        CONNECTION_TIMEOUT_START,
        CONNECTION_TIMEOUT_STOP,
        ;
    }


    public interface TimerTaskFactory {
        TimerTask createTask();
    }

    static class KeepAliveTask extends TimerTask {
        private KeepAliveTask() {
        }

        @Override
        public void run() {
            Logging.info("TimeoutManager", "KeepAlive timeout! Going offline");
            TVApplication.getInstance().stopBackgroundService();
        }
    }

    /**
     * The partner list stayed in the background for its whole timeout: the account is logged
     * out (standby).
     */
    static class LoginTimeoutTaskFactory implements TimerTaskFactory {
        @Override
        public TimerTask createTask() {
            return new TimerTask() {
                @Override
                public void run() {
                    Logging.info("TimeoutManager", "partner list timeout! Logging out");
                    KeepAliveManager keepAlive = TVApplication.getInstance().getAppComponent();
                    if (keepAlive != null && keepAlive.getSessionState() != null) {
                        keepAlive.getSessionState().logoutAccount(null, SessionState.LogoutReason.Standby);
                    }
                }
            };
        }
    }

    /**
     * A session stayed in the background for its whole timeout: the session manager is told, and
     * it ends the session.
     */
    static class ConnectionTimeoutTaskFactory implements TimerTaskFactory {
        @Override
        public TimerTask createTask() {
            return new TimerTask() {
                @Override
                public void run() {
                    SessionManager sessionManager = SessionManager.getInstance();
                    sessionManager.handleConnectionEvent(sessionManager.getSessionId(), ConnectionEvents.ConnectionEvent.ACTION_SESSION_TIMEDOUT);
                }
            };
        }
    }


}
