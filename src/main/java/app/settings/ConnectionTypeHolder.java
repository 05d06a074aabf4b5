/*
 * Wraps one ConnectionType in a holder whose value is fixed at construction and readable through
 * the field or getter.
 */
package app.settings;

import com.velledex.agent.messaging.model.ConnectionType;

public class ConnectionTypeHolder
{
	public final ConnectionType connectionType;

	public ConnectionTypeHolder(ConnectionType connectionType)
	{
		this.connectionType = connectionType;
	}

	public ConnectionType getConnectionType()
	{
		return connectionType;
	}
}
