package app.cache.engine;

import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.account.Account2;
import app.account.lookup.AccountException;
import app.cache.file.CacheUtil;
import app.cache.request.OpenCacheRequest;
import app.cache.stats.CacheCounters;
import app.extender.AppExtender;
import app.history.CannedResponse;
import app.identity.ActualPreferences;
import app.store.api.StoreException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Map;

import org.slf4j.Logger;

/**
 * A processor that tells whether the URL given in the 'url' query parameter matches an account.
 */
public class UrlMatchHandler extends RequestProcessor {
    /**
     * A logger.
     */
    public static final Logger log = MoboLogger.INSTANCE.getLogger(UrlMatchHandler.class.getSimpleName());

    /**
     * Processes request and creates a proper response
     * 
     * @param cacheCounter        the cache counters
     * @param ac                  the account; could be {@code null}
     * @param preferences         the user preferences
     * @return the response.
     */
    @Override
    public Response2 process(CacheCounters cacheCounter, Account2 ac, ActualPreferences preferences) throws FileNotFoundException, IOException, AccountException {
        Response2 response;
        try {
            // A missing 'url' parameter surfaces as NotFoundException and is logged at info like
            // an unmatched URL.
            String urlParam = extractUrlParam();
            String result = resolveMatch(urlParam);
            response = CacheUtil.createResponseFromString(getRequest(), result, preferences, this.session.getContext().getLevel(), this.session.getCacheHandles());
        } catch (Throwable t) {
            if (t instanceof NotFoundException) {
                log.info("URL not optimized, url=" + getRequest().getUrl());
            } else {
                log.warn("Error handling request, url=" + getRequest().getUrl(), t);
            }
            response = new Response2(getRequest(), true);
            response.setNotFound(true);
            CacheResponseHelper.handleUncachedResponse(null, getRequest().getMessage(),
                response, CannedResponse.CANNED_RESPONSE_NOTFOUND, getRequest().getUrl(), this.session, preferences);            
        }
        return response;
    }

    /**
     * Finds an account match for the provided URL.
     * 
     * @param url  the URL
     * @return "true" or "false", the recognized flag reported by the match.
     * @throws NotFoundException if no account matches the URL.
     */
    public final String resolveMatch(String url) throws FileNotFoundException, StoreException, NotFoundException {
        // A one-element array lets matchAccount report the recognized flag back to this method.
        boolean[] recognized = new boolean[] {false};
        Account2 match = this.session.lookupAccount(url, null, null, recognized, null, null, null);
        // No match is an error, while a match reports "true" or "false" from the recognized flag.
        if (match == null) {
            throw new NotFoundException("No account match for URL=" + url);
        } else {
            Boolean result = recognized[0];
            return result.toString();
        }
    }

    /**
     * Extracts and decodes the 'url' query parameter of the request.
     */
    public final String extractUrlParam() throws MalformedURLException, NotFoundException, UnsupportedEncodingException {
        URL url = new URL(getRequest().getUrl());
        try {
            Map<String, String> parsedQuery = parseQuery(url.getQuery());
            // The decoded value is whatever follows 'url='; a missing parameter makes decode throw
            // NullPointerException, turned into NotFoundException.
            return URLDecoder.decode(parsedQuery.get("url"), Charset.defaultCharset().name());
        } catch (NullPointerException npe) {
            throw new NotFoundException("url not found, url=" + getRequest().getUrl());
        }
    }
    
    public UrlMatchHandler(OpenCacheRequest request, AppExtender extender, CacheSession session) {
        super(request, extender, session);
    }
}
