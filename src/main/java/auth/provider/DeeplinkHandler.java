package auth.provider;

import com.velledex.utilities.exceptions.NotFoundException;

import app.cache.store3.ResourceStore;

/**
 * Gives the store that takes an auth provider's activation (deep link) input.
 */
public interface DeeplinkHandler {

    /**
     * @throws NotFoundException when the provider takes no deep links
     */
    ResourceStore handle() throws NotFoundException;
}
