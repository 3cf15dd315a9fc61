/*
 * Settings list item that edits one string value in a text input dialog. Selecting it opens the
 * dialog prefilled with the stored value and registers a positive-button event named after the
 * onEditTextDialogPositive field. applyValue stores the new text and announces the change on the
 * event bus. The value lives in either the app's PreferenceStore or the default SharedPreferences,
 * chosen once at construction.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class EditTextOptionsDialog extends BasePreferenceItem {
   private final int titleResId;
   private final String prefKey;
   private final boolean usePreferenceStore;
   /**
    * The positive event registered in onSelected uses this field's name as its string.
    */
   public DialogListener onEditTextDialogPositive = new DialogPositiveHandler(this);

   public EditTextOptionsDialog(Context context, int titleResId, String key, boolean usePreferenceStore) {
      super(context, AppResources.Layouts.listitem_options_dialog, titleResId);
      this.titleResId = titleResId;
      this.prefKey = key;
      this.usePreferenceStore = usePreferenceStore;
   }

   @Override
   public void onSelected() {
      MessageBus platform = DialogManager.getMessageBus();
      DialogBuilder editor = platform.createTextInputDialog(loadValue());
      editor.setTitle(titleResId);
      editor.setPositiveButton(AppResources.Strings.ok);
      editor.setNegativeButton(AppResources.Strings.cancel);
      // The positive button is tied to this item through a named event, while the negative button
      // gets the bus's standard handling.
      platform.addDialogEvent(this, new DialogEvent("onEditTextDialogPositive", editor.getDialogId(), DialogEvent.DialogEventType.Positive));
      platform.addStandardNegativeEvent(editor.getDialogId());
      editor.show();
   }

   protected void applyValue(String value) {
      // The value is stored first, so listeners that get EVENT_SETTINGS_CHANGED read the new
      // value. The event carries only the key.
      storeValue(value);
      // Fire an event for any listeners that would like to know about a settings change.
      EventData settingsEvent = new EventData();
      settingsEvent.setString(EventKeys.EP_SETTINGS_KEY, prefKey);
      EventBus.getInstance().fireWithData(EventBus.EventType.EVENT_SETTINGS_CHANGED, settingsEvent);
   }

   private String loadValue() {
      if (usePreferenceStore) {
         PreferenceStore prefs = PreferenceStore.getInstance();
         // A missing key reads as an empty string in both stores, so the dialog then opens blank.
         return prefs.getString(prefKey, "");
      }

      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
      return prefs.getString(prefKey, "");
   }

   protected void storeValue(String value) {
      if (usePreferenceStore) {
         PreferenceStore prefs = PreferenceStore.getInstance();
         prefs.putString(prefKey, value);
      } else {
         SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
         SharedPreferences.Editor editor = prefs.edit();
         editor.putString(prefKey, value);
         // commit writes synchronously, so the value is persisted before applyValue fires the
         // change event.
         editor.commit();
      }
   }
}
