/*
 * Keeps the partner-side settings of a remote session: quality level, input method, preferred
 * resolution and remote cursor, all read from the default shared preferences in the constructor,
 * plus monitor count, current monitor, per-monitor scalings, positions and native resolutions, and
 * the partner's list of display modes. Changes that must reach the partner are turned into
 * DecodedCommand objects (select monitor, change screen resolution, server input state) addressed
 * to ClientSettings.partner and sent through SessionManager.getCurrentSession(); when no session
 * exists the change is only logged. Resolution choice flows from setNativeDisplayResolution
 * through findBestFitResolution and searchBestFit to changeResolution and sendResolutionChange.
 * The display mode list is guarded by locking the list itself, while the input block state methods
 * are synchronized on the instance.
 */
package app.core;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.preference.PreferenceManager;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The class RemoteSettings manages the settings of the partner which are needed for the remote
 * control.
 * 
 * Input Method (Mouse/Touch): how the user wants to control the mouse of the partner
 * Preferred Resolution: manually change the resolution of the partner
 * Quality: the quality settings used for the partner's screen
 * Monitors: monitor count, current monitor, per monitor scalings, positions and native resolutions
 * 
 */
public class RemoteSettings {

    /**
     * Guarded by synchronizing on this list; getDisplayResolutions hands out copies so callers
     * never iterate it unlocked.
     */
    private List<DisplayMode> displayResolutions = new ArrayList<DisplayMode>();
    /**
     * Starts as an empty DisplayMode and is only replaced through setRequestedResolution;
     * findBestFitResolution compares against it.
     */
    private DisplayMode requestedResolution = new DisplayMode();
    /**
     * Created in the constructor; its showRemoteCursor field is the value isRemoteCursorEnabled
     * reports and updateRemoteCursorState changes.
     */
    private QualitySettings qualitySettings;
    private boolean forceResolution = false;

    /**
     * Both setters compare against this value, so repeating the current state sends and changes
     * nothing.
     */
    private InputBlockState inputBlockState = InputBlockState.NotBlocked;
    private InputMethod m_inputMethod;
    /**
     * True only for RemoteControl and RemoteSupport sessions until setRemoteControlActive changes
     * it.
     */
    private boolean m_remoteControlActive;
    /**
     * Set when remote control is switched off; it forces the remote cursor on in
     * updateRemoteCursorState.
     */
    private boolean inputStateChanged = false;

    /**
     * Read from the SHOW_REMOTE_CURSOR preference; stays false when no preferences are available.
     */
    private boolean showRemoteCursor = false;

    /**
     * Created lazily with monitorCount entries; setMonitorCount resizes it keeping the leading
     * entries and padding with null.
     */
    private DisplayMode[] nativeDisplayResolutions;// Display resolution per monitor
    /**
     * Last result of findBestFitResolution.
     */
    private DisplayMode bestFitDisplayResolution = new DisplayMode();
    private boolean fixedResolution;
    private boolean autoLock;

    /**
     * 0 until setMonitorCount runs, which clamps any value to at least 1.
     */
    private int monitorCount;
    private int currentMonitor;
    /**
     * All default entries added in one setMonitorCount call refer to the same Float[] instance.
     */
    private List<Float[]> monitorScalings; // Each monitor is represented by an width and a height
                                           // factor
    private PreferredResolution preferredResolution;
    /**
     * Each new entry is a separate Point(-1, -1).
     */
    private List<Point> monitorPositions;

    public final void setFixedResolution(boolean fixedResolution) {
        this.fixedResolution = fixedResolution;
    }

    /**
     * Whether the partner locks its workstation when the session ends.
     */
    public final void setAutoLock(boolean autoLock) {
        this.autoLock = autoLock;
    }

    public RemoteSettings(ProtocolTypes.SessionType selectedConnectionMode) {

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(TVApplication.getInstance());
        // Auto is kept if preferences or resources are missing; in that case m_inputMethod and
        // preferredResolution stay null.
        QualitySettings.QualityLevel quality = QualitySettings.QualityLevel.Auto;
        if (prefs != null) {
            showRemoteCursor = prefs.getBoolean("SHOW_REMOTE_CURSOR", false);
            Resources r = TVApplication.getInstance().getResources();
            if (r != null) {
                // The default is the localized text of the Automatic option, so parseQualityLevel
                // receives either the stored preference or that text.
                quality = QualitySettings.parseQualityLevel(prefs.getString("QUALITY_SETTINGS",
                        r.getString(AppResources.Strings.options_Automatic)));
                // Only large screens honour the stored input method and preferred resolution;
                // other devices always use Mouse and DontChange.
                if (LocalConstraints.getInstance().isLargeScreen()) {
                    m_inputMethod = InputMethod.parseInputMethod(prefs.getString("INPUT_METHOD",
                            InputMethod.Mouse.name()));
                    preferredResolution = PreferredResolution.fromString(prefs.getString(
                            "PREFERRED_RESOLUTION", PreferredResolution.DontChange.name()));
                }
                else {
                    m_inputMethod = InputMethod.Mouse;
                    preferredResolution = PreferredResolution.DontChange;
                }
            }
        }
        // Always created, even without preferences, so qualitySettings is never null after
        // construction.
        qualitySettings = new QualitySettings(quality);

        if (selectedConnectionMode == ProtocolTypes.SessionType.RemoteControl
                || selectedConnectionMode == ProtocolTypes.SessionType.RemoteSupport)
            m_remoteControlActive = true;
        else
            m_remoteControlActive = false;

    }

    public boolean isRemoteControlActive() {

        return m_remoteControlActive;
    }

    /**
     * Acts only on a real change. inputStateChanged is reset, then set only when control is turned
     * off, before the cursor state is reevaluated; EVENT_INPUT_DISABLED is fired for both
     * directions.
     */
    public final void setRemoteControlActive(boolean control) {
        if (control != m_remoteControlActive) {
            inputStateChanged = false;
            if (!control) {
                inputStateChanged = true;
            }
            m_remoteControlActive = control;
            updateRemoteCursorState();
            EventBus.getInstance().fire(EventBus.EventType.EVENT_INPUT_DISABLED);
        }
    }

    /**
     * Recomputes the cursor flag as preference OR input-switched-off and disconnects the current
     * session when that flag changes. Example: preference false, control turned off: flag becomes
     * true and the session disconnects; turned on again: inputStateChanged is false, the flag
     * differs from the preference, so it goes back to false and the session disconnects once more.
     */
    private void updateRemoteCursorState() {
        if (qualitySettings.showRemoteCursor != showRemoteCursor || inputStateChanged) {
            qualitySettings.showRemoteCursor = (showRemoteCursor || inputStateChanged);
            Session session = SessionManager.getCurrentSession();
            if (session != null)
                session.disconnect();
            else
                Logging.error("RemoteSettings", "updateRemoteCursorState failed");
        }
    }

    public boolean isRemoteCursorEnabled() {
        return qualitySettings.showRemoteCursor;
    }

    public QualitySettings getQualitySettings() {
        return qualitySettings;
    }

    /**
     * Sets the number of monitors of the partner and resizes the per monitor settings.
     * 
     * @param cnt the monitor count, values below 1 are treated as 1
     */
    public void setMonitorCount(int cnt) {
        // Values below 1 are clamped to 1 with a warning.
        if (cnt < 1) {
            Logging.warning("RemoteSettings", "received invalid monitor count: " + cnt);
            cnt = 1;
        }

        // An unchanged count leaves every per-monitor list untouched.
        if (this.monitorCount != cnt) {
            monitorCount = cnt;

            // The native resolution array is only resized if it already exists; entries beyond the
            // new count are dropped and new slots are null.
            if (nativeDisplayResolutions != null) {// Copy old resolution settings
                DisplayMode[] oldNativeDisplayResolutions = nativeDisplayResolutions;
                nativeDisplayResolutions = new DisplayMode[monitorCount];
                for (int i = 0; i < monitorCount && i < oldNativeDisplayResolutions.length; i++)
                    nativeDisplayResolutions[i] = oldNativeDisplayResolutions[i];
            }

            // Set monitor scalings
            Float[] defaultScaling = {1.f, 1.f};
            if (monitorScalings == null) {
                monitorScalings = new LinkedList<Float[]>();
                for (int i = 0; i < monitorCount; i++)
                    monitorScalings.add(defaultScaling);
            }
            else {
                // Growing appends defaults and keeps existing scalings; shrinking or an equal size
                // clears and refills everything. Example: 1 to 3 monitors appends two {1, 1}
                // entries; 3 to 2 resets both remaining entries to {1, 1}.
                int cntDiff = monitorCount - monitorScalings.size();
                if (cntDiff > 0) {
                    // Increase scalings if less monitors were used before.
                    for (; cntDiff > 0; cntDiff--)
                        monitorScalings.add(defaultScaling);
                }
                else {
                    // Reset scalings otherwise.
                    monitorScalings.clear();
                    for (int i = 0; i < monitorCount; i++)
                        monitorScalings.add(defaultScaling);
                }
            }

            // Set monitor positions
            if (monitorPositions == null) {
                monitorPositions = new LinkedList<Point>();
                for (int i = 0; i < monitorCount; i++)
                    monitorPositions.add(new Point(-1, -1));
            }
            else {
                // Same grow-or-reset rule as the scalings: growing keeps old positions, any other
                // case replaces all with (-1, -1).
                int cntDiff = monitorCount - monitorPositions.size();
                if (cntDiff > 0) {
                    // Increase positions if less monitors were used before.
                    for (; cntDiff > 0; cntDiff--)
                        monitorPositions.add(new Point(-1, -1));
                }
                else {
                    // Reset positions otherwise.
                    monitorPositions.clear();
                    for (int i = 0; i < monitorCount; i++)
                        monitorPositions.add(new Point(-1, -1));
                }
            }
        }
    }

    /**
     * Sets the current monitor
     * 
     * @param monitor The number of the current monitor.
     * @param triggerUpdate set to true to trigger the command to actually switch the screen
     */
    public void setCurrentMonitor(int monitor, boolean triggerUpdate) {
        // Setting the same monitor again only logs a warning and sends nothing, even when
        // triggerUpdate is true.
        if (monitor != this.currentMonitor) {
            // Values at or above monitorCount fall back to 0, the primary monitor. A negative
            // value is kept as given.
            if (monitor >= monitorCount) {
                Logging.error("RemoteSettings",
                        "current monitor is higher than monitor count - switch to primary monitory");
                monitor = 0;
            }
            this.currentMonitor = monitor;

            // Without triggerUpdate only the local value changes and the partner is not told.
            if (triggerUpdate)
                sendCurrentMonitor();
        }
        else
            Logging.warning("RemoteSettings", "skipping set current monitor - no change");
    }

    public DisplayMode getRequestedResolution() {
        // Returns the stored instance itself, so changes by the caller affect this object.
        return requestedResolution;
    }

    public void setRequestedResolution(DisplayMode requestedResolution) {
        this.requestedResolution = requestedResolution;
    }

    /**
     * Sends the stored currentMonitor, so it must run after the field is updated, as
     * setCurrentMonitor does.
     */
    private void sendCurrentMonitor() {
        Logging.info("RemoteSettings", " send change monitor :" + String.valueOf(currentMonitor));
        DecodedCommand cmd = new DecodedCommand(TVCommandType.TVCmdSelectMonitor, ClientSettings.partner);
        cmd.setInt(TVCommandType.MonitorNumberField.MonitorNumber, currentMonitor);

        Session session = SessionManager.getCurrentSession(); // Session is responsible for running
                                                               // the command
        if (session != null)
            session.sendCommand(cmd, false);
        else
            Logging.error("RemoteSettings", "change monitor NOT send because TeamViewerSession is null!");
    }

    /**
     * Sends a resolution change command to the partner
     * 
     * @param resolution The to be set resolution
     * @param monitor The monitor the resolution is meant for
     */
    private void sendResolutionChange(DisplayMode resolution, int monitor) {
        // Create command
        DecodedCommand cmd = new DecodedCommand(TVCommandType.TVCmdChangeScreenResolution, ClientSettings.partner);
        // Copies the mode's width, height, depth (as bits per pixel) and refresh rate, plus the
        // target monitor index, into the command.
        cmd.setInt(TVCommandType.MonitorSetting.Width, resolution.width);
        cmd.setInt(TVCommandType.MonitorSetting.Heigth, resolution.height);
        cmd.setInt(TVCommandType.MonitorSetting.BPP, resolution.depth);
        cmd.setInt(TVCommandType.MonitorSetting.Frequency, resolution.refreshRate);
        cmd.setInt(TVCommandType.MonitorSetting.Monitor, monitor);

        // Send command
        Session session = SessionManager.getCurrentSession(); // Session is responsible for running
                                                               // the command
        if (session != null)
            session.sendCommand(cmd, false);
        else
            Logging.error("RemoteSettings", "Can't send change resolution. No session.");
    }

    /**
     * The field is updated before sending, so if there is no session the new state is still
     * recorded and a repeated call with it sends nothing.
     */
    public synchronized void setInputBlockState(final InputBlockState inputBlockState) {
        if (inputBlockState != this.inputBlockState) {
            this.inputBlockState = inputBlockState;

            Logging.info("RemoteSettings", " send block input with: " + inputBlockState);

            DecodedCommand cmd = new DecodedCommand(TVCommandType.TVCmdServerInput, ClientSettings.partner);
            cmd.setInt(TVCommandType.InputStateField.InputState, inputBlockState.getValue());

            Session session = SessionManager.getCurrentSession(); // Session is responsible for
                                                                   // running the command
            if (session != null)
                session.sendCommand(cmd, true);
            else
                Logging.error("RemoteSettings", "block input NOT send because TeamViewerSession is null!");
        }
        else
            Logging.info("RemoteSettings", " Block Input not send. State:" + inputBlockState);

    }

    /**
     * Updates the local state only, with no command to the partner, and reports whether it
     * differed; shares the instance lock with setInputBlockState.
     */
    public synchronized boolean changeInputBlockState(InputBlockState inputBlockState) {
        boolean stateChanged = false;

        if (inputBlockState != this.inputBlockState) {
            this.inputBlockState = inputBlockState;
            stateChanged = true;
        }

        return stateChanged;
    }

    /**
     * Replaces the display resolutions with the ones of the given list and fires
     * EVENT_RESOLUTION_CHANGE.
     * 
     * @param commaSeparatedList list of resolutions separated by ;
     */
    public void parseDisplayResolutions(String commaSeparatedList) {

        try {
            // Entries are separated by ';' and each piece is parsed by the DisplayMode
            // constructor; a null argument throws NullPointerException, which is not caught here.
            String[] pairList = commaSeparatedList.split(";");
            synchronized (displayResolutions) {
                // The list is cleared first, so if parsing throws, only the entries parsed before
                // the failing piece remain.
                displayResolutions.clear();

                for (int i = 0; i < pairList.length; i++) {

                    DisplayMode resolution = new DisplayMode(pairList[i]);
                    displayResolutions.add(resolution);
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            Logging.info("RemoteSettings", " parseDisplayResolution exception caught: "
                    + commaSeparatedList);
            e.printStackTrace();

        }

        // Fired after both successful and failed parsing.
        EventBus.getInstance().fire(EventBus.EventType.EVENT_RESOLUTION_CHANGE);
    }

    public boolean changeResolution(DisplayMode res) {
        boolean resolutionChanged = false;
        // Resolution changes always target the current monitor.
        int monitor = currentMonitor;
        Session session = SessionManager.getCurrentSession();
        if (session != null) {
            SessionInfo sessionInfo = session.getFileTransfer();
            // Send the resolution change if resolution commands are supported, otherwise show
            // a message
            if ((sessionInfo != null && sessionInfo.canChangeResolution != ByteEncoder.TriState.No)) {
                if (res != null) {
                    Logging.info("RemoteSettings", "change resolution: " + res.toFullString());
                    if (res.isValid())
                        sendResolutionChange(res, monitor);
                    else
                        Logging.error("RemoteSettings",
                                "change resolution NOT send because DisplayResolution is invalid.");
                    resolutionChanged = true;
                }
                else
                    Logging.error("RemoteSettings",
                            "change resolution NOT send because DisplayResolution is null.");
            }
            else {
                Logging.warning("RemoteSettings", "change Resolution not supported by partner");
                TVApplication.showToastResource(AppResources.Strings.supportedFeatureMessage_NoScreenResChange);
            }
        }

        // The result is false when there is no session, the partner reports no support, or res is
        // null.
        if (!resolutionChanged)
            Logging.error("RemoteSettings", "setResolution: apply new resolution failed");

        return resolutionChanged;
    }

    /**
     * Clears the displayResolutions list.
     */
    public void clearDisplayResolutions() {
        synchronized (displayResolutions) {
            displayResolutions.clear();
        }
    }

    public List<DisplayMode> getDisplayResolutions() {
        synchronized (displayResolutions) {
            // Copy taken under the lock so callers can iterate without holding it.
            return new ArrayList<DisplayMode>(displayResolutions);
        }
    }

    public void setForceResolution(boolean value) {
        forceResolution = value;
    }

    public void setNativeDisplayResolution(DisplayMode nativeDisplayResolution, int monitor,
            boolean optimize) {
        // The array is sized from monitorCount as it is at this moment.
        if (nativeDisplayResolutions == null)
            nativeDisplayResolutions = new DisplayMode[monitorCount];
        // Indexes at or above monitorCount fall back to monitor 0; negative indexes are not
        // checked.
        if (monitor >= monitorCount) {
            Logging.error("RemoteSettings",
                    "setNativeDisplayResolution: current monitor is higher than monitor count - switch to primary monitory");
            monitor = 0;
        }

        DisplayMode oldMode = nativeDisplayResolutions[monitor];

        // The first report for a monitor is stored as given; later reports only matter when they
        // flip orientation.
        if (oldMode == null) {
            nativeDisplayResolutions[monitor] = nativeDisplayResolution;
            if (optimize)
                findBestFitResolution();
        }
        else if (nativeDisplayResolution.width > nativeDisplayResolution.height
                && oldMode.width < oldMode.height || nativeDisplayResolution.width < nativeDisplayResolution.height
                && oldMode.width > oldMode.height) {
            // Rotate the old mode
            nativeDisplayResolutions[monitor] = new DisplayMode(oldMode.height, oldMode.width,
                    oldMode.depth, oldMode.refreshRate);
            if (optimize)
                findBestFitResolution();
        }
    }

    public void findBestFitResolution() {
        if (LocalConstraints.getInstance().isLargeScreen()) {
            // First searches only modes whose aspect ratio is at least the screen's, then falls
            // back to any mode.
            DisplayMode newMode = searchBestFit(true);
            if (newMode == null) {
                newMode = searchBestFit(false);
            }

            if (newMode != null) {
                bestFitDisplayResolution = newMode;
                Logging.info("RemoteSettings", "Bestfit resolution found! It's "
                        + newMode.toSizeString());
                // The best fit is recorded for every large screen, but only applied to the partner
                // when BestFit is preferred, touch input is used and it differs from the requested
                // resolution by DisplayMode.equals.
                if (preferredResolution == PreferredResolution.BestFit
                        && m_inputMethod == InputMethod.Touch
                        && !requestedResolution.equals(newMode)) { // Switch to bestfit mode,
                                                                   // if this setting is active
                                                                   // and touch input is used.
                    changeResolution(newMode);
                }
            }
            else
                Logging.error("RemoteSettings", "Could not find a bestfit resolution!");
        }
        else
            Logging.info("RemoteSettings", "findBestFitResolution: It's not a tablet");
    }

    private DisplayMode searchBestFit(boolean maximumOnly) {

        LocalConstraints c = LocalConstraints.getInstance();
        final int screenWidth = c.getScreenWidth();
        final int screenHeight = c.getScreenHeight();
        boolean ignoreSmallResolutions = false;
        Session session = SessionManager.getCurrentSession();
        if (session != null) {
            SessionInfo sessionInfo = session.getFileTransfer();
            if (sessionInfo != null) {
                // Operating system type 14 reported by the session makes modes with either side
                // below 768 ineligible.
                ignoreSmallResolutions = sessionInfo.operatingSystem == 14;
            }
        }

        // Works on a snapshot, so concurrent parseDisplayResolutions calls do not change the list
        // during the search; only the first mode's orientation is used for the swap decision.
        List<DisplayMode> resolutions = getDisplayResolutions();
        float screenHeightPxRef;
        float screenWidthPxRef;
        if (resolutions.size() > 0 // Swap the screen sides unless screen and reported resolutions
                                   // are both landscape or both portrait
                && (screenWidth <= screenHeight || resolutions.get(0).width <= resolutions.get(0).height)
                && (screenWidth >= screenHeight || resolutions.get(0).width >= resolutions.get(0).height)) {
            screenHeightPxRef = screenWidth;
            screenWidthPxRef = screenHeight;
            // The 48 dp bar is converted to pixels and rounded; at density 2.0 that is 96 px,
            // added to the reference width and taken off the reference height.
            if (!c.hasHardwareMenuButton()) {
                // Compensate the menu bar of devices without a hardware menu button
                final float menuBarHeightDp = 48.f;
                final float screenDensity = TVApplication.getInstance().getResources()
                        .getDisplayMetrics().density;
                final float menuBarSizePx = screenDensity * menuBarHeightDp;
                final int viewAdjustment = (int) (menuBarSizePx + 0.5);
                screenWidthPxRef += viewAdjustment;
                screenHeightPxRef -= viewAdjustment;
            }
        }
        else {
            screenHeightPxRef = screenHeight;
            screenWidthPxRef = screenWidth;
        }
        DisplayMode bestMode = null;
        // Deviation is the squared aspect ratio difference plus the squared relative width and
        // height differences. Example: reference 1280x800 (ratio 1.6) and mode 1024x768: (1.333 -
        // 1.6)^2 + (0.8 - 1)^2 + (0.96 - 1)^2, about 0.113; a 1280x800 mode scores 0.
        float refRatio = screenWidthPxRef / screenHeightPxRef;
        float bestFitting = Float.MAX_VALUE;
        for (int i = 0; i < resolutions.size(); i++) {
            final DisplayMode refRes = resolutions.get(i);
            final float candidateWidth = refRes.width;
            final float candidateHeight = refRes.height;
            // Ignore too small resolutions for partners of OS type 14
            if (ignoreSmallResolutions && (candidateHeight < 768.f || candidateWidth < 768.f))
                continue;

            float ratio = candidateWidth / candidateHeight;
            float ratioRelation = ratio - refRatio; // Difference is important when ratios differ a
                                                    // lot
            if (maximumOnly && ratioRelation < 0.f) // Candidate has to be larger
                continue;

            float widthRelation = candidateWidth / screenWidthPxRef;
            float heightRelation = candidateHeight / screenHeightPxRef;
            widthRelation -= 1;
            heightRelation -= 1;
            float deviation = ratioRelation * ratioRelation + widthRelation * widthRelation
                    + heightRelation * heightRelation;

            // With <= a later mode in the list wins a tie; the result is null when the list is
            // empty or every mode was skipped.
            if (deviation <= bestFitting) {
                bestMode = refRes;
                bestFitting = deviation;
            }
        }
        return bestMode;
    }

    /**
     * Searches a DisplayMode matching the given parameters. The width also matches the mode's
     * width when padded to a 32-byte row at 4 bytes per pixel.
     * 
     * @return The matching mode or null if not found.
     */
    public DisplayMode findDisplayResolution(int width, int height, int bitsPerPixel) {
        DisplayMode candidate = null;
        Iterator<DisplayMode> modes = getDisplayResolutions().iterator();
        while (modes.hasNext()) {
            DisplayMode mode = modes.next();
            // A width not divisible by 4 is rounded up to the next multiple of 8, the pixel count
            // of a 32-byte aligned row at 4 bytes per pixel. Example: 1366 gives 1366*4 + 31 =
            // 5495, masked to 5472, divided by 4 is 1368.
            int width4 = (mode.width % 4 == 0) ? mode.width : (mode.width * 4 + 31 & ~31) / 4;

            if ((width == mode.width|| width == width4) &&
                    mode.height == height &&
                    mode.depth == bitsPerPixel) {
                // The first matching mode in list order is returned.
                candidate = mode;
                break;
            }
        }

        return candidate;
    }
}
