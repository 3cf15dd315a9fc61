/*
 * When the wait dialog is cancelled, marks the client's authentication as cancelled or failed,
 * then clears the dialog's busy state and closes it.
 */
package app.core;

import android.content.DialogInterface;

class WaitDialogCancelListener implements DialogInterface.OnCancelListener
{
    final AuthenticateHandler owner;
    final WaitDialog callback;
      
    WaitDialogCancelListener(AuthenticateHandler owner, WaitDialog callback) 
    { 
        this.owner = owner; 
        this.callback = callback; 
    }
  
    @Override public void onCancel(DialogInterface dialog)
    {
        owner.client.setAuthenticated(NegotiationHelper.AuthResult.AuthCancelledOrError);
        
        callback.setBusy(false);
        callback.dismiss();
    }
}
