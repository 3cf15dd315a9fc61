package com.ixnevan.meetinglib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.ixnevan.meetinglib.R;
import com.ixnevan.corelib.logging.Logging;

import app.core.ActivityTracker;

import java.io.InputStream;

public class MeetingShowLegalInfoActivity extends Activity
{
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.help);

    WebView view = (WebView) findViewById(R.id.helpWebView);
    // The content is plain text, so no script is needed.
    view.getSettings().setJavaScriptEnabled(false);
    // scroll bars outside the content, overlaid
    view.setScrollBarStyle(33554432);

    // Stays empty if reading fails, so the view then shows a blank page instead of crashing.
    String file = "";

    InputStream is = null;
    try
    {
      is = getResources().openRawResource(R.raw.copyright);
      // The buffer is sized from available(), and one read fills it; the bytes are decoded with
      // the platform default charset.
      byte[] buffer = new byte[is.available()];
      is.read(buffer);
      String data = new String(buffer);
      file = data;
    }
    catch (Exception e)
    {
      Logging.error("ShowHelpActivity", "Error reading copyright file");
    }
    finally
    {
      // The stream is closed even after a failed read, and an error while closing is ignored.
      if (is != null)
      {
        try
        {
          is.close();
        }
        catch (Exception ignored)
        {
        }
      }
    }

    view.loadDataWithBaseURL("http://appvendor.example", file, "text/plain", "UTF-8", null);

    Button closeButton = (Button) findViewById(R.id.helpCloseButton);
    closeButton.setVisibility(View.VISIBLE);
    // The button is made visible here, and its listener keeps a reference to this activity.
    closeButton.setOnClickListener(new LegalInfoCloseListener(this));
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
    ActivityTracker.getInstance().registerActivity(this);
  }

  @Override
  public void onStop()
  {
    super.onStop();
    ActivityTracker.getInstance().unregisterActivity(this);
  }
}
