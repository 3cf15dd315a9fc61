/*
 * Runnable that attaches the current meeting session to a session activity and then shows a given
 * bitmap in it.
 */
package app.core;

import android.graphics.Bitmap;

import com.ixnevan.corelib.logging.Logging;

class SessionViewInitTask implements Runnable
{
  final SessionActivity sessionView;
  final Bitmap image;
  SessionViewInitTask(SessionActivity sessionView, Bitmap image)
  {
    this.sessionView = sessionView;
    this.image = image;
  }

  @Override
  public void run()
  {
    final MeetingSession currentSession = (MeetingSession)SessionManager.getCurrentSession();

    // The image is set and the activity marked running only when a session exists and the activity
    // accepts it; otherwise only an error is logged.
    if(currentSession != null && sessionView.initSessionView(currentSession))
    {
      if(sessionView.imageView instanceof SessionContentView)
      {
        ((SessionContentView)(sessionView.imageView)).setImage(image);
      }
      sessionView.sessionRunning = true;
    }
    else
    {
      Logging.error("SessionActivity", "reinitView(): initSessionView failed!");
    }
  }
}
