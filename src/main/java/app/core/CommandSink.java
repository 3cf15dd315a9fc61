/*
 * Callback interface that receives each decoded command and each connection result code, plus a
 * reset call.
 */
package app.core;

public interface CommandSink
{
  public void reset();

  public void onEvent(DecodedCommand command);

  public void onEvent(Connection2.ResultCode resultCode);
}
