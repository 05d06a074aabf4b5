package app.cache.engine;

import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.account.lookup.AccountException;
import app.account.Account2;
import app.identity.ActualPreferences;
import app.cache.file.CacheUtil;
import app.history.CannedResponse;
import app.cache.stats.CacheCounters;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.slf4j.Logger;

/**
 * Fallback processor that answers from the client access policy. On any failure it serves the
 * canned not-found response.
 */
public class DefaultRequestProcessor extends RequestProcessor {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(DefaultRequestProcessor.class.getName());

    protected DefaultRequestProcessor() {
        super(null, null, null);
    }

    @Override
    public Response2 process(CacheCounters counters, Account2 accountInfo, ActualPreferences cacheConfig) throws FileNotFoundException, IOException, AccountException {
        Response2 httpresponse;
        try {
            GlobalConfig globalConfig = MoboConfigInstance.get().getGlobal();
            // Depends on a sync-pending account being present. A failure at any step lands in the
            // catch below.
            httpresponse = CacheUtil.createResponseFromResponse(getRequest(), globalConfig.getClientAccessPolicy().getResponse(getRequest().getUrl(), getRequest().getMessage(), this.session.getAccountManager().getSyncPendingAccount().getUid()), cacheConfig, this.session.getContext().getLevel(), this.session.getCacheHandles());
        } catch (Throwable err) {
            if (err instanceof NotFoundException) {
                logger.info("URL not mobolized, url=" + getRequest().getUrl());
            } else {
                logger.warn("Error handling request, url=" + getRequest().getUrl(), err);
            }
            // The fallback response is marked not-found before the helper runs, and the helper
            // sets it again when caching is allowed.
            httpresponse = new Response2(getRequest(), true);
            httpresponse.setNotFound(true);
            CacheResponseHelper.handleUncachedResponse(null, getRequest().getMessage(), httpresponse, CannedResponse.CANNED_RESPONSE_NOTFOUND, getRequest().getUrl(), this.session, cacheConfig);
        }
        return httpresponse;
    }
}
