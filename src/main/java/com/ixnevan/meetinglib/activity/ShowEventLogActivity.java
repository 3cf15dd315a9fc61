/*
 * Shows the app's log file in a WebView, with JavaScript off and built-in zoom on, and wires four
 * buttons to listener objects created in the constructor. The page is loaded from the log file
 * name inside the app's private files directory and reloaded in onRestart, so returning to this
 * screen shows newer entries. onStart and onStop report the activity to the shared
 * ActivityTracker.
 */
package com.ixnevan.meetinglib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixnevan.meetinglib.R;
import com.ixnevan.teamviewerlib.Logging;
import com.ixnevan.teamviewerlib.manager.ActivityTracker;

public class ShowEventLogActivity extends Activity {

	private View.OnClickListener sendEmailListener;
	private View.OnClickListener refreshListener;
	private View.OnClickListener logLevelListener;
	private View.OnClickListener clearLogListener;

	/**
	 * Each listener receives this activity, so the button actions can act on it.
	 */
	public ShowEventLogActivity() {
		sendEmailListener = new SendEmailClickListener(this);
		refreshListener = new RefreshClickListener(this);
		logLevelListener = new LogLevelClickListener(this);
		clearLogListener = new ClearLogClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logevent);
		WebView webView = (WebView) findViewById(R.id.logEventWebView);
		WebSettings webViewSettings = webView.getSettings();
		webViewSettings.setBuiltInZoomControls(true);
		webViewSettings.setJavaScriptEnabled(false);
		webView.loadUrl((new StringBuilder("file://")).append(
				getFilesDir().getAbsolutePath()).append("/").append(
				Logging.getLogFileName()).toString());
		// Shows the zoom controls as soon as the page opens.
		webView.invokeZoomPicker();
		findViewById(R.id.logEvent_SendEmail).setOnClickListener(
				sendEmailListener);
		findViewById(R.id.logEvent_Refresh).setOnClickListener(
				refreshListener);
		findViewById(R.id.logEvent_LogLevel).setOnClickListener(
				logLevelListener);
		findViewById(R.id.logEvent_ClearLog).setOnClickListener(
				clearLogListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRestart() {
		// onRestart runs when the activity comes back after onStop, so the page is reloaded and
		// shows entries logged in the meantime.
		super.onRestart();
		WebView webView = (WebView) findViewById(R.id.logEventWebView);
		webView.reload();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		ActivityTracker.getInstance().activityStarted(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// The tracker's result is ignored here.
		ActivityTracker.getInstance().activityStopped(this);
	}
}
