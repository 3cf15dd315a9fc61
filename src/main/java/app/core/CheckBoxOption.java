/*
 * A preference list row that shows a visible checkbox. Selecting the row flips the box, redraws
 * the row and hands the new state to the subclass through onToggled.
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

abstract class CheckBoxOption
  extends BasePreferenceItem
{
  private final CheckBox checkBox;
  
  public CheckBoxOption(Context context, int titleId, boolean checked)
  {
    super(context, AppResources.Layouts.listitem_options, titleId);
    CheckBox localCheckBox = (CheckBox)getView().findViewById(AppResources.Ids.cb_pref_c);
    localCheckBox.setChecked(checked);
    localCheckBox.setVisibility(View.VISIBLE);
    this.checkBox = localCheckBox;
  }
  
  @Override
  public final void onSelected()
  {
    // The new state is read from the checkbox itself. For example, a checked box becomes false and
    // onToggled(false) follows.
    boolean bool = !this.checkBox.isChecked();
    this.checkBox.setChecked(bool);
    getView().invalidate();
    // Runs after the checkbox is already updated, so the subclass sees the box in its new state.
    onToggled(bool);
  }
  
  protected abstract void onToggled(boolean checked);
}
