package app.cache.engine;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.account.lookup.AccountException;
import app.account.Account2;
import app.identity.ActualPreferences;
import app.cache.request.OpenCacheRequest;
import app.cache.stats.CacheCounters;
import app.extender.AppExtender;

/**
 * Base for processors that turn an OpenCacheRequest into a Response2, using the app extender and
 * the cache session.
 */
public abstract class RequestProcessor {
    public final AppExtender cache;
    public final CacheSession session;
    public final OpenCacheRequest requestInfo;

    public abstract Response2 process(CacheCounters cacheCounters, Account2 account2, ActualPreferences actualPreferences) throws FileNotFoundException, IOException, AccountException;

    public final AppExtender getCache() {
        return this.cache;
    }

    public final OpenCacheRequest getRequest() {
        return this.requestInfo;
    }

    public RequestProcessor(OpenCacheRequest requestInfo, AppExtender cache, CacheSession session) {
        this.requestInfo = requestInfo;
        this.cache = cache;
        this.session = session;
    }

    /**
     * Every field must contain "="; a field without one throws ArrayIndexOutOfBoundsException. A
     * repeated key keeps its last value, and values are not decoded here.
     */
    public static Map<String, String> parseQuery(String query) {
        String[] fields = query.split("&");
        Map<String, String> params = new HashMap<>();
        for (String field : fields) {
            params.put(field.split("=", 2)[0], field.split("=", 2)[1]);
        }
        return params;
    }
}
