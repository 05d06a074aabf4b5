/*
 * Interface that supplies AddressResolver instances, either current or for a given ConnectionType,
 * and registers a VpnController callback; lookups fail through checked exceptions.
 */
package app.api;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.utilities.exceptions.InvalidInputException;
import com.velledex.utilities.exceptions.NotFoundException;

import app.account.lookup.VpnController;

public interface NetworkProvider {
    AddressResolver getNetworkInfo() throws NotFoundException;

    void setListener(VpnController callback);

    AddressResolver getNetworkInfoForType(ConnectionType type) throws InvalidInputException;
}
