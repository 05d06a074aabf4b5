/*
 * Parses a raw response string into a response and then strips headers according to the account's
 * settings. The constructor stores the account first and then calls applyCacheConfig, which drops
 * Set-Cookie values the account's cache config excludes and then removes every field listed as a
 * no-cache field of Cache-Control. The methods the constructor calls are final, so a subclass
 * cannot replace them while the object is still being built.
 */
package app.cache.file;

import static dns.transport.Headers.Name2.SET_COOKIE;

import com.velledex.common.config.AppConfig;
import com.velledex.common.config.CacheConfig;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.account.Account2;
import app.account.AccountMatcher;
import app.store.api.StoreException;

import dns.transport.Headers;
import dns.transport.HttpMessage;
import dns.transport.HttpResponse;

import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;

public class FilteredCacheResponse extends HttpResponse {
    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(FilteredCacheResponse.class.getName());

    public final Account2 cacheEntry;

    public FilteredCacheResponse(Account2 account, String string) throws ParseException, StoreException, NotFoundException {
        this(account, string, HttpMessage.headerCharset);
    }

    public FilteredCacheResponse(Account2 account, String string, Charset charset) throws ParseException, StoreException, NotFoundException {
        super(string, charset);
        cacheEntry = account;
        // Must follow the assignment of cacheEntry, because applyCacheConfig reads it.
        applyCacheConfig();
    }

    public final void applyCacheConfig() throws StoreException, NotFoundException {
        try {
            // If no app config is found, cookie filtering is skipped but removeHeaders below still
            // runs.
            AppConfig appConfig = AccountMatcher.getAppConfig(cacheEntry);
            CacheConfig cacheConfig = appConfig.getCache();
            // Filtering happens only when an exclusion setting is present.
            if (cacheConfig.getExcludeSetCookies() != null) {
                filterSetCookies(cacheConfig);
            }
        } catch (NotFoundException e) {
        }
        
        removeHeaders();
    }

    public final void filterSetCookies(CacheConfig cacheConfig) {
        final Headers headers = getHeaders();
        if (headers != null) {
            // Values are examined one at a time, and each one the config marks as excluded is
            // removed through the iterator of the list getValues returns.
            final List<String> setCookieValues = headers.getValues(SET_COOKIE);
            if (setCookieValues != null) {
                // Avoid concurrent modification exceptions by iteration with a real iterator.
                for (Iterator<String> i = setCookieValues.iterator(); i.hasNext();) {
                    final String setCookie = i.next();
                    LOGGER.debug("Examining Set-Cookie: " + setCookie);
                    if (cacheConfig.isSetCookieExcluded(setCookie)) {
                        LOGGER.debug("Filtered out Set-Cookie: " + setCookie);
                        i.remove();
                    }
                }
            }
        }
    }

    /**
     * Reads the Cache-Control of this response through CacheControlParser and deletes each named
     * field regardless of letter case.
     */
    public final void removeHeaders() {
        CacheControlParser cacheControlHeader = new CacheControlParser(this);
        try {
            for (String fieldName : cacheControlHeader.getNoCacheFields()) {
                getHeaders().removeIgnoreCase(fieldName);
            }
        } catch (NotFoundException e) {
        }
    }
}
