package app.cache.engine;

import app.account.Account2;
import app.account.lookup.AccountException;
import app.cache.file.CacheUtil;
import app.cache.stats.CacheCounters;
import app.identity.ActualPreferences;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * A processor that creates the response for a target URL.
 */
public class ForwardHandler extends RequestProcessor {
    /**
     * The target URL the response is created for.
     */
    public String url;    

    /**
     * Processes request and creates a proper response.
     * 
     * @param cacheCounter        the cache counters
     * @param account             the account; could be {@code null}
     * @param preferences         the user preferences
     * @return the response.
     * @throws FileNotFoundException if the URL is malformed
     */
    @Override
    public Response2 process(CacheCounters cacheCounter, Account2 account, ActualPreferences preferences) throws FileNotFoundException, IOException, AccountException {
        try {
            // The response is built for the configured target url, not the request's own url.
            return CacheUtil.createResponse(getRequest(), this.url, this.session, preferences);
        } catch (MalformedURLException e) {
            // The message carries the request url, while the malformed one may be the target url.
            throw new FileNotFoundException("Bad URL: " + getRequest().getUrl());
        }
    }

    protected ForwardHandler() {
        super(null, null, null);
    }
}
