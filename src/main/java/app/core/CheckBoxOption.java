package app.core;

import android.content.Context;
import android.widget.CheckBox;

abstract class CheckBoxOption
  extends BasePreferenceItem
{
  private final CheckBox checkBox;
  
  public CheckBoxOption(Context paramContext, int paramInt, boolean paramBoolean)
  {
    super(paramContext, AppResources.Layouts.listitem_options, paramInt);
    CheckBox localCheckBox = (CheckBox)getView().findViewById(AppResources.Ids.cb_pref_c);
    localCheckBox.setChecked(paramBoolean);
    // 0 is View.VISIBLE.
    localCheckBox.setVisibility(0);
    this.checkBox = localCheckBox;
  }
  
  @Override
  public final void onSelected()
  {
    CheckBox localCheckBox = this.checkBox;
    boolean bool;
    if (!localCheckBox.isChecked()) {
      bool = true;
    } else {
      bool = false;
    }
    localCheckBox.setChecked(bool);
    getView().invalidate();
    onToggled(bool);
  }
  
  protected abstract void onToggled(boolean paramBoolean);
}
