/*
 * Test session screen that shows a map bitmap in a zoomable content view and hosts widgets and a
 * toolbar. onCreate builds a zoom controller, a gesture controller and a touch handler. It gives
 * all three the view's state, gives the gesture controller and touch handler the view's size,
 * attaches the touch handler to the view, and centers the zoom at factor 1. It then shares the
 * bitmap and view with the test widget, if one is registered, and hands the widget container
 * layout to the listener registry. toggleSessionState swaps the session-info fragment with an
 * empty one, and onStart and onStop report to the activity tracker.
 */
package com.ixnevan.meetinglib.activity;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.ixnevan.meetinglib.R;
import com.ixnevan.meetinglib.gui.fragment.EmptyFragment;
import com.ixnevan.meetinglib.gui.fragment.MeetingFragmentSessionInfo;
import com.ixnevan.meetinglib.gui.state.ViewSize;
import com.ixnevan.meetinglib.gui.state.ViewState;
import com.ixnevan.meetinglib.gui.view.SessionContentView;
import com.ixnevan.meetinglib.gui.widget.TestWidget;
import com.ixnevan.meetinglib.gui.widget.WidgetManager;
import com.ixnevan.meetinglib.gui.widget.WidgetType;
import com.ixnevan.meetinglib.gui.zoom.GestureController;
import com.ixnevan.meetinglib.gui.zoom.TouchHandler;
import com.ixnevan.meetinglib.gui.zoom.ZoomController;
import com.ixnevan.meetinglib.gui.zoom.ZoomState;
import com.ixnevan.teamviewerlib.lifecycle.ActivityTracker;

public class TestSessionActivity extends FragmentActivity
{
	// SessionContent
	private Bitmap						mapBitmap;
	private SessionContentView			contentView;

	// ZoomState
	private ZoomController				zoomState;
	private GestureController			gestureState;
	private TouchHandler				touchListener;


	// Toolbar
	private View.OnClickListener closeClickListener = new SessionTestCloseClickListener(this);
	/**
	 * Each toolbar listener is built when the activity object is constructed and receives this
	 * activity.
	 */
	private View.OnClickListener chatClickListener = new SessionTestChatClickListener(this);
	private View.OnClickListener sessionListClickListener = new SessionTestSessionListClickListener(this);
	private View.OnClickListener conferenceClickListener = new SessionTestConferenceClickListener(this);

	// Zoom
	private void initZoom() {
		// Requires zoomState to exist, as onCreate ensures before calling this. The center is
		// normalized, so 0.5, 0.5 is the middle of the image; notifyObservers is called once,
		// after all three values are set.
		zoomState.getZoomState().setCenterX(0.5f);
		zoomState.getZoomState().setCenterY(0.5f);
		zoomState.getZoomState().setZoom(1f);
		zoomState.getZoomState().notifyObservers();
	}

	// Toggle

	public void toggleSessionState( boolean isChecked ) {
		// The replacement depends only on which fragment type currently sits in the session state
		// container.
		FragmentManager fmManager = getSupportFragmentManager();
		FragmentTransaction fmTrans = fmManager.beginTransaction();
		Fragment sessionState = fmManager.findFragmentById( R.id.meeting_session_fragment_session_state );	
		Fragment newFragment = null;
		
		if( sessionState instanceof EmptyFragment ) {
			newFragment = new MeetingFragmentSessionInfo(); 	
		} else if( sessionState instanceof MeetingFragmentSessionInfo ) {
			newFragment = new EmptyFragment();
		}
		
		// If the container is empty or holds another fragment type, nothing is replaced and the
		// transaction is never committed.
		if( sessionState != null && newFragment != null ) {
			  
			// Put the other fragment into the session state container
			fmTrans.replace(R.id.meeting_session_fragment_session_state, newFragment);
			fmTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

			fmTrans.commit();			
		}		
	}

	
	// Activity Lifecycle
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	    super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);

	    // This must run before the SessionListeners.getInstance() calls below.
	    SessionListeners.createInstance();
	    
	    // init view, zoom and image
	    setContentView(R.layout.activity_meeting_test_session);

		// The controllers are created before the view is wired so they can receive its state
		// objects below.
		zoomState = new ZoomController();
		gestureState = new GestureController();

		BitmapFactory.Options options = new BitmapFactory.Options();
		// inMutable asks the decoder for a bitmap whose pixels can be changed, such as through a
		// Canvas built on it; this one bitmap object is shared with the content view and the test
		// widget.
		options.inMutable = true;
		mapBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map, options);
		touchListener = new TouchHandler(getApplicationContext());
		touchListener.setZoomController(zoomState);
		touchListener.setGestureController(gestureState);
		ZoomState zoom = zoomState.getZoomState();

		contentView = (SessionContentView) findViewById(R.id.clientImage);
		contentView.setZoomState(zoom);
		contentView.setImage(mapBitmap);
		contentView.setOnTouchListener(touchListener);

		// One state object taken from the view is passed to all three consumers, and one size
		// object to two of them.
		ViewState contentViewState = contentView.getViewState();
		zoomState.setViewState(contentViewState);
		gestureState.setViewState(contentViewState);
		touchListener.setViewState(contentViewState);

		ViewSize contentViewSize = contentView.getViewSize();
		gestureState.setViewSize(contentViewSize);
		touchListener.setViewSize(contentViewSize);

		gestureState.setZoomState(zoom);

		// Runs last in the zoom setup, once the view and the gesture controller hold the zoom
		// state.
		initZoom();
	    	    
	    // init widgetContainerView
	    TestWidget testWidget = (TestWidget) SessionListeners.getInstance().getWidget(FeatureType.WIDGET_TEST);	    
	    // The registry may have no test widget; in that case the bitmap and view are not shared.
	    if (testWidget != null) {
	        testWidget.setImage(mapBitmap);
	        testWidget.attachView(contentView);
	        testWidget.setSessionContentView(contentView);
	        testWidget.setActivity( this );
	    }
	    
	    ViewGroup widgetContainerLayout = (ViewGroup)findViewById(R.id.meeting_session_widget_container_frame_layout);
	    // The registry receives the layout that widgets are placed into.
	    SessionListeners.getInstance().setContainer(widgetContainerLayout);
	    
	    findViewById(R.id.widget_toolbar_button_close).setOnClickListener(closeClickListener);
	    findViewById(R.id.widget_toolbar_button_sessionlist).setOnClickListener(sessionListClickListener);
	    findViewById(R.id.widget_toolbar_button_chat).setOnClickListener(chatClickListener);
	    findViewById(R.id.widget_toolbar_button_conference).setOnClickListener(conferenceClickListener);	    
	    
 	}

	@Override
	public void onDestroy()
	{
	    super.onDestroy();
	}

	@Override
	public void onPause()
	{
	    super.onPause();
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

	@Override
	public void onResume()
	{
	    super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
	    super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart()
	{
	    super.onStart();
	    // Reported after super.onStart and withdrawn after super.onStop, so the tracker counts
	    // this activity only while it is started.
	    ActivityTracker.getInstance().activityStarted(this);
	}

	@Override
	public void onStop()
	{
	    super.onStop();
	    ActivityTracker.getInstance().activityStopped(this);
	}
}
