package com.ixnevan.commonresourcelib.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import app.core.ActionBarBaseActivity;
import app.core.ActivityTracker;
import app.core.AppResourceIds;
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
        setContentView(AppResourceIds.Layouts.activity_options);
        if (savedInstanceState == null)
            replaceFragment(new ShowEventLogFragment());
    }

    @Override
    public void onRestart()
    {
        super.onRestart();
        final WebView webView = (WebView)findViewById(AppResourceIds.Ids.logEventWebView);
        webView.reload();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        ActivityTracker.getInstance().onActivityStarted(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        ActivityTracker.getInstance().onActivityStopped(this);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
            finish();
        return true;
    }
}
