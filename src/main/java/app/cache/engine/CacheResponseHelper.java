package app.cache.engine;

import com.velledex.utilities.paths.MoboPaths;

import app.account.Account2;
import app.identity.ActualPreferences;
import app.cache.file.ByteArrayResponseBody;
import app.cache.file.CacheEntry;
import app.cache.file.CacheFactory;
import app.cache.file.CacheManager;
import app.cache.file.FileResponseBody;
import app.history.CannedResponse;
import dns.transport.HttpRequest2;
import dns.transport.HttpResponse;

public class CacheResponseHelper {
    /**
     * Stores an in-memory response body under the response timestamp. When caching is not allowed,
     * it only marks the response cacheable and not fresh, and stores nothing.
     */
    public static void handleCachedResponse(Account2 accountInfo, Response2 response, HttpResponse httpResponse, String cachedetails, ActualPreferences cacheConfig, int resourceLevel, CacheManager entryFactory) {
        if (!cacheConfig.isCachingAllowed()) {
            response.setCacheable(true);
            response.setFresh(false);
            return;
        }
        entryFactory.putEntry(response.getHandle(), new CacheManager.CacheEntry(accountInfo, null, null, httpResponse, new ByteArrayResponseBody(cachedetails, httpResponse.getBody()), resourceLevel, response.getHandle(), cachedetails, null), cacheConfig);
        response.setNotFound(true);
        response.setCacheable(false);
        response.setFresh(true);
        // The expiry is set to the body length, 0 when there is no body.
        response.setExpiry(httpResponse.getBody() == null ? 0L : httpResponse.getBody().length);
        response.setOptimized(true);
    }

    /**
     * Serves a canned response from a file under the bin directory and registers it as a committed
     * cache entry under the response timestamp.
     */
    public static void handleUncachedResponse(Account2 accountInfo, HttpRequest2 httpRequest, Response2 response, CannedResponse cannedResponse, String cachedetails, CacheSession cache, ActualPreferences config) {
        if (!config.isCachingAllowed()) {
            response.setCacheable(true);
            response.setFresh(false);
            return;
        }
        CacheFactory lookup = cache.getCacheLookup();
        int resourceLevel = cache.getContext().getLevel();
        String responseFile = cannedResponse.getValue();
        CacheEntry entry = lookup.create(null, responseFile, null, MoboPaths.BIN_DIR.toString());
        // Marked committed at once, because the file already exists and is not written through
        // this entry.
        entry.setCommitted(true);
        CacheManager factory = cache.getCacheHandles();
        factory.putEntry(response.getHandle(), new CacheManager.CacheEntry(accountInfo, responseFile, entry, new FileResponseBody(entry.getBodyFile()), resourceLevel, response.getHandle(), cachedetails, null), config);
        response.setNotFound(true);
        response.setCacheable(false);
        response.setFresh(true);
        response.setOptimized(true);
        // A missing body file leaves expiry at 0 and no content path, although the entry is still
        // registered.
        if (entry.getBodyFile() == null || !entry.getBodyFile().exists()) {
            response.setExpiry(0L);
            return;
        }
        response.setExpiry(entry.getBodyFile().length());
        response.setContent(entry.getBodyFile().getAbsolutePath());
    }
}
