/*
 * Saves the tapped entry of a string-array resource under a preference key, announces the change
 * on the event bus and closes the list dialog.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

class OptionItemClickListener implements AdapterView.OnItemClickListener {
   final OptionsListDialog dialog;
   final String prefKey;
   final Context context;
   final int optionsArrayResId;

   OptionItemClickListener(OptionsListDialog owner, String key, Context context, int optionsArrayResId) {
      dialog = owner;
      prefKey = key;
      this.context = context;
      this.optionsArrayResId = optionsArrayResId;
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      SharedPreferences.Editor editor = dialog.prefs.edit();
      // The position indexes the array resource, and the string itself is stored, not the index.
      // For example, position 2 saves the third entry.
      String[] resolutions = context.getResources().getStringArray(optionsArrayResId);
      editor.putString(prefKey, resolutions[position]);
      // commit is synchronous, so the value is saved before listeners hear of the change.
      editor.commit();

      // Fire an event for any listeners that would like to know about a settings change.
      EventData settingsEvent = new EventData();
      settingsEvent.setString(EventKeys.EP_SETTINGS_KEY, prefKey);
      EventBus.getInstance().fireWithData(EventBus.EventType.EVENT_SETTINGS_CHANGED, settingsEvent);

      dialog.dismiss();
   }
}
