/*
 * Declares how a connection's type and a free-form info string are set and read.
 */
package app.net.connection;

import com.velledex.agent.messaging.model.ConnectionType;

public interface Connection2
{
  void setConnectionInfo(ConnectionType connectionType, String info);

  ConnectionType getConnectionType();

  String getConnectionInfo();
}
