/*
 * Hosts the meeting options fragment and applies each preference change to its runtime component
 * when the change happens. The default shared preferences get this activity as a change listener
 * in onCreate, and it is removed in onDestroy. Each change is dispatched by key to logging,
 * connection history or client info. Between start and stop the activity is registered with
 * ActivityTracker.
 */
package com.ixnevan.meetinglib.activity;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.meetinglib.gui.fragment.MeetingOptionsFragment;

import app.core.ActionBarBaseActivity;
import app.core.ActivityTracker;
import app.core.AppResources;
import app.core.ClientInfo;
import app.core.ConnectionHistory;
import app.core.ConnectionHistoryFileWriter;
import app.core.NoOpMessageHandler;

/**
 * Options screen: hosts MeetingOptionsFragment, whose rows come from the options_meeting XML. It
 * listens to shared preference changes so edits reach the runtime components at once, not on next
 * start.
 */
public class MeetingOptionsActivity extends ActionBarBaseActivity implements
                                                               SharedPreferences.OnSharedPreferenceChangeListener
{
  public MeetingOptionsActivity()
  {
    // The base activity gets a handler that does nothing with messages.
    super(new NoOpMessageHandler());
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(AppResources.Layouts.activity_options);
    // On recreation the framework restores the existing fragment, so a new one is added only on
    // first creation to avoid a duplicate.
    if (savedInstanceState == null)
      replaceFragment(new MeetingOptionsFragment());

    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    // This registration must be matched by the unregister in onDestroy, or the preferences would
    // keep calling a destroyed activity.
    sharedPreferences.registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // The action bar's home (up) item closes the options screen.
    if (item.getItemId() == android.R.id.home)
      finish();
    // Every item counts as handled, not only home.
    return true;
  }

  @Override
  public void onDestroy()
  {
    PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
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
  public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key)
  {
    // With no preferences there is nothing to read, so the change is logged and ignored.
    if (sharedPrefs == null)
    {
      Logging.error("MeetingOptionsActivity", "onSharedPreferenceChanged: sharedPrefs is null");
      return;
    }
    if (key.equals("LOG_EVENTS"))
    {
      // If the key has been removed, getBoolean returns true, so event logging is restarted as
      // enabled.
      boolean enableAndroidUIEvents = sharedPrefs.getBoolean(key, true);
      Logging.start(enableAndroidUIEvents, getApplicationContext());
    }
    else if (key.equals("LOG_CONNECTIONS"))
    {
      ConnectionHistoryFileWriter connectionhistoryWriter = ConnectionHistory.getInstance().getConnectionHistoryFileWriter();
      // The history writer may not exist yet; then the change is only logged, and it is not
      // applied here later.
      if (connectionhistoryWriter != null)
      {
        boolean enableConnectionhistoryWriter = sharedPrefs.getBoolean(key, true);
        connectionhistoryWriter.setEnabled(enableConnectionhistoryWriter);
      }
      else
      {
        Logging.error("MeetingOptionsActivity", "onSharedPreferenceChanged: ConnectionHistoryFileWriter is null");
      }
    }
    else if (key.equals("REMEMBER_HISTORY_PASSWORD"))
    {
      boolean shouldSavePassword = sharedPrefs.getBoolean(key, true);
      // Only turning the option off acts: stored history passwords are cleared, and turning it
      // back on restores nothing.
      if (shouldSavePassword == false)
        ConnectionHistory.getInstance().clearPasswords();
    }
    else if (key.equals("MEETING_NAME"))
    {
      // A missing value falls back to the resource default, so the client never gets a null name.
      String defaultMeetingName = getResources().getString(AppResources.Strings.options_meeting_name_default_value);
      String meetingName = sharedPrefs.getString(key, defaultMeetingName);
      ClientInfo.getInstance().setMeetingName(meetingName);
    }
  }

  @Override
  public void onStart()
  {
    super.onStart();
    // The tracker sees this activity only while it is visible, from onStart to onStop.
    ActivityTracker.getInstance().registerActivity(this);
  }

  @Override
  public void onStop()
  {
    super.onStop();
    ActivityTracker.getInstance().unregisterActivity(this);
  }
}
