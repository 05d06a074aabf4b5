package app.cache.engine;

import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.MoboConfigInstance;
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

import java.io.FileNotFoundException;
import java.io.IOException;

import org.slf4j.Logger;

/**
 * A processor that responds with the globally configured cross-domain response.
 */
public class CrossDomainHandler extends RequestProcessor {
    /**
     * A logger.
     */
    public static final Logger log = MoboLogger.INSTANCE.getLogger(CrossDomainHandler.class.getName());

    /**
     * Creates a response from the cross-domain 'response' that is specified by the global configuration.
     * Falls back to a canned not-found response on any error.
     * 
     * @param cacheCounter        the cache counters
     * @param account             the account; could be {@code null}
     * @param preferences         the user preferences
     * @return the response.
     */
    @Override
    public Response2 process(CacheCounters cacheCounter, Account2 account,
            ActualPreferences preferences) throws FileNotFoundException, IOException, AccountException {
        Response2 response;
        try {
            // Any failure below, including a missing sync-pending account or a missing
            // cross-domain config, lands in the catch and yields the canned not-found response.
            GlobalConfig global = MoboConfigInstance.get().getGlobal();
            response = CacheUtil.createResponseFromResponse(
                getRequest(), global.getCrossDomain().
                getResponse(getRequest().getUrl(), getRequest().getMessage(), this.session.getAccountManager().getSyncPendingAccount().getUid()), 
                preferences, this.session.getContext().getLevel(), this.session.getCacheHandles());
        } catch (Throwable t) {
            // NotFoundException is the expected "not configured" case, so it is logged at info
            // without a stack trace; anything else is a warning.
            if (t instanceof NotFoundException) {
                log.info("URL not optimized, url=" + getRequest().getUrl());
            } else {
                log.warn("Error handling request, url=" + getRequest().getUrl(), t);
            }
            // The fallback response is built as offline with notFound set before the canned body
            // is applied.
            response = new Response2(getRequest(), true);
            response.setNotFound(true);
            CacheResponseHelper.handleUncachedResponse(null, 
                getRequest().getMessage(), response, CannedResponse.CANNED_RESPONSE_NOTFOUND, getRequest().getUrl(), this.session, preferences);            
        }
        return response;
    }

    public CrossDomainHandler(OpenCacheRequest request, AppExtender extender, CacheSession session) {
        super(request, extender, session);
    }
}
