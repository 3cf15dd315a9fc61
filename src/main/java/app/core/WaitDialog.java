/*
 * Contract for a dialog that is shown with a text callback and a cancel listener, can be
 * dismissed, and can be switched into or out of a busy state.
 */
package app.core;

import android.content.DialogInterface;

public abstract interface WaitDialog
{
    public abstract void show(TextCallback textCallback, DialogInterface.OnCancelListener cancelListener);

    public abstract void dismiss();

    public abstract void setBusy(boolean busy);
}
