package app.cache.stats;

import com.velledex.utilities.exceptions.NotFoundException;

import app.account.Account2;
import dns.transport.HttpRequest2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps connection handles to their statistics context; the map is synchronized so callbacks on
 * different threads can share it.
 */
public class CacheStatisticsRegistry {
    public final Map<Long, CacheStatisticsContext> contexts;

    public CacheStatisticsRegistry() {
        this.contexts = Collections.synchronizedMap(new HashMap<Long, CacheStatisticsContext>());
    }

    public CacheStatisticsContext createContext(Account2 account, boolean onWifi, boolean onLan,
                                                long handle, String url, String username,
                                                String password, String realm,
                                                HttpRequest2 requestHeaders) {
        return createContextFlagged(account, onWifi, onLan, handle, url, username, password, realm, requestHeaders, true);
    }

    public CacheStatisticsContext createContextFlagged(Account2 account, boolean onWifi,
                                                       boolean onLan, long handle, String url,
                                                       String username, String password,
                                                       String realm, HttpRequest2 requestHeaders,
                                                       boolean cacheable) {
        CacheStatisticsContext context = new CacheStatisticsContext(handle);
        context.setRequestHeaders(requestHeaders);
        context.setCacheable(cacheable);
        // A repeated handle replaces the older context.
        this.contexts.put(toKey(handle), context);
        return context;
    }

    public void removeContext(long handle) {
        this.contexts.remove(toKey(handle));
    }

    public CacheStatisticsContext getContext(long handle) throws NotFoundException {
        CacheStatisticsContext context = this.contexts.get(toKey(handle));
        if (context == null) {
            throw new NotFoundException("No CacheStatisticsContext for handle=" + handle);
        }
        return context;
    }

    /**
     * Boxes the handle so it can act as a map key.
     */
    public final Long toKey(long handle) {
        return handle;
    }

    public void markEndTimestamp(long handle) throws NotFoundException {
        CacheStatisticsContext context = getContext(handle);
        context.recordEndTimestamp();
        // Puts the same object back; this also re-adds a context removed between the get and this
        // call.
        storeContext(handle, context);
    }

    public void storeContext(long handle, CacheStatisticsContext context) {
        this.contexts.put(toKey(handle), context);
    }
}
