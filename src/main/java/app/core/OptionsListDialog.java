package app.core;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class OptionsListDialog
  extends Dialog
{
  SharedPreferences prefs;
  
  /**
   * titleId is the title string, labelsArrayId the label array, valuesArrayId the stored-value
   * array in the same row order, and preferenceKey the preference key.
   */
  public OptionsListDialog(Context context, int titleId, int labelsArrayId, int valuesArrayId, String preferenceKey)
  {
    super(context);
    setContentView(AppResources.Layouts.dialog_options_input);
    setTitle(context.getString(titleId));
    
    ListView localListView = (ListView)findViewById(AppResources.Ids.list);
    ArrayAdapter localArrayAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_single_choice, android.R.id.text1, context.getResources().getStringArray(labelsArrayId));
    localListView.setAdapter(localArrayAdapter);
    localListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // "NothingSaved" marks a key with no stored value, and in that case the first row is
    // preselected.
    String str = this.prefs.getString(preferenceKey, "NothingSaved");
    if (!str.equals("NothingSaved"))
    {
      String[] arrayOfString = context.getResources().getStringArray(valuesArrayId);
      // The index of the saved value in valuesArrayId picks the row. If the value is not found, no row
      // is checked.
      for (int i = 0; i < arrayOfString.length; i++) {
        if (arrayOfString[i].equals(str))
        {
          localListView.setItemChecked(i, true);
          break;
        }
      }
    }
    else if (localListView.getCount() > 0) {
      localListView.setItemChecked(0, true);
    }
    localListView.setOnItemClickListener(new OptionItemClickListener(this, preferenceKey, context, valuesArrayId));
    setCanceledOnTouchOutside(true);
  }
}
