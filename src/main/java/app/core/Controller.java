package app.core;

import java.util.ArrayList;

/**
 * Creates and keeps the flow controllers (monitors, observers) of the monitor types it supports.
 */
interface Controller
{
    boolean isSupported(SystemInfoType type);

    /**
     * @return the existing flow controller of the type, or null
     */
    AbstractFlowController getFlowController(SystemInfoType type);

    /**
     * @return the flow controller of the type, created with the callback if there was none yet
     */
    AbstractFlowController createFlowController(SystemInfoType type, AuthCallback callback);

    ArrayList<FeatureFlags> getMonitorList();

    /**
     * Stops all flow controllers and forgets them.
     */
    void reset();
}
