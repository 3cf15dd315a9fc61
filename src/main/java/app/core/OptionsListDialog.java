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
   * paramInt1 is the title string, paramInt2 the label array, paramInt3 the stored-value array in
   * the same row order, and paramString the preference key.
   */
  public OptionsListDialog(Context paramContext, int paramInt1, int paramInt2, int paramInt3, String paramString)
  {
    super(paramContext);
    setContentView(AppResources.Layouts.dialog_options_input);
    setTitle(paramContext.getString(paramInt1));
    
    ListView localListView = (ListView)findViewById(AppResources.Ids.list);
    ArrayAdapter localArrayAdapter = new ArrayAdapter(paramContext, android.R.layout.simple_list_item_single_choice, android.R.id.text1, paramContext.getResources().getStringArray(paramInt2));
    localListView.setAdapter(localArrayAdapter);
    localListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    this.prefs = PreferenceManager.getDefaultSharedPreferences(paramContext);
    // "NothingSaved" marks a key with no stored value, and in that case the first row is
    // preselected.
    String str = this.prefs.getString(paramString, "NothingSaved");
    if (!str.equals("NothingSaved"))
    {
      String[] arrayOfString = paramContext.getResources().getStringArray(paramInt3);
      // The index of the saved value in paramInt3 picks the row. If the value is not found, no row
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
    localListView.setOnItemClickListener(new OptionItemClickListener(this, paramString, paramContext, paramInt3));
    setCanceledOnTouchOutside(true);
  }
}
