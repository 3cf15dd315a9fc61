/*
 * Shows a help page: the layout's web view renders an HTML string resource with JavaScript off on
 * an opaque black background, and the close button gets its listener. The activity is registered
 * with ActivityTracker while started and unregistered on stop.
 */
package com.ixnevan.meetinglib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import app.core.ActivityTracker;
import app.core.HelpCloseClickListener;
import app.core.AppResources.LayoutIds;
import app.core.AppResources.StringIds;
import app.core.AppResources.ViewIds;

/**
 * @brief shows a new Activity with help content
 */
public class MeetingShowHelpActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.help);
        final View contentWebView = findViewById(ViewIds.helpWebView);
        final WebView webView = (WebView) contentWebView;
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setBackgroundColor(0xFF000000); // opaque black
        final String helpText = getResources().getString(StringIds.meeting_help_multitouch);

        // The page content comes from a string resource; the fixed base URL only sets what
        // relative references in it resolve against.
        webView.loadDataWithBaseURL("http://meetingvendor.example", helpText, "text/html", "UTF-8",
                null);

        final View helpButtonView = findViewById(ViewIds.helpCloseButton);
        final Button helpButton = (Button) helpButtonView;
        // The button is made visible here, whatever its visibility in the layout.
        helpButton.setVisibility(View.VISIBLE);
        helpButton.setOnClickListener(new HelpCloseClickListener(this));
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregisterActivity in onStop, so the tracker holds this activity only
        // between start and stop.
        ActivityTracker.getInstance().registerActivity(this);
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
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        ActivityTracker.getInstance().unregisterActivity(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
