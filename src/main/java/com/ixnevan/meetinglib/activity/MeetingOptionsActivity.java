package com.ixnevan.meetinglib.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import com.ixnevan.commonresourcelib.activity.ShowEventLogActivity;
import com.ixnevan.meetinglib.R;
import com.ixnevan.teamviewerlib.ConnectionHistoryFileWriter;
import com.ixnevan.teamviewerlib.ConnectionHistoryManager;
import com.ixnevan.teamviewerlib.Logger;
import com.ixnevan.teamviewerlib.RuntimeSettings;
import com.ixnevan.teamviewerlib.manager.ActivityStateManager;
import com.ixnevan.teamviewerlib.manager.UpdateManager;
import com.ixnevan.teamviewerlib.util.FeedbackManager;

/**
 * Options screen loaded from R.xml.options. It listens to shared preference changes so edits reach
 * the runtime components at once, not on next start.
 */
public class MeetingOptionsActivity extends PreferenceActivity implements
                                                               SharedPreferences.OnSharedPreferenceChangeListener
{
  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    addPreferencesFromResource(R.xml.options);

    ListView lv = getListView();
    // Background and cache color hint are kept equal. The checked brand gets an opaque black list,
    // and all other devices get a transparent one.
    if ("samsung".equals(Build.BRAND))
    {
      lv.setBackgroundColor(Color.BLACK);
      lv.setCacheColorHint(Color.BLACK);
    }
    else
    {
      lv.setCacheColorHint(Color.TRANSPARENT);
      lv.setBackgroundColor(Color.TRANSPARENT);
    }

    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    // Without this registration onSharedPreferenceChanged never fires, and changed options would
    // not reach the logger, history writer or runtime settings.
    sharedPreferences.registerOnSharedPreferenceChangeListener(this);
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
  public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
  {
    // Each key must match a key in R.xml.options. Unmatched clicks fall through to the default
    // handling below.
    if (preference.getKey().equals("EVENT_SHOW_VERSION_INFO"))
    {
      Intent showVersionActivityIntent = new Intent(this, MeetingVersionInfoActivity.class);
      startActivity(showVersionActivityIntent);
    }
    else if (preference.getKey().equals("EVENT_SHOW_HELP"))
    {
      Intent showHelpIntent = new Intent(this, MeetingShowHelpActivity.class);
      startActivity(showHelpIntent);
    }
    else if (preference.getKey().equals("EVENT_SHOW_EVENTS"))
    {
      Intent showEventsIntent = new Intent(this, ShowEventLogActivity.class);
      startActivity(showEventsIntent);
    }
    else if (preference.getKey().equals("EVENT_CHECK_FOR_UPDATE"))
    {
      UpdateManager.getInstance().checkForUpdate(false);
    }
    else if (preference.getKey().equals("EVENT_SEND_FEEDBACK"))
    {
      Intent intent = FeedbackManager.getInstance().createFeedbackIntent();
      // The feedback intent may be null, and then the click does nothing.
      if (intent != null)
        startActivity(intent);
    }

    // Super is always called, so nested preference screens still open after the handlers above.
    return super.onPreferenceTreeClick(preferenceScreen, preference);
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
    if (sharedPrefs == null)
    {
      Logger.error("MeetingOptionsActivity", "onSharedPreferenceChanged: sharedPrefs is null");
      return;
    }
    if (key.equals("LOG_EVENTS"))
    {
      // An absent value counts as enabled, as with the other boolean options here.
      boolean enableAndroidUIEvents = sharedPrefs.getBoolean(key, true);
      Logger.setEventLoggingEnabled(enableAndroidUIEvents);
    }
    else if (key.equals("LOG_CONNECTIONS"))
    {
      ConnectionHistoryFileWriter connectionhistoryWriter = ConnectionHistoryManager.getInstance().getConnectionHistoryFileWriter();
      // Without a history writer, the change is only logged and never applied.
      if (connectionhistoryWriter != null)
      {
        boolean enableConnectionhistoryWriter = sharedPrefs.getBoolean(key, true);
        connectionhistoryWriter.setEnabled(enableConnectionhistoryWriter);
      }
      else
      {
        Logger.error("MeetingOptionsActivity", "onSharedPreferenceChanged: ConnectionHistoryFileWriter is null");
      }
    }
    else if (key.equals("REMEMBER_HISTORY_PASSWORD"))
    {
      boolean shouldSavePassword = sharedPrefs.getBoolean(key, true);
      // Only switching the option off acts. Saved passwords are deleted, and switching it back on
      // does not restore them.
      if (shouldSavePassword == false)
        ConnectionHistoryManager.getInstance().deleteSavedPasswords();
    }
    else if (key.equals("MEETING_NAME"))
    {
      // Falls back to the resource default when no name is stored.
      String defaultMeetingName = getResources().getString(R.string.options_meeting_name_default_value);
      String meetingName = sharedPrefs.getString(key, defaultMeetingName);
      RuntimeSettings.getInstance().setMeetingName(meetingName);
    }
  }

  @Override
  public void onStart()
  {
    super.onStart();
    ActivityStateManager.getInstance().onActivityStarted(this);
  }

  @Override
  public void onStop()
  {
    super.onStop();
    ActivityStateManager.getInstance().onActivityStopped(this);
  }
}
