/*
 * A packet whose command id is always UnkwownCommandType.
 */
package app.core;

public class UnknownCommandMessage extends IncomingPacket
{
  public UnknownCommandMessage()
  {
    super(Command2.CommandId.UnkwownCommandType);
  }
}
