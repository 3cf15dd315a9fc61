/*
 * Hosts the screen of a running meeting session: onCreate reports the activity start to the
 * session manager, builds the session image view through initSession and initSessionView, wires
 * the toolbar buttons to widget toggle listeners and sizes the toolbar's free space. The lifecycle
 * callbacks pair registrations on shared singletons: the display-state listener between onStart
 * and onStop, the wake lock and low-memory listener between onResume and onPause, and widget,
 * observer and connection-event cleanup in onDestroy. Zoom and touch input are split between a
 * scale controller, a scroll controller and a gesture handler that feeds both; all three are
 * created on first use and reused when the view is rebuilt. Dialog answers, access-control changes
 * and session callbacks come back through named listener fields and the Observer, ImageTarget and
 * DimensionListener methods.
 */
package app.core;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

// Shows a Session and delegates all task to independent components
public class SessionActivity extends ActivityBase implements Observer, ImageTarget, SessionListeners.WidgetViewProvider, DimensionListener
{
  /**
   * Cleared by onRestart, so onStart can tell the first start from a return to the activity and
   * choose its waiting-room rule.
   */
  private boolean firstStart = true;
  ImageViewCallback imageView;
  /**
   * Reported by isVisible; onDestroy sets it back to false.
   */
  boolean sessionRunning = false;

  /**
   * Held only between onResume and onPause; null means no lock is held.
   */
  private PowerManager.WakeLock wakeLock = null;
  private View.OnClickListener closeClickListener = new ActivityActionClickListener(this);
  private View.OnClickListener chatClickListener = new ChatWidgetToggleListener(this);
  private View.OnClickListener sessionListClickListener = new SessionListWidgetToggleListener(this);
  private View.OnClickListener conferenceClickListener = new ConferenceWidgetToggleListener(this);
  private View.OnClickListener whiteboardClickListener = new WhiteboardWidgetToggleListener(this);
  private View.OnClickListener audioClickListener = new AudioButtonListener(this);
  private SessionListeners.WidgetSelectionListener widgetSelectionListener = new SessionFeatureCallback(this);

  /**
   * Reused by onDimensionsChanged for every dimension change instead of allocating a new Rect each
   * time.
   */
  Rect dirtyRect = new Rect();
  public DialogListener endSessionDialogPositive = new SessionEndDialogListener(this);
  private final EventListener lowMemoryListener = new LowMemoryEventHandler(this);
  public DialogListener lowOnMemoryDialogPositive = new LowMemoryDialogListener(this);
  private final EventListener displayChangeListener = new DisplayStateEventHandler(this);
  private final SessionListeners.WidgetVisibilityListener sessionEventListener = new WidgetVisibilityListener(this);

  private ZoomController zoomControl;
  private TouchListener zoomController;
  private ViewTouchListener zoomTouchListener;
  /**
   * Holds the recording id between askRecordingConfirmation and answerRecordingConfirmation; a
   * second request before the answer overwrites it.
   */
  private String pendingRecordingSessionId = "";

  private WhiteboardView whiteboardView;
  private WhiteboardCommandRenderer whiteboardRenderer;

  public boolean isVisible()
  {
    return this.sessionRunning;
  }

  /**
   * The "SessionID" extra only decides whether the session view is built here; without it the
   * toolbar and widgets are still wired, but no image view or whiteboard renderer exists.
   */
  public void onCreate(Bundle savedInstanceState)
  {
    Logging.info("SessionActivity", "onCreate");
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_meeting_session);

    Logging.info("SessionActivity", "setContentView ok");
    SessionManager proto = SessionManager.getInstance();
    // Reported before any view setup, so the session manager learns of the activity even when
    // onCreate finishes early below.
    proto.handleConnectionEvent(proto.getSessionId(), ConnectionEvents.ConnectionEvent.ACTION_SESSION_ACTIVITY_STARTED);

    Bundle bundle = getIntent().getExtras();
    if ((bundle != null) && (bundle.containsKey("SessionID")))
    {
      Session s = SessionManager.getCurrentSession();
      if (s == null)
      {
        Logging.error("SessionActivity", "onCreate: client not found");
        // With no current session the activity closes itself and reports the session as ended,
        // skipping all widget and toolbar wiring.
        finish();
        proto.handleConnectionEvent(proto.getSessionId(), ConnectionEvents.ConnectionEvent.ACTION_SESSION_ENDED);
        return;
      }
      initSession();
    }

    Logging.info("SessionActivity", "TVApplication getInstance");
    ActivityTracker.getInstance().setActivity(this);

    ViewGroup widgetContainer = (ViewGroup)findViewById(R.id.meeting_session_widget_container_frame_layout);

    SessionListeners featureMgr = SessionListeners.getInstance();
    featureMgr.setContainer(widgetContainer);
    featureMgr.setSelectionListener(this.widgetSelectionListener);

    findViewById(R.id.widget_toolbar_button_close).setOnClickListener(this.closeClickListener);
    findViewById(R.id.widget_toolbar_button_sessionlist).setOnClickListener(this.sessionListClickListener);
    findViewById(R.id.widget_toolbar_button_chat).setOnClickListener(this.chatClickListener);
    findViewById(R.id.widget_toolbar_button_conference).setOnClickListener(this.conferenceClickListener);
    findViewById(R.id.widget_toolbar_button_whiteboard).setOnClickListener(this.whiteboardClickListener);

    View audioButton = findViewById(R.id.widget_toolbar_button_audio);
    audioButton.setVisibility(View.VISIBLE);
    audioButton.setOnClickListener(audioClickListener);

    Logging.info("SessionActivity", "init done");
    MemoryMonitor.getInstance().logMemoryInfo();
    MemoryMonitor.getInstance().setMonitoring(true);

    featureMgr.addVisibilityListener(this.sessionEventListener);
    featureMgr.setViewProvider(this);

    // whiteboardRenderer is only assigned by initSessionView, so when the intent has no SessionID
    // this hands the widget a null presenter.
    WhiteboardWidget wb = (WhiteboardWidget)featureMgr.getWidget(FeatureType.WIDGET_WHITEBOARD, true);
    if (wb != null)
    {
      wb.setPresenter(this.whiteboardRenderer);
      Logging.info("SessionActivity", "Renderer set OK");
    }

    updateToolbarSpace();
  }

  /**
   * Only a MeetingSession gets a view; any other session type, or none, is logged and leaves the
   * activity without an image view.
   */
  public void initSession()
  {
    Session s = SessionManager.getCurrentSession();
    if ((s == null) || (!(s instanceof MeetingSession)))
    {
      Logging.error("SessionActivity", "init session is null");
    }
    else
    {
      initSessionView((MeetingSession)s);
      resetZoomState();

      showCommercialUseWarning();
    }
  }

  /**
   * Builds or keeps the session image view and connects the zoom, touch, cursor and whiteboard
   * objects to it; returns false only when the clientImage panel is missing.
   */
  public boolean initSessionView(MeetingSession session)
  {
    // The activity registers itself with the session before the panel lookup, so these links exist
    // even when the method returns false.
    session.setClientView(this);

    session.getAccessControl().addObserver(this);
    session.setCursorListener(this);

    RelativeLayout panel = (RelativeLayout)findViewById(R.id.clientImage);
    if (panel == null)
    {
      Logging.error("SessionActivity", "initSessionView: cannot find clientview");
      return false;
    }

    // isReinitPending picks the renderer: true selects the GL content view, false the
    // bitmap-backed SessionContentView.
    boolean is_gles = session.isReinitPending();
    // If the existing view already matches the wanted kind it is kept and nothing below runs; only
    // a kind change clears the panel and builds a new view.
    if (this.imageView != null)
    {
      if (((this.imageView instanceof SessionContentViewGL)) && (is_gles))
        return true;
      if (((this.imageView instanceof SessionContentView)) && (!is_gles))
      {
        return true;
      }

      panel.removeAllViews();
    }
    if (this.zoomControl == null)
    {
      this.zoomControl = new TouchMotionController();
    }
    if (this.zoomController == null)
    {
      this.zoomController = new MouseControl();
    }

    if (this.zoomTouchListener == null)
    {
      this.zoomTouchListener = new TouchGestureHandler(getApplicationContext());
    }
    // The gesture handler forwards scale gestures to the zoom controller and scroll gestures to
    // the mouse controller, so both must exist before this point.
    this.zoomTouchListener.setOnScaleListener(this.zoomControl);
    this.zoomTouchListener.setOnScrollListener(this.zoomController);

    // The zoom state is read before the new view is made, and the same state object is given to
    // the view and later to the mouse controller, so a rebuilt view keeps the current zoom.
    ZoomState state = this.zoomControl.getState();

    if (is_gles)
    {
      SessionContentViewGL contentView = new SessionContentViewGL(this, null);
      this.imageView = contentView;

      panel.addView(contentView);
      // The GL view needs two children in the panel: the GL surface itself and a separate image
      // view placed with its own layout params.
      panel.addView(contentView.getImageView(), contentView.getImageLayoutParams());
    }
    else
    {
      Bitmap sourceBitmap = session.getBitmap();
      SessionContentView contentView = new SessionContentView(this, null);
      this.imageView = contentView;
      // The bitmap view draws from the session's bitmap directly; the GL branch gets its image
      // through later setImage calls instead.
      this.imageView.setImage(sourceBitmap);

      panel.addView(contentView);
    }
    this.imageView.setZoomState(this.zoomControl.getState());

    View innerView = (View)this.imageView;
    innerView.setOnTouchListener(this.zoomTouchListener);

    ScaleModel view = this.imageView.getViewport();

    this.zoomControl.setScaleModel(view);
    // Both controllers work on the same viewport object, so zoom changes made by one are seen by
    // the other.
    this.zoomController.onScroll(view);

    ScaleAdapter previewScaleModel = this.imageView.getViewSize();
    this.zoomController.onFling(previewScaleModel);
    this.zoomTouchListener.setSizeProvider(previewScaleModel);

    this.zoomController.onZoom(state);

    MeetingMouseController textCursor = new MeetingMouseController(this);
    // The text cursor follows the mouse controller's touch position and is scaled by the image
    // size of the view built above.
    textCursor.setPointerSource(this.zoomController.getTouchPosition());
    textCursor.setScaleProvider(this.imageView.getImageSize());

    this.whiteboardView = ((WhiteboardView)findViewById(R.id.whiteboard_view));
    Display display = getWindowManager().getDefaultDisplay();
    // The renderer is sized from the default display's width and height at build time; these
    // deprecated getters return the current size in pixels.
    this.whiteboardRenderer = new WhiteboardCommandRenderer(display.getWidth(), display.getHeight(), textCursor, this.zoomController);
    this.whiteboardView.setRenderer(this.whiteboardRenderer);

    // Re-attaches the new renderer to a whiteboard widget that already exists, since a rebuilt
    // view replaces the renderer the widget held.
    WhiteboardWidget wb = (WhiteboardWidget)SessionListeners.getInstance().getWidget(FeatureType.WIDGET_WHITEBOARD, false);
    if (wb != null)
    {
      wb.setPresenter(this.whiteboardRenderer);
    }

    return true;
  }

  /**
   * Puts the shared zoom state back to its starting values and notifies its observers so the view
   * and controllers redraw; logs instead when no zoom controller was built yet.
   */
  private void resetZoomState()
  {
    if (this.zoomControl != null)
    {
      ZoomState state = this.zoomControl.getState();
      float deltaTau = 0.5F;
      float deltaR = 0.5F;
      float newScale = 1.0F;
      state.setZoom(deltaTau);
      state.setRotation(deltaR);
      state.resetZoom(newScale);
      state.notifyObservers();
    }
    else
    {
      Logging.error("SessionActivity", "resetZoomState: control is null");
    }
  }

  /**
   * Sums the pixel width used by the visible toolbar items and hands the rest of the display width
   * to the free-session badge, then shows the badge.
   */
  final void updateToolbarSpace()
  {
    SessionManager proto = SessionManager.getInstance();
    BaseSession sessionparameters = proto.getSessionProperties();

    // For a special license the badge is left as the layout defines it.
    if (LicenseManager.isSpecialLicense(sessionparameters.lastError))
    {
      return;
    }
    WindowManager wm = getWindowManager();
    if (wm == null)
    {
      Logging.error("SessionActivity", "Window Manager is null");
      return;
    }
    Display d = wm.getDefaultDisplay();
    if (d == null)
    {
      Logging.error("SessionActivity", "Display is null");
      return;
    }

    DisplayMetrics metricsOut = new DisplayMetrics();
    d.getMetrics(metricsOut);

    ViewGroup toolbar = (ViewGroup)findViewById(R.id.widget_toolbar);
    int count = toolbar.getChildCount();

    Resources r = getResources();

    // The toolbar padding is counted twice, once for each edge.
    int end_of_last_item = r.getDimensionPixelSize(R.dimen.meeting_session_widget_toolbar_padding) * 2;
    for (int i = 0; i < count; i++)
    {
      View item = toolbar.getChildAt(i);
      int id = item.getId();
      // The badge's margin is added before the visibility check, so it counts even while the badge
      // is GONE; its own width is never counted.
      if (id == R.id.meeting_toolbar_free_session)
      {
        end_of_last_item += r.getDimensionPixelSize(R.dimen.meeting_session_widget_toolbar_button_margin_horizontal);
      }
      if (item.getVisibility() == View.GONE)
        continue;
      if (id == R.id.meeting_toolbar_free_session)
      {
        continue;
      }
      // The logo counts its width plus a fixed 4 px and one margin; dummy_fill_view counts
      // nothing; every other visible item counts one button width plus one margin.
      if (id == R.id.widget_toolbar_teamviewer_logo)
      {
        int spaceagain = 4;
        end_of_last_item += spaceagain + r.getDimensionPixelSize(R.dimen.meeting_session_widget_toolbar_logo_width);
        end_of_last_item += r.getDimensionPixelSize(R.dimen.meeting_session_widget_toolbar_button_margin_horizontal);
      }
      else if (id != R.id.dummy_fill_view)
      {
        end_of_last_item += r.getDimensionPixelSize(R.dimen.meeting_session_widget_toolbar_button_width);
        end_of_last_item += r.getDimensionPixelSize(R.dimen.meeting_session_widget_toolbar_button_margin_horizontal);
      }

      // The close button also adds its own left and right padding on top of the button width.
      if (id == R.id.widget_toolbar_button_close)
      {
        int hiddenPadding = item.getPaddingLeft() + item.getPaddingRight();
        end_of_last_item += hiddenPadding;
      }
    }
    // Example: on a 1080 px wide display with 8 px padding, 4 px margins, a 100 px logo, five 48
    // px buttons and 12 px close padding, the sum is 16 + 4 + 108 + 260 + 12 = 400, leaving 680 px
    // for the badge; the value can be negative on narrow displays.
    int freespace = metricsOut.widthPixels - end_of_last_item;

    View badgeview = findViewById(R.id.meeting_toolbar_free_session);
    if ((badgeview instanceof ToolbarBadgeLayout))
    {
      ToolbarBadgeLayout badge = (ToolbarBadgeLayout)badgeview;
      badge.setSpaceLeft(freespace);
    }
    else
    {
      // The badge is still made visible below even when it is not a ToolbarBadgeLayout, just
      // without a space limit.
      Logging.error("SessionActivity", "Badge is not a FreeSessionBadge");
    }
    badgeview.setVisibility(View.VISIBLE);
    View childview = badgeview.findViewById(R.id.meeting_toolbar_free_session_text);
    childview.setVisibility(View.VISIBLE);
  }

  public void onRestoreInstanceState(Bundle state)
  {
    super.onRestoreInstanceState(state);
  }

  public void onRestart()
  {
    this.firstStart = false;
    super.onRestart();
  }

  public void onStart()
  {
    super.onStart();

    ActivityTracker.getInstance().registerActivity(this);

    // Paired with the removal in onStop, so display-state events only arrive while the activity is
    // started.
    if (!EventBus.getInstance().addListener(this.displayChangeListener, EventBus.EventType.EVENT_MEETING_DISPLAY_STATE_CHANGE))
    {
      Logging.error("SessionActivity", "register OnDisplayChange event failed");
    }

    Session s = SessionManager.getCurrentSession();
    if ((s instanceof MeetingSession))
    {
      MeetingSession session = (MeetingSession)s;
      // On the first start the waiting room is shown for any state other than State_Run and
      // otherwise left alone; on later starts it is shown exactly when the state is State_Stop and
      // hidden otherwise.
      if ((this.firstStart) && (session.getDisplayState() != TVCommandType.DisplayStateField.DisplayState.State_Run))
      {
        showWaitingRoom(true);
      }
      else if (!this.firstStart)
      {
        showWaitingRoom((session.getDisplayState() == TVCommandType.DisplayStateField.DisplayState.State_Stop));
      }
    }
  }

  public void onResume()
  {
    super.onResume();
    // The lock is created fresh on each resume and released in onPause; a lock still present here
    // is logged and kept, not acquired again.
    if (this.wakeLock == null)
    {
      PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
      // SCREEN_DIM_WAKE_LOCK keeps the screen on, possibly dimmed, while the session is in the
      // foreground.
      this.wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "TeamViewer");
      this.wakeLock.acquire();
    }
    else
    {
      Logging.error("SessionActivity", "onResume: existing WaitLock found");
    }
    EventBus bus = EventBus.getInstance();
    if (!bus.addListener(this.lowMemoryListener, EventBus.EventType.EVENT_LOW_ON_MEMORY))
    {
      Logging.error("SessionActivity", "register OnLowMemory event failed");
    }

    Logging.info("SessionActivity", "onResume");

    // Fired after the low-memory listener is registered, so listeners reacting to the resume can
    // already trigger low-memory handling here.
    bus.fire(EventBus.EventType.EVENT_SESSION_RESUME);
  }

  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
  }

  /**
   * Mirrors onResume in reverse: releases the wake lock, drops the low-memory listener, then fires
   * the pause event.
   */
  public void onPause()
  {
    super.onPause();
    if (this.wakeLock != null)
    {
      this.wakeLock.release();
      this.wakeLock = null;
    }
    else
    {
      Logging.error("SessionActivity", "onPause: no WaitLock acuired");
    }
    EventBus bus = EventBus.getInstance();
    if (!bus.removeListener(this.lowMemoryListener))
    {
      Logging.error("SessionActivity", "unregister OnLowMemory event failed");
    }

    Logging.info("SessionActivity", "onPause");

    bus.fire(EventBus.EventType.EVENT_SESSION_PAUSE);
  }

  public void onStop()
  {
    super.onStop();
    Logging.info("SessionActivity", "onStop");

    ActivityTracker.getInstance().unregisterActivity(this);

    if (!EventBus.getInstance().removeListener(this.displayChangeListener))
    {
      Logging.error("SessionActivity", "unregister DisplayChanged event failed");
    }
  }

  /**
   * Detaches this activity from the shared widget manager, reports the close, then drops
   * listeners, views and controllers so the singletons hold no references to it.
   */
  public void onDestroy()
  {
    super.onDestroy();

    Logging.info("SessionActivity", "onDestroy");
    SessionListeners spacelisteners = SessionListeners.getInstance();

    spacelisteners.removeVisibilityListener(this.sessionEventListener);
    spacelisteners.setContainer(null);
    spacelisteners.setViewProvider(null);

    SessionManager proto = SessionManager.getInstance();
    proto.handleConnectionEvent(proto.getSessionId(), ConnectionEvents.ConnectionEvent.ACTION_SESSION_ACTIVITY_CLOSED);

    MemoryMonitor.getInstance().setMonitoring(false);

    Logging.info("SessionActivity", "destroy");

    ActivityTracker.getInstance().setActivity(null);
    // runOnUiThread runs the task at once when called on the UI thread, as onDestroy is, so the
    // image clearing happens before imageView is reset and nulled below.
    SessionActivity.this.clear2();

    List<Integer> imagebuttones = new ArrayList();

    imagebuttones.add(Integer.valueOf(R.id.widget_toolbar_button_sessionlist));
    imagebuttones.add(Integer.valueOf(R.id.widget_toolbar_button_chat));
    imagebuttones.add(Integer.valueOf(R.id.widget_toolbar_button_conference));

    // Clears the click listener and the drawable callback of the session list, chat and conference
    // buttons; the whiteboard and audio buttons are not in this list.
    for (Integer resid : imagebuttones)
    {
      View v = findViewById(resid.intValue());
      ImageButton iv = (ImageButton)v;
      iv.setOnClickListener(null);
      Drawable d = iv.getDrawable();
      if (d != null)
        d.setCallback(null);
    }
    this.closeClickListener = null;
    this.chatClickListener = null;
    this.sessionListClickListener = null;
    this.conferenceClickListener = null;
    this.zoomControl = null;

    if (this.zoomTouchListener != null)
    {
      this.zoomTouchListener.removeListeners();
      this.zoomTouchListener = null;
    }
    if (this.imageView != null)
    {
      this.imageView.resetView();
      this.imageView = null;
    }
    if (this.whiteboardView != null)
    {
      this.whiteboardView.release();
      this.whiteboardView = null;
    }
    this.whiteboardRenderer = null;

    if (this.zoomController != null)
    {
      this.zoomController.reset();
      this.zoomController = null;
    }
    // The widget manager singleton is destroyed only after its container, view provider and
    // visibility listener were detached above.
    SessionListeners.destroy();

    FileTransferManager.destroy();

    Session session = SessionManager.getCurrentSession();
    if (session != null)
    {
      AccessControl accessControl = session.getAccessControl();
      if (accessControl != null)
      {
        // Stops access-control notifications to this activity, undoing the addObserver in
        // initSessionView.
        accessControl.deleteObserver(this);
      }
    }
    this.sessionRunning = false;
    this.wakeLock = null;

    LocalConstraints.getInstance().setMaxTextureSize(0);

    MemoryMonitor.getInstance().logMemoryInfo();
  }

  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    // Configuration value 1 is ORIENTATION_PORTRAIT and 2 is ORIENTATION_LANDSCAPE; each posts its
    // own task, and any other value only calls super.
    switch (newConfig.orientation)
    {
      case 1:
        Logging.info("SessionActivity", "orientation is now portrait");
        runOnUiThread(new ControllerRunnable(this));
        break;
      case 2:
        Logging.info("SessionActivity", "orientation is now landscape");
        runOnUiThread(new ActivityRefreshTask(this));
        break;
    }
  }

  public boolean onPrepareOptionsMenu(Menu menu)
  {
    return super.onPrepareOptionsMenu(menu);
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Key codes 4 and 82 are Back and Menu; they and every other key go to the default handling.
    switch (keyCode)
    {
      case 4:
      case 82:
        return super.onKeyDown(keyCode, event);
    }

    return super.onKeyDown(keyCode, event);
  }

  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    switch (keyCode)
    {
      case 4:
      case 82:
        return super.onKeyUp(keyCode, event);
    }

    return super.onKeyUp(keyCode, event);
  }

  /**
   * Marks a toolbar button as selected or not; an unknown type is logged and no button changes,
   * while the assertion only fires when assertions are enabled.
   */
  final void setWidgetSelection(FeatureType type, boolean selected)
  {
    View widget = null;
    switch (type)
    {
      case WIDGET_SESSIONLIST:
        widget = findViewById(R.id.widget_toolbar_button_sessionlist);
        break;
      case WIDGET_CHAT:
        widget = findViewById(R.id.widget_toolbar_button_chat);
        break;
      case WIDGET_CONFERENCE:
        widget = findViewById(R.id.widget_toolbar_button_conference);
        break;
      case WIDGET_AUDIO:
        widget = findViewById(R.id.widget_toolbar_button_audio);
        break;
      case WIDGET_WHITEBOARD:
        widget = findViewById(R.id.widget_toolbar_button_whiteboard);
        break;
      default:
        Logging.error("SessionActivity", "setSelection: unknown widget type: " + type);
        assert (false) : ("unknown type " + type);
    }
    if (widget != null)
      widget.setSelected(selected);
  }

  /**
   * The audio button's selection is not cleared here.
   */
  final void clearWidgetSelection()
  {
    setWidgetSelection(FeatureType.WIDGET_SESSIONLIST, false);
    setWidgetSelection(FeatureType.WIDGET_CHAT, false);
    setWidgetSelection(FeatureType.WIDGET_CONFERENCE, false);
    setWidgetSelection(FeatureType.WIDGET_WHITEBOARD, false);
  }

  public void clear2()
  {
    super.runOnUiThread(new ClearImageTask(this));
  }

  /**
   * Draws the top-left 1x1 pixel of the session bitmap onto itself at the same place, then asks
   * the view to invalidate with the new and previous sizes.
   */
  public void onDimensionsChanged(int width, int height, int prevWidth, int prevHeight)
  {
    Session s = SessionManager.getCurrentSession();
    if (s != null)
    {
      // The current session is cast to ImageSource to reach its bitmap.
      ImageSource is = (ImageSource)s;
      Bitmap bitmap = is.getBitmap();
      if (bitmap != null)
      {
        this.dirtyRect.left = 0;
        this.dirtyRect.top = 0;
        this.dirtyRect.right = 1;
        this.dirtyRect.bottom = 1;
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bitmap, this.dirtyRect, this.dirtyRect, null);
      }
    }
    else
    {
      Logging.error("SessionActivity", "invalidateBitmap bitmap ist null");
    }

    // Runs whether or not a session exists, so the view is invalidated even when the bitmap step
    // is skipped.
    if (this.imageView != null)
      this.imageView.postInvalidate(width, height, prevWidth, prevHeight);
  }

  /**
   * Any connection error is reported to the session manager as a physical connection error and
   * closes the activity.
   */
  public void setStyle(Connection2.ResultCode error)
  {
    Logging.error("SessionActivity", "connection error");
    SessionManager proto = SessionManager.getInstance();
    proto.handleConnectionEvent(proto.getSessionId(), ConnectionEvents.ConnectionEvent.ERROR_PHYSICAL_CONNECTION_ERROR);

    finish();
  }

  public void showWaitingRoom(boolean visible)
  {
    Logging.debug("SessionActivity", "show waiting room " + visible);
    // Posted to the UI thread because callers such as update may run on other threads.
    runOnUiThread(new DeferredVisibility(this, visible));
  }

  public void onBackPressed()
  {
    leaveSession();
  }

  /**
   * Only the suspected and detected statuses show a toast; every other status, and a missing
   * session, shows nothing.
   */
  public void showCommercialUseWarning()
  {
    Session s = SessionManager.getCurrentSession();
    if (s == null)
    {
      return;
    }
    CommercialUseWarning commercialUseStatus = s.getCommercialUseWarning();
    String message;
    switch (commercialUseStatus)
    {
      case CommercialUseSuspected:
        message = getString(R.string.IDS_COMMERCIAL_SUSPECTED);
        break;
      case CommercialUseDetected:
        message = getString(R.string.IDS_COMMERCIAL_DETECTED);
        break;
      default:
        return;
    }
    TVApplication.showToastMessage(message);
  }

  public void setImage(Bitmap bitmap, boolean repaint)
  {
    // The repaint flag is ignored; every call posts a task that applies the bitmap on the UI
    // thread.
    runOnUiThread(new SessionViewInitTask(this, bitmap));
  }

  /**
   * Confirms leaving with a cancelable dialog; the positive answer is tied to the public
   * endSessionDialogPositive field by that name string, and the negative answer gets the standard
   * handling.
   */
  public void leaveSession()
  {
    MessageBus dlgManager = DialogManager.getMessageBus();

    DialogBuilder dialogBuilder = dlgManager.createDialog();

    dialogBuilder.setCancelable(true);
    dialogBuilder.setTitle(R.string.meeting_leave_session_title);
    dialogBuilder.setMessage(R.string.meeting_leave_session_text);
    dialogBuilder.setPositiveButton(R.string.meeting_leave_session_positive);
    dialogBuilder.setNegativeButton(R.string.cancel);

    DialogEvent event = new DialogEvent("endSessionDialogPositive", dialogBuilder.getDialogId(), DialogEvent.DialogEventType.Positive);
    dlgManager.addDialogEvent(this, event);
    dlgManager.addStandardNegativeEvent(dialogBuilder.getDialogId());
    dialogBuilder.show();
  }

  /**
   * Maps a widget type to its toolbar button with the same cases as setWidgetSelection; an unknown
   * type is logged and null is returned.
   */
  public final View getView(FeatureType type)
  {
    View v = null;
    switch (type)
    {
      case WIDGET_SESSIONLIST:
        v = findViewById(R.id.widget_toolbar_button_sessionlist);
        break;
      case WIDGET_CHAT:
        v = findViewById(R.id.widget_toolbar_button_chat);
        break;
      case WIDGET_CONFERENCE:
        v = findViewById(R.id.widget_toolbar_button_conference);
        break;
      case WIDGET_AUDIO:
        v = findViewById(R.id.widget_toolbar_button_audio);
        break;
      case WIDGET_WHITEBOARD:
        v = findViewById(R.id.widget_toolbar_button_whiteboard);
        break;
      default:
        Logging.error("SessionActivity", "getWidgetView: widgettype not found: " + type);
        assert (false) : ("unknown widget type " + type);
    }
    return (View)v;
  }

  public DialogListener confirmRecordingNeg = new CompletionAdapter(this);
  public DialogListener confirmRecordingPos = new StateCallback(this);

  /**
   * The dialog's negative and positive events name the public fields confirmRecordingNeg and
   * confirmRecordingPos, which lead to answerRecordingConfirmation.
   */
  public void askRecordingConfirmation(String recordingSessionId)
  {
    this.pendingRecordingSessionId = recordingSessionId;

    DialogFragmentImpl dialog = new DialogFragmentImpl();

    dialog.setTitle(R.string.meeting_dialog_askrecord_header);
    dialog.setMessage(R.string.meeting_dialog_askrecord_body);
    dialog.setPositiveButton(R.string.qs_allow);
    dialog.setNegativeButton(R.string.qs_deny);

    DialogEvent negativeEvent = new DialogEvent("confirmRecordingNeg", dialog.getDialogId(), DialogEvent.DialogEventType.Negative);
    DialogUtils.getInstance().addDialogEvent(this, negativeEvent);
    DialogEvent positiveEvent = new DialogEvent("confirmRecordingPos", dialog.getDialogId(), DialogEvent.DialogEventType.Positive);
    DialogUtils.getInstance().addDialogEvent(this, positiveEvent);

    dialog.show();
  }

  /**
   * The pending id is cleared whether or not an answer could be sent, so each request is answered
   * at most once.
   */
  final void answerRecordingConfirmation(boolean accept)
  {
    Session s = SessionManager.getCurrentSession();
    if ((s == null) || (!(s instanceof MeetingSession)))
    {
      Logging.error("SessionActivity", "sendConfirmSessionRecordingAnswer: no meeting session running");
    }
    else
    {
      ((MeetingSession)s).sendConfirmSessionRecording(this.pendingRecordingSessionId, accept);
    }
    this.pendingRecordingSessionId = "";
  }

  /**
   * Only AccessControl notifications are handled, and data must be an AccessFlag; granting
   * AllowPartnerViewDesktop hides the waiting room, while no flag here shows it.
   */
  public void update(Observable observable, Object data)
  {
    if (!(observable instanceof AccessControl))
      return;
    AccessControl.AccessFlag accessFlag = (AccessControl.AccessFlag)data;

    if (accessFlag == AccessControl.AccessFlag.AllowPartnerViewDesktop)
      showWaitingRoom(false);
  }
}
