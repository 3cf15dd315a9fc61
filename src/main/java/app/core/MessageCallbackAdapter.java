/*
 * Bridges entered text to authentication: the text is forwarded with the stored request bytes to
 * the handler's sendResponse, then the wait dialog is marked not busy and dismissed.
 */
package app.core;

class MessageCallbackAdapter implements TextCallback
{
  MessageCallbackAdapter( AuthenticateHandler state, Command3.BytesParam req, WaitDialog wd )
  {
    handler = state;
    data = req;
    callback = wd;
  }

  @Override
  public void onText( String value )
  {
    handler.sendResponse( value, data );
    callback.setBusy( false );
    callback.dismiss();
  }

  private final AuthenticateHandler handler;
  private final Command3.BytesParam data;
  private final WaitDialog callback;
}//MessageCallback
