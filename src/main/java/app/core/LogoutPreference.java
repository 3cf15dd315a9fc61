/*
 * Settings item that signs the user out. It is offered, and its header enabled, only while login
 * has finished.
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

public class LogoutPreference extends BasePreferenceItem {
   private final SessionState session;

   public LogoutPreference(Context context, int titleResId) {
      super(context, AppResources.Layouts.listitem_options, titleResId);
      session = TVApplication.getInstance().getAppComponent().getSessionState();
      // The header's enabled state is set here from the login state and is changed afterwards only
      // by onSelected.
      setHeaderEnabled(session.isLoginFinished());
   }

   @Override
   public boolean isAvailable() {
      return session.isLoginFinished();
   }

   @Override
   public void onSelected() {
      // Logs out permanently with no callback, then greys out the header and shows a sign-out
      // toast.
      session.logoutAccount(null, SessionState.LogoutReason.Permanent);
      Logging.info("LogoutPreference", "logout via options.");
      setHeaderEnabled(false);
      TVApplication.showToastResource(AppResources.Strings.signOutAction);
   }

   private void setHeaderEnabled(boolean enabled) {
      View rootView = getView();
      TextView header = (TextView) rootView.findViewById(AppResources.Ids.cb_pref_header);
      if (null != header) {
         header.setEnabled(enabled);
      }
      // Redraws the item so the header's new enabled state shows.
      rootView.invalidate();
   }
}
