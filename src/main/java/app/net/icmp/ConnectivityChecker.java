/*
 * Declares one reachability check: whether the given address can be reached over the given
 * connection type, which may fail with NotFoundException.
 */
package app.net.icmp;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.utilities.exceptions.NotFoundException;

import java.net.InetAddress;

public abstract interface ConnectivityChecker {

    boolean isReachable(ConnectionType connection, InetAddress address) throws NotFoundException;

}
