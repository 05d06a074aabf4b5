/*
 * Inert ResourceStore: queries report nothing present, removal and offline changes do nothing, and
 * loading is refused.
 */
package app.cache.store3;

import com.velledex.utilities.exceptions.InvalidInputException;
import com.velledex.utilities.exceptions.NotFoundException;

import app.billing2.Labeled;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.Map;

public class MockResourceStore implements ResourceStore {
    public MockResourceStore(){
    }

    @Override
    public void loadResources(Map<String, Labeled> resources) throws UnsupportedEncodingException, NotFoundException,
            MalformedURLException, InvalidInputException {
        // Loading always fails with IllegalStateException, so callers cannot fill this store.
        throw new IllegalStateException("Mock implementation should be used");
    }

    @Override
    public Map<String, Labeled> getResources() {
        // Returns null rather than an empty map; callers must check before iterating.
        return null;
    }

    @Override
    public boolean hasResource(String path) {
        // Every path and resource is reported absent, by this and by isResourceCached.
        return false;
    }

    @Override
    public void removeResource(String resource) throws UnsupportedEncodingException, NotFoundException {
    }

    @Override
    public boolean isResourceCached(String resource) {
        return false;
    }

    @Override
    public void setOffline(boolean offline) {

    }
}
