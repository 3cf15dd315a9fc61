/*
 * Runnable that, when run, adds the dialog fragment to the activity's backstack in one transaction
 * under the tag "tvdialog".
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

class DialogShowRunnable implements Runnable
{
  final DialogFragmentImpl dialog;
  final ActivityBase activityHolder;

  DialogShowRunnable(DialogFragmentImpl dialog, ActivityBase activityPrivate)
  {
    this.dialog = dialog;
    activityHolder = activityPrivate;
  }

  @Override
  public void run()
  {
    BackstackHost backstack = activityHolder.getBackstack();
    try
    {
      // An IllegalStateException from the commit is logged and swallowed, so in that case the
      // dialog is simply not shown.
      backstack.beginTransaction().add(dialog, "tvdialog").commit();
    }
    catch (IllegalStateException ignored)
    {
      Logging.error("TVDialogFragImpl", "show: " + ignored.getMessage());
    }
  }
}
