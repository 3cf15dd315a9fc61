/*
 * Pairs a selectable NIO channel with the callback that handles its ready SelectionKey.
 */
package app.core;

import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;

public abstract interface SelectableHandler
{
  public abstract SelectableChannel getChannel();

  public abstract void handleKey(SelectionKey key);
}
