/*
 * Settings item that, when selected, opens a list dialog over a string-array resource for one
 * preference key, passing along a default index.
 */
package app.core;

import android.content.Context;

public class OptionsListPreference extends BasePreferenceItem {
   private final String prefKey;
   private final int optionsArrayResId;
   private final int defaultIndex;
   private final int titleResId;

   public OptionsListPreference(Context context, int titleResId, int optionsArrayResId, int valueIndex, String key) {
      super(context, AppResources.Layouts.listitem_options_dialog, titleResId);
      this.titleResId = titleResId;
      prefKey = key;
      this.optionsArrayResId = optionsArrayResId;
      // Index of the default entry, which is handed to the dialog unchanged.
      defaultIndex = valueIndex;
   }

   @Override
   public void onSelected() {
      OptionsListDialog dialog = new OptionsListDialog(getContext(), titleResId, optionsArrayResId, defaultIndex, prefKey);
      dialog.show();
   }
}
