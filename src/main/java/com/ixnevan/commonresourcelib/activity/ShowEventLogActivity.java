/*
 * Shows the log viewer screen with the action bar and registers it with ActivityTracker only while
 * it is visible. The log fragment is added once, a WebView with the log is reloaded when the user
 * comes back to the screen, and the home arrow closes it.
 */
package com.ixnevan.commonresourcelib.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import app.core.ActionBarBaseActivity;
import app.core.ActivityTracker;
import app.core.AppResources;
import app.core.NoOpMessageHandler;
import app.core.ShowEventLogFragment;

public class ShowEventLogActivity extends ActionBarBaseActivity
{

    public ShowEventLogActivity()
    {
        super(new NoOpMessageHandler());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layouts.activity_options);
        // Saved state is null only on a fresh launch, so the fragment is added once and not
        // stacked again after the activity is recreated.
        if (savedInstanceState == null)
            replaceFragment(new ShowEventLogFragment());
    }

    @Override
    public void onRestart()
    {
        super.onRestart();
        // The view is looked up again on each restart, so the fragment must have inflated a view
        // with this id by now or the cast result is null.
        final WebView webView = (WebView)findViewById(AppResources.Ids.logEventWebView);
        // Reloading picks up entries written while the screen was stopped.
        webView.reload();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Paired with the unregister call in onStop, so the tracker holds this activity only
        // between start and stop.
        ActivityTracker.getInstance().registerActivity(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        ActivityTracker.getInstance().unregisterActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
            finish();
        // Returns true for every item, including ones other than home.
        return true;
    }
}
