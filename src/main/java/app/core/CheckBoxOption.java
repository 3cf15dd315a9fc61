package app.core;

import android.content.Context;
import android.view.View;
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
    localCheckBox.setVisibility(View.VISIBLE);
    this.checkBox = localCheckBox;
  }
  
  @Override
  public final void onSelected()
  {
    boolean bool = !this.checkBox.isChecked();
    this.checkBox.setChecked(bool);
    getView().invalidate();
    onToggled(bool);
  }
  
  protected abstract void onToggled(boolean paramBoolean);
}
