/*
 * A DeeplinkHandler whose handle() returns a new MockResourceStore on each call. The
 * ConfigProvider given to the constructor is discarded.
 */
package app.bootstrap.factory;

import com.velledex.utilities.exceptions.NotFoundException;

import app.cache.store3.MockResourceStore;
import app.cache.store3.ResourceStore;
import app.capture.ConfigProvider;
import auth.provider.DeeplinkHandler;

public class SupplierProvider implements DeeplinkHandler {
    public SupplierProvider(ConfigProvider provider) {
        // ignore.
    }

    @Override
    public ResourceStore handle() throws NotFoundException {
        return new MockResourceStore();
    }
}
