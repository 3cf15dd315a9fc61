/*
 * Timer task that, when it fires, logs under the connection's tag and shuts the connection down
 * with the ConnectTimeout result code.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.util.TimerTask;

class ConnectTimeoutTask extends TimerTask
{
  final TcpConnection connection;

  ConnectTimeoutTask(TcpConnection connection)
  {
    this.connection = connection;
  }

  @Override
  public void run()
  {
    Logging.error(connection.tag, "connectTimeout()");
    connection.shutdown(Connection2.ResultCode.ConnectTimeout);
  }
}
