/*
 * Receives a token as text, starts SRP authentication with it for the stored account, then clears
 * the wait dialog's busy state and closes it.
 */
package app.core;

class AuthTokenCallback implements TextCallback
{
    final AuthenticateHandler owner;
    final String accountName;
    final WaitDialog callback;
      
    AuthTokenCallback(AuthenticateHandler owner, String accountName, WaitDialog callback) 
    {
        this.owner = owner;
        this.accountName = accountName;
        this.callback = callback;
    }
  
    @Override public void onText(String token)
    {
        owner.startSrpAuth(token, accountName);
        
        callback.setBusy(false);
        callback.dismiss();
    }
}
