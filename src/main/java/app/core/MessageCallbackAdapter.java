package app.core;

class MessageCallbackAdapter implements TextCallback
{
  MessageCallbackAdapter( AuthenticateHandler state, CommandParams.BytesParam req, WaitDialog wd )
  {
    handler = state;
    data = req;
    callback = wd;
  }

  @Override
  public void onText( String value )
  {
    handler.processFinalGreetings( value, data );
    callback.setBusy( false );
    callback.dismiss();
  }

  private final AuthenticateHandler handler;
  private final CommandParams.BytesParam data;
  private final WaitDialog callback;
}//MessageCallback
