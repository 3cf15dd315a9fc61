/*
 * Callback that receives the DialogBuilder holding a dialog's results.
 */
package app.core;

public interface DialogListener
{
  public abstract void onResult(DialogBuilder results);
}
