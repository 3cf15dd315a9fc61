/*
 * Shows a read-only preference list of the client version, the formatted client ID and a legal
 * info row. The screen is built by code, not from XML. A tap on the legal row is recognised by its
 * key in onPreferenceTreeClick and opens the legal info activity.
 */
package com.ixnevan.meetinglib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.ixnevan.meetinglib.R;

import app.core.ActivityTracker;
import app.core.ByteEncoder;
import app.core.ClientInfo;

@SuppressWarnings("deprecation")
public class MeetingVersionInfoActivity extends PreferenceActivity
{
  /**
   * Builds one category with three rows; only the legal row gets a key, which makes it the only
   * row that reacts to a tap.
   */
  final PreferenceScreen buildVersionInfoScreen()
  {
    PreferenceScreen rootScreen = getPreferenceManager().createPreferenceScreen(this);

    PreferenceCategory versionInfoCategory = new PreferenceCategory(this);
    versionInfoCategory.setTitle(R.string.options_VersionInfo);
    rootScreen.addPreference(versionInfoCategory);

    Preference versionPreference = new Preference(this);
    versionPreference.setTitle(R.string.options_Version);
    versionPreference.setSummary(ClientInfo.getInstance().getVersionString());
    versionInfoCategory.addPreference(versionPreference);

    long teamViewerID = ClientInfo.getInstance().getClientId();
    // The numeric ID is formatted by ByteEncoder before it is shown as the row summary.
    String teamViewerIDString = ByteEncoder.formatLong(teamViewerID);
    Preference id = new Preference(this);
    id.setTitle(R.string.teamViewerID);
    id.setSummary(teamViewerIDString.toString());
    versionInfoCategory.addPreference(id);

    Preference legalInfoPreference = new Preference(this);
    legalInfoPreference.setTitle(R.string.options_LegalInfo);
    legalInfoPreference.setKey("KEY_LEGAL_INFO");
    versionInfoCategory.addPreference(legalInfoPreference);

    return rootScreen;
  }

  private void initVersionInfoScreen()
  {
    // onCreate runs on the UI thread, so runOnUiThread runs the runnable at once rather than
    // queueing it.
    runOnUiThread(new VersionInfoScreenRunnable(this));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    initVersionInfoScreen();
  }

  @Override
  public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
  {
    if (preference != null)
    {
      String preferenceKey = preference.getKey();
      // Rows without a key return null here, so the key is checked before it is compared.
      if ((preferenceKey != null) && preferenceKey.equals("KEY_LEGAL_INFO"))
      {
        Intent showLegalInfoIntent = new Intent(this, MeetingShowLegalInfoActivity.class);
        startActivity(showLegalInfoIntent);
      }
    }
    // The framework still does its default handling after the legal screen is launched.
    return super.onPreferenceTreeClick(preferenceScreen, preference);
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
