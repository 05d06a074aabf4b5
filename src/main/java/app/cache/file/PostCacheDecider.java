/*
 * Decides whether a request may be cached and, as a side effect, may reset the account's freshness
 * window and record a max-age override. isCacheable returns false for a null account, true for
 * non-POST requests, and for POST only when the app config lists a matching cached-post entry.
 * Callers read getMaxAgeOverride after isCacheable.
 */
package app.cache.file;

import static app.identity.ActualPreferences.FreshnessLevel.INTELLIGENTLY_FRESH;

import com.velledex.common.config.AppConfig;
import com.velledex.common.config.CachePostConfig;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.account.Account2;
import app.account.AccountMatcher;
import app.identity.ActualPreferences;

import dns.transport.HttpRequest2;

import org.slf4j.Logger;

public class PostCacheDecider {
    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(PostCacheDecider.class.getName());

    public final ActualPreferences cacheMode;
    /**
     * Only set, never cleared, so once set it keeps its value across later isCacheable calls.
     */
    public Long maxAgeOverride = null;

    public PostCacheDecider(ActualPreferences cacheMode) {
        this.cacheMode = cacheMode;
    }

    public Long getMaxAgeOverride() {
        return maxAgeOverride;
    }

    public boolean isCacheable(ConnectionInfoManager connectionInfo, Account2 account, String datasource, HttpRequest2 httpRequest, String requestBody, int maxCacheBytes) {
        if (account == null) {
            return false;
        }

        AppConfig appConfig = AccountMatcher.resolveAppConfig(account);
        boolean cacheable = true;
        // One-element array read after the call, letting isCachedPost report the matching post
        // config back to this method.
        CachePostConfig[] matchedCachedPost = { null };
        // Because of the short-circuit, isCachedPost runs only for POST; for other methods the
        // slot stays null and the block below is skipped.
        if (httpRequest.getRequestLine().getMethod().equals("POST") && !appConfig.isCachedPost(datasource, httpRequest.toString(), requestBody, matchedCachedPost)) {
            LOGGER.debug("Request not cachable, method = " + httpRequest.getRequestLine().getMethod() + " url = " + datasource + " headers = " + httpRequest.getHeaderString());

            cacheable = false;
        }

        if (matchedCachedPost[0] != null) {
            if (matchedCachedPost[0].isClearFreshnessWindow()) {
                // Freshness is reset whenever the matched entry asks for it, even if the request
                // was judged not cacheable.
                connectionInfo.resetFreshness(account, 0L);
            }

            // The override is taken only in intelligently fresh mode; if the entry has no max-age,
            // NotFoundException leaves the previous value.
            if (cacheMode.getFreshnessLevel() == INTELLIGENTLY_FRESH) {
                try {
                    maxAgeOverride = matchedCachedPost[0].getMaxAge();
                    LOGGER.debug("Max-age override configured: request=" + datasource + " maxAgeOverride=" + maxAgeOverride.longValue());
                } catch (NotFoundException e) {
                }
            }
        }

        return cacheable;
    }
}
