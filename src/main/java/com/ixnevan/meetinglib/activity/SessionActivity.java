/*
 * Runs the screen for one remote meeting session. onCreate reads the intent extras and, through
 * initSession, wires the current session client's bitmap into a pipeline around the content view:
 * zoom controller, viewport controller and touch handler, all sharing the view's image and
 * viewport surfaces. It also hands the toolbar buttons and the widget container to the shared
 * SessionListeners manager. The client reports back through the SessionCallback methods, and most
 * of them move the work to the UI thread with runnables. Lifecycle pairs keep registrations
 * balanced: onStart/onStop for three EventHub listeners, onResume/onPause for the wake lock and
 * low-memory listener, and onDestroy undoes onCreate's wiring, reports sessionState and detaches
 * the client.
 */
package com.ixnevan.meetinglib.activity;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;

import com.ixnevan.meetinglib.R;
import com.ixnevan.meetinglib.gui.control.TouchHandler;
import com.ixnevan.meetinglib.gui.control.ViewportController;
import com.ixnevan.meetinglib.gui.control.ZoomController;
import com.ixnevan.meetinglib.gui.control.ZoomState;
import com.ixnevan.meetinglib.gui.surface.ImageSurface;
import com.ixnevan.meetinglib.gui.surface.ViewportSurface;
import com.ixnevan.meetinglib.gui.view.SessionContentView;
import com.ixnevan.meetinglib.gui.widget.WidgetHost;
import com.ixnevan.meetinglib.gui.widget.WidgetManager;
import com.ixnevan.meetinglib.gui.widget.WidgetStateListener;
import com.ixnevan.meetinglib.gui.widget.WidgetType;
import com.ixnevan.meetinglib.gui.widget.WidgetVisibilityListener;
import com.ixnevan.meetinglib.input.InputFilter;
import com.ixnevan.teamviewerlib.CommercialUseState;
import com.ixnevan.teamviewerlib.FeatureConfig;
import com.ixnevan.teamviewerlib.Logging;
import com.ixnevan.teamviewerlib.SessionClient;
import com.ixnevan.teamviewerlib.SessionState;
import com.ixnevan.teamviewerlib.SessionStateReporter;
import com.ixnevan.teamviewerlib.TVApplication;
import com.ixnevan.teamviewerlib.event.EventHub;
import com.ixnevan.teamviewerlib.event.EventListener;
import com.ixnevan.teamviewerlib.event.EventType;
import com.ixnevan.teamviewerlib.gui.SessionCallback;
import com.ixnevan.teamviewerlib.manager.ActivityTracker;
import com.ixnevan.teamviewerlib.manager.SessionTracker;
import com.ixnevan.teamviewerlib.monitor.SessionMonitor;
import com.ixnevan.teamviewerlib.network.ConnectionError;
import com.ixnevan.teamviewerlib.session.SessionEvent;
import com.ixnevan.teamviewerlib.session.SessionProvider;
import com.ixnevan.teamviewerlib.util.SessionResources;

import java.util.ArrayList;
import java.util.List;

public class SessionActivity extends FragmentActivity implements
        WidgetHost,
        SessionCallback {
    /**
     * Static entry point that lets other classes in the package change a toolbar button's selected
     * state, since setWidgetSelected itself is private.
     */
    static void access$300(SessionActivity sessionactivity,
            FeatureType workingwidgettype,
            boolean flag) {
        sessionactivity.setWidgetSelected(workingwidgettype, flag);
    }

    /**
     * Taken from the "DynGateID" extra in onCreate, and stays 0 when that extra is absent;
     * onDestroy passes it with sessionState to SessionStateReporter.
     */
    private int dynGateId;

    /**
     * The click listeners are created in the constructor, attached to the toolbar buttons in
     * onCreate, and most are set to null again in onDestroy.
     */
    private android.view.View.OnClickListener closeListener;

    private android.view.View.OnClickListener chatListener;

    private android.view.View.OnClickListener sessionListListener;

    private android.view.View.OnClickListener conferenceListener;

    private android.view.View.OnClickListener audioListener;

    /**
     * Given to the widget manager as its state listener in onCreate.
     */
    private WidgetStateListener widgetCallback;

    /**
     * Reused by every invalidateBitmap call for its 1x1 region, so no Rect is allocated per frame.
     */
    Rect clipRect;

    /**
     * Kept in final fields because unregister is given the same instance that register received;
     * this one is registered for EVENT_CONNECTIVITY_CHANGED in onStart and removed in onStop.
     */
    private final EventListener keepAliveListener = new KeepAliveEventListener(this);

    final void onSessionIdle() {
    }

    /**
     * Registered for EVENT_INPUT_DISABLED in onStart and removed in onStop.
     */
    private final EventListener inputDisabledListener = new InputDisabledEventListener(this);

    /**
     * Unlike the others, this one is tied to onResume/onPause, so low-memory events only arrive
     * while the activity is in the foreground.
     */
    private final EventListener lowMemoryListener = new LowMemoryEventListener(this);

    /**
     * Registered for EVENT_MEETING_DISPLAY_STATE_CHANGE in onStart and removed in onStop.
     */
    private final EventListener displayChangeListener = new DisplayChangeEventListener(this);

    /**
     * Added to the widget manager at the end of onCreate and removed first thing in onDestroy.
     */
    private final WidgetVisibilityListener widgetVisibilityListener = new SessionWidgetVisibilityListener(this);

    /**
     * onDestroy reports whatever sessionState holds at that time, so Interrupted is what gets
     * reported unless the field is changed after construction.
     */
    public SessionActivity()
    {
        sessionActive = false;
        sessionState = SessionState.Interrupted;
        wakeLock = null;
        closeListener = new CloseClickListener(this);
        chatListener = new ChatClickListener(this);
        sessionListListener = new SessionListClickListener(this);
        conferenceListener = new ConferenceClickListener(this);
        audioListener = new AudioClickListener(this);
        widgetCallback = new SessionWidgetStateListener(this);
        clipRect = new Rect();
    }

    /**
     * Maps a widget type to its toolbar button. An unknown type is logged and leaves buttonView
     * null, so nothing changes; a button missing from the layout is skipped the same way.
     */
    private void setWidgetSelected(FeatureType workingwidgettype, boolean selected)
    {
        View buttonView = null;
        switch(workingwidgettype)
        {
        case WIDGET_SESSIONLIST:
            buttonView = findViewById(R.id.widget_toolbar_button_sessionlist);
            break;

        case WIDGET_CHAT:
            buttonView = findViewById(R.id.widget_toolbar_button_chat);
            break;

        case WIDGET_CONFERENCE:
            buttonView = findViewById(R.id.widget_toolbar_button_conference);
            break;

        case WIDGET_AUDIO:
            buttonView = findViewById(R.id.widget_toolbar_button_audio);
            break;

        default:
            Logging.error("SessionActivity", (new StringBuilder("setSelection: unknown widget type: ")).append(workingwidgettype).toString());
            break;
        }
        if(buttonView != null)
            buttonView.setSelected(selected);
    }

    /**
     * Only the session list, chat and conference buttons are cleared; the audio button keeps its
     * selected state.
     */
    final void clearWidgetSelection()
    {
        setWidgetSelected(FeatureType.WIDGET_SESSIONLIST, false);
        setWidgetSelected(FeatureType.WIDGET_CHAT, false);
        setWidgetSelected(FeatureType.WIDGET_CONFERENCE, false);
    }

    /**
     * Returns the toolbar button for a widget type. The result is null for an unlisted type, which
     * is logged, or when the button is not in the current layout.
     */
    @Override
    public final View getWidgetView(FeatureType workingwidgettype)
    {
        View view = null;
        switch(workingwidgettype)
        {
        case WIDGET_SESSIONLIST:
            view = findViewById(R.id.widget_toolbar_button_sessionlist);
            break;

        case WIDGET_CHAT:
            view = findViewById(R.id.widget_toolbar_button_chat);
            break;

        case WIDGET_CONFERENCE:
            view = findViewById(R.id.widget_toolbar_button_conference);
            break;

        case WIDGET_AUDIO:
            view = findViewById(R.id.widget_toolbar_button_audio);
            break;

        default:
            Logging.error("SessionActivity", (new StringBuilder("getWidgetView: widgettype not found: ")).append(workingwidgettype).toString());
            break;
        }
        return view;
    }

    /**
     * Returns the view to its centre (0.5, 0.5) at zoom factor 1. Observers are notified once,
     * after all three values are set. If initSession never ran, the controller is null and only an
     * error is logged.
     */
    private void resetZoomState()
    {
        if(zoomController != null)
        {
            zoomController.getZoomState().setCenterX(0.5F);
            zoomController.getZoomState().setCenterY(0.5F);
            zoomController.getZoomState().setZoomFactor(1.0F);
            zoomController.getZoomState().notifyObservers();
        } else
        {
            Logging.error("SessionActivity", "resetZoomState: control is null");
        }
    }

    /**
     * Marks the client bitmap as written by drawing on it, then asks contentView to redraw.
     * postInvalidate may be called from any thread, so this callback needs no runOnUiThread.
     * contentView is null before initSession and after onDestroy, which is why it is checked.
     */
    @Override
    public void invalidateBitmap(int offsetX, int offsetY, int surfaceWidth, int surfaceHeight)
    {
        SessionClient tvClient = SessionClient.getInstance();
        if(tvClient != null)
        {
            Bitmap tmpImage = tvClient.getBitmap();
            if(tmpImage != null)
            {
                // draws the top-left pixel of the bitmap onto itself
                clipRect.left = 0;
                clipRect.top = 0;
                clipRect.right = 1;
                clipRect.bottom = 1;
                Canvas canvas = new Canvas(tmpImage);
                canvas.drawBitmap(tmpImage, clipRect, clipRect, null);
            }
        } else
        {
            Logging.error("SessionActivity", "invalidateBitmap bitmap ist null");
        }
        if(contentView != null)
            contentView.postInvalidate();
    }

    /**
     * isSelect is ignored; the new bitmap is passed to a runnable on the UI thread.
     */
    @Override
    public void onImageChanged(Bitmap lightImage, boolean isSelect)
    {
        runOnUiThread(new ImageChangedRunnable(this, lightImage));
    }

    /**
     * Records the error with the tracker, then finish() leads into onDestroy, which does the
     * cleanup.
     */
    @Override
    public void onConnectionError(ConnectionError error)
    {
        Logging.error("SessionActivity", "connection error");
        SessionTracker statTracker = SessionTracker.getInstance();
        statTracker.track(statTracker.getCurrentId(), SessionEvent.ERROR_PHYSICAL_CONNECTION_ERROR);
        finish();
    }

    @Override
    public void onIconChanged(int iconId)
    {
    }

    /**
     * true shows a dialog and keeps a reference to it; a later false call uses that reference to
     * cancel the dialog and then clears it.
     */
    @Override
    public void setWaitingForScreen(boolean fullBitmap)
    {
        if(fullBitmap)
        {
            AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
            alertbox.setMessage(R.string.waitForViewScreen);
            alertbox.setPositiveButton(R.string.ok, null);
            alertDialog = alertbox.show();
        } else
        if(alertDialog != null)
        {
            alertDialog.cancel();
            alertDialog = null;
        }
    }

    /**
     * Also called from onDestroy, so the runnable can run after the activity's fields have been
     * cleared.
     */
    @Override
    public void onSessionEnded()
    {
        runOnUiThread(new SessionEndedRunnable(this));
    }

    @Override
    public boolean isSessionActive()
    {
        return sessionActive;
    }

    @Override
    public void onSessionUpdated()
    {
        runOnUiThread(new SessionUpdatedRunnable(this));
    }

    /**
     * Requires setContentView to have run, because it looks up R.id.clientImage. If there is no
     * current session, only an error is logged and every controller field stays null.
     */
    public void initSession()
    {
        SessionClient tvClient = SessionProvider.getCurrentSession();
        if(tvClient == null)
        {
            Logging.error("SessionActivity", "init session is null");
        } else
        {
            // Registers this activity for client callbacks before any view wiring, so image and
            // session events come here.
            tvClient.setCallback(this);
            ImageSurface imageSurface = null;
            zoomController = new ZoomController();
            viewportController = new ViewportController();
            clientBitmap = tvClient.getBitmap();
            touchHandler = new TouchHandler(getApplicationContext());
            touchHandler.setZoomController(zoomController);
            touchHandler.setViewportController(viewportController);
            ZoomState currentZoomState = zoomController.getZoomState();
            contentView = (SessionContentView)findViewById(R.id.clientImage);
            contentView.setZoomState(zoomController.getZoomState());
            contentView.setImage(clientBitmap);
            contentView.setOnTouchListener(touchHandler);
            // The content view owns both surfaces. Each one is shared by the controllers and the
            // touch handler, so they all work on the same geometry.
            imageSurface = contentView.getImageSurface();
            zoomController.setImageSurface(imageSurface);
            viewportController.setImageSurface(imageSurface);
            touchHandler.setImageSurface(imageSurface);
            ViewportSurface viewportSurface = contentView.getViewportSurface();
            viewportController.setViewportSurface(viewportSurface);
            touchHandler.setViewportSurface(viewportSurface);
            // The viewport controller gets the same ZoomState object as the content view, so a
            // change made through either one is seen by the other.
            viewportController.setZoomState(currentZoomState);
            // The filter connects the viewport controller's input handler to the content view's
            // input target.
            InputFilter inputFilter = new InputFilter(false);
            inputFilter.setHandler(viewportController.getInputHandler());
            inputFilter.setTarget(contentView.getInputTarget());
            // The session always starts centred and unzoomed, and the commercial-use notice is
            // checked once it has started.
            resetZoomState();
            showCommercialUseNotice();
        }
    }

    @Override
    public void onLayoutChanged()
    {
    }

    @Override
    public void onCloseRequested()
    {
        onBackPressed();
    }

    /**
     * Maps CommercialUseSuspected and CommercialUseDetected to their message strings; any other
     * state, or no client, shows nothing.
     */
    public void showCommercialUseNotice()
    {
        String noticeText = null;
        SessionClient tvClient = SessionClient.getInstance();
        if(tvClient != null)
        {
            CommercialUseState commercialState = tvClient.getCommercialUseState();
            if(commercialState == CommercialUseState.CommercialUseSuspected)
                noticeText = getString(R.string.IDS_COMMERCIAL_SUSPECTED);
            else
            if(commercialState == CommercialUseState.CommercialUseDetected)
                noticeText = getString(R.string.IDS_COMMERCIAL_DETECTED);
            if(noticeText != null)
                TVApplication.showMessage(noticeText, this);
        }
    }

    /**
     * Back never finishes directly; it opens the close confirmation dialog.
     */
    @Override
    public void onBackPressed()
    {
        showCloseConfirmDialog();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Per the log messages, 1 is portrait and 2 is landscape. Any other value changes no
        // layout.
        switch(newConfig.orientation)
        {
        default:
            break;

        case 1:
            Logging.info("SessionActivity", "orientation is now portrait");
            runOnUiThread(new PortraitLayoutRunnable(this));
            break;

        case 2:
            Logging.info("SessionActivity", "orientation is now landscape");
            runOnUiThread(new LandscapeLayoutRunnable(this));
            break;
        }
    }

    /**
     * Order matters: the widget manager is reset before the layout is set. The session is
     * initialised before the toolbar and manager are wired, and the host is set last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Logging.info("SessionActivity", "onCreate");
        super.onCreate(savedInstanceState);
        SessionListeners.reset();
        setContentView(R.layout.activity_meeting_session);
        Logging.info("SessionActivity", "setContentView ok");
        SessionTracker statTracker = SessionTracker.getInstance();
        statTracker.track(statTracker.getCurrentId(), SessionEvent.ACTION_SESSION_ACTIVITY_STARTED);
        // Only the presence of "SessionID" is checked; its value is never read. When no current
        // client exists, the activity finishes and returns early, so none of the toolbar or
        // manager wiring below runs.
        Bundle activityData = getIntent().getExtras();
        if(activityData != null)
        {
            if(activityData.containsKey("SessionID"))
            {
                SessionClient tvClient = SessionProvider.getCurrentSession();
                if(tvClient == null)
                {
                    Logging.error("SessionActivity", "onCreate: client not found");
                    finish();
                    statTracker.track(statTracker.getCurrentId(), SessionEvent.ACTION_SESSION_ENDED);
                    return;
                }
                initSession();
            }
            if(activityData.containsKey("DynGateID"))
                dynGateId = activityData.getInt("DynGateID");
        }
        Logging.info("SessionActivity", "TVApplication getInstance");
        ActivityTracker.getInstance().setCurrentActivity(this);
        ActivityTracker.getInstance().activityStarted(this);
        ViewGroup widgetContainer = (ViewGroup)findViewById(R.id.meeting_session_widget_container_frame_layout);
        SessionListeners widgetManager = SessionListeners.getInstance();
        widgetManager.setContainer(widgetContainer);
        widgetManager.setStateListener(widgetCallback);
        findViewById(R.id.widget_toolbar_button_close).setOnClickListener(closeListener);
        findViewById(R.id.widget_toolbar_button_sessionlist).setOnClickListener(sessionListListener);
        findViewById(R.id.widget_toolbar_button_chat).setOnClickListener(chatListener);
        findViewById(R.id.widget_toolbar_button_conference).setOnClickListener(conferenceListener);
        // The audio button is only made visible (0) and given its listener when audio is enabled.
        // Otherwise it keeps the visibility set in the layout.
        if(FeatureConfig.getInstance().isAudioEnabled())
        {
            View audioButton = findViewById(R.id.widget_toolbar_button_audio);
            audioButton.setVisibility(0);
            audioButton.setOnClickListener(audioListener);
        }
        Logging.info("SessionActivity", "init done");
        // The monitor is reset before it is marked active, so it starts each activity with fresh
        // state.
        SessionMonitor.getInstance().reset();
        SessionMonitor.getInstance().setActive(true);
        widgetManager.addVisibilityListener(widgetVisibilityListener);
        widgetManager.setHost(this);
    }

    /**
     * Undoes onCreate in reverse: the widget manager lets go of its listener, container and host
     * first, then the session is reported and ended.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Logging.info("SessionActivity", "onDestroy");
        SessionListeners widgetManager = SessionListeners.getInstance();
        widgetManager.removeVisibilityListener(widgetVisibilityListener);
        widgetManager.setContainer(null);
        widgetManager.setHost(null);
        SessionTracker statTracker = SessionTracker.getInstance();
        statTracker.track(statTracker.getCurrentId(), SessionEvent.ACTION_SESSION_ACTIVITY_CLOSED);
        SessionMonitor.getInstance().setActive(false);
        SessionStateReporter.getInstance().report(dynGateId, sessionState);
        Logging.info("SessionActivity", "destroy");
        ActivityTracker.getInstance().setCurrentActivity(null);
        // onSessionEnded only posts a runnable, so its work runs after the rest of this method.
        onSessionEnded();
        // Clearing the click listeners and drawable callbacks on these buttons removes references
        // from the drawables back to the destroyed activity's views.
        List<Integer> buttonIdList = new ArrayList<Integer>();
        buttonIdList.add(Integer.valueOf(R.id.widget_toolbar_button_sessionlist));
        buttonIdList.add(Integer.valueOf(R.id.widget_toolbar_button_chat));
        buttonIdList.add(Integer.valueOf(R.id.widget_toolbar_button_conference));
        for(Integer buttonId : buttonIdList)
        {
            ImageButton buttonView = (ImageButton)findViewById(buttonId.intValue());
            buttonView.setOnClickListener(null);
            Drawable imageDrawable = buttonView.getDrawable();
            if(imageDrawable != null)
                imageDrawable.setCallback(null);
        }
        closeListener = null;
        chatListener = null;
        sessionListListener = null;
        conferenceListener = null;
        zoomController = null;
        viewportController = null;
        touchHandler = null;
        contentView = null;
        // The shared widget manager and session resources are reset again, so the next
        // SessionActivity starts without this one's state.
        SessionListeners.reset();
        SessionResources.release();
        SessionClient tvClient = SessionClient.getInstance();
        if(tvClient != null)
            tvClient.detach();
        sessionActive = false;
        wakeLock = null;
        SessionMonitor.getInstance().reset();
    }

    /**
     * On SDK 5 and later every key goes straight to the superclass. Below that, only a first,
     * non-repeated BACK press calls onBackPressed; the key then still reaches super. Example: SDK
     * 4, BACK, repeat count 0 → confirm dialog, then super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent key)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
        {
            if(android.os.Build.VERSION.SDK_INT >= 5 || keyCode != KeyEvent.KEYCODE_BACK || key.getRepeatCount() != 0)
                return super.onKeyDown(keyCode, key);
            onBackPressed();
        }
        return super.onKeyDown(keyCode, key);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent key)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
            return super.onKeyUp(keyCode, key);
        else
        return super.onKeyUp(keyCode, key);
    }

    /**
     * Releases the wake lock taken in onResume; if none is held, an error is logged. The pause
     * event is then sent to other EventHub listeners.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if(wakeLock != null)
        {
            wakeLock.release();
            wakeLock = null;
        } else
        {
            Logging.error("SessionActivity", "onPause: no WaitLock acuired");
        }
        EventHub eventManager = EventHub.getInstance();
        if(!eventManager.unregister(lowMemoryListener))
            Logging.error("SessionActivity", "unregister OnLowMemory event failed");
        Logging.info("SessionActivity", "onPause");
        eventManager.trigger(EventType.EVENT_SESSION_PAUSE);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRestart()
    {
        super.onRestart();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Takes a wake lock with level flag 6 and tag "MeetingClient", held until onPause. If one
     * already exists it is kept, not replaced, and the case is logged. The resume event is sent
     * after the low-memory listener is registered.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if(wakeLock == null)
        {
            PowerManager pm = (PowerManager)getSystemService("power");
            wakeLock = pm.newWakeLock(6, "MeetingClient");
            wakeLock.acquire();
        } else
        {
            Logging.error("SessionActivity", "onResume: existing WaitLock found");
        }
        EventHub eventManager = EventHub.getInstance();
        if(!eventManager.register(lowMemoryListener, EventType.EVENT_LOW_ON_MEMORY))
            Logging.error("SessionActivity", "register OnLowMemory event failed");
        Logging.info("SessionActivity", "onResume");
        eventManager.trigger(EventType.EVENT_SESSION_RESUME);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    /**
     * Each failed registration is only logged; start-up continues either way.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        ActivityTracker.getInstance().activityStarted(this);
        EventHub eventManager = EventHub.getInstance();
        if(!eventManager.register(keepAliveListener, EventType.EVENT_CONNECTIVITY_CHANGED))
            Logging.error("SessionActivity", "register KeepAlive event failed");
        if(!eventManager.register(inputDisabledListener, EventType.EVENT_INPUT_DISABLED))
            Logging.error("SessionActivity", "register InputDisabled event failed");
        if(!EventHub.getInstance().register(displayChangeListener, EventType.EVENT_MEETING_DISPLAY_STATE_CHANGE))
            Logging.error("SessionActivity", "register OnDisplayChange event failed");
    }

    /**
     * The tracker's result is only logged; the activity is not finished here. Each of the three
     * listeners registered in onStart is unregistered, and any failure is logged.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        Logging.info("SessionActivity", "onStop");
        if(!ActivityTracker.getInstance().activityStopped(this))
            Logging.info("SessionActivity", "finish activity");
        EventHub eventManager = EventHub.getInstance();
        if(!eventManager.unregister(keepAliveListener))
            Logging.error("SessionActivity", "unregister KeepAlive event failed");
        if(!eventManager.unregister(inputDisabledListener))
            Logging.error("SessionActivity", "unregister InputDisabled event failed");
        if(!eventManager.unregister(displayChangeListener))
            Logging.error("SessionActivity", "unregister DisplayChanged event failed");
    }

    /**
     * The first call with true inflates the ViewStub. Once inflated, the stub leaves the
     * hierarchy, so later calls find it null and instead set subTree to visible (0) or invisible
     * (4). Example: true inflates, false hides subTree, true shows it again. A false call before
     * inflation changes nothing when subTree does not exist yet.
     */
    public void setContentVisible(boolean isVisible)
    {
        ViewStub viewStub = (ViewStub)findViewById(R.id.stub);
        if(viewStub != null && isVisible)
        {
            viewStub.setVisibility(View.VISIBLE);
        } else
        {
            View mainView = findViewById(R.id.subTree);
            int visibility = isVisible ? 0 : 4;
            if(mainView != null)
                mainView.setVisibility(visibility);
        }
    }

    /**
     * "No" just closes the dialog; "yes" is handled by CloseConfirmListener.
     */
    public void showCloseConfirmDialog()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(R.string.closeConnection_Text);
        alert.setNegativeButton(R.string.no, null);
        alert.setPositiveButton(R.string.yes, new CloseConfirmListener(this));
        alert.show();
    }

    /**
     * Read by isSessionActive; set false at construction and again in onDestroy.
     */
    boolean sessionActive;

    SessionState sessionState;

    /**
     * Null before initSession and after onDestroy; invalidateBitmap checks it before posting a
     * redraw.
     */
    SessionContentView contentView;

    private ViewportController viewportController;

    private ZoomController zoomController;

    private TouchHandler touchHandler;

    /**
     * Non-null only between onResume and onPause; both methods check it to keep acquire and
     * release paired.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * The bitmap the client held when initSession ran, given to the content view.
     */
    Bitmap clientBitmap;

    /**
     * The waiting-for-screen dialog, kept so setWaitingForScreen(false) can cancel it.
     */
    AlertDialog alertDialog;
}
