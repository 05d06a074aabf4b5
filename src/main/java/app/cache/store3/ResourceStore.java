/*
 * Contract for a store of Labeled resources keyed by string: bulk loading and reading of the map,
 * per-entry presence and cache checks, removal, and an offline switch.
 */
package app.cache.store3;

import com.velledex.utilities.exceptions.InvalidInputException;
import com.velledex.utilities.exceptions.NotFoundException;

import app.auth.error.PartnerAuthException;
import app.billing2.Labeled;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.Map;

public interface ResourceStore {
    Map<String,Labeled> getResources();

    /**
     * Declares encoding, lookup, URL, partner-auth and input failures, so callers must handle all
     * of them.
     */
    void loadResources(Map<String,Labeled> resources) throws UnsupportedEncodingException, NotFoundException,
            MalformedURLException, PartnerAuthException, InvalidInputException;


    boolean hasResource(String path);

    void removeResource(String resource) throws UnsupportedEncodingException, NotFoundException;

    boolean isResourceCached(String resource);

    void setOffline(boolean offline);
}
