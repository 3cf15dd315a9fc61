/*
 * Positive-button handler for the input method dialog. It saves the chosen input method and
 * preferred resolution in the default SharedPreferences and fires one settings-changed event per
 * key. It then removes the host's positive-button event registration and dismisses the dialog.
 */
package app.core;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

class InputMethodListener implements DialogListener {
   final InputMethodHost dialog;

   InputMethodListener(InputMethodHost owner) {
      dialog = owner;
   }

   @Override
   public void onResult(DialogBuilder builder) {
      // Only an InputMethodDialog carries the input method and resolution. Any other dialog is
      // logged and still dismissed below.
      if (builder instanceof InputMethodDialog) {
         InputMethodDialog api = (InputMethodDialog)builder;
         SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TVApplication.getInstance());
         SharedPreferences.Editor editor = prefs.edit();
         // Enum constant names are stored, so renaming a constant changes the saved value.
         editor.putString("INPUT_METHOD", api.getState().name());
         editor.putString("PREFERRED_RESOLUTION", api.getSession().name());
         // commit is synchronous, so both values are persisted before the events below fire.
         editor.commit();

         // Fire an event for any listeners that would like to know about a settings change.
         EventData settingsEvent = new EventData();
         settingsEvent.setString(EventKeys.EP_SETTINGS_KEY, "INPUT_METHOD");
         EventBus.getInstance().fireWithData(EventBus.EventType.EVENT_SETTINGS_CHANGED, settingsEvent);

         // Each event gets a fresh EventData, so it names only its own key.
         settingsEvent = new EventData();
         settingsEvent.setString(EventKeys.EP_SETTINGS_KEY, "PREFERRED_RESOLUTION");
         EventBus.getInstance().fireWithData(EventBus.EventType.EVENT_SETTINGS_CHANGED, settingsEvent);
      } else {
         Logging.error("InputMethodListPreference", "Dialog is not a TVDialogInputMethod");
      }

      DialogManager.getMessageBus().removeDialogEvent(dialog, new DialogEvent("onInputMethodDialogPositive", builder.getDialogId(), DialogEvent.DialogEventType.Positive));
      builder.dismiss();
   }
}
