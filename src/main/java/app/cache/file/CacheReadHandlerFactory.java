/*
 * Picks the request processor for an open-cache request by trying three kinds in a fixed order: an
 * offline handler, then a filtered response, then an online cache handler. The first two signal
 * "not applicable" by throwing, which moves on to the next choice.
 */
package app.cache.file;

import com.velledex.common.config.AppConfig;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.account.Account2;
import app.account.AccountMatcher;
import app.account.lookup.AccountException;
import app.cache.engine.CacheSession;
import app.cache.engine.FilteredResponse;
import app.cache.engine.OfflineHandler;
import app.cache.engine.OnlineCacheRequestHandler;
import app.cache.engine.RequestProcessor;
import app.cache.request.OpenCacheRequest;
import app.extender.AppExtender;
import app.identity.ActualPreferences;

import org.slf4j.Logger;

public class CacheReadHandlerFactory {
    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(CacheReadHandlerFactory.class.getSimpleName());

    public RequestProcessor createReadHandler(final CacheSession mobo, Account2 account, OpenCacheRequest openRequest, boolean acceptOld,
            ActualPreferences freshnessLevel) {
        AppConfig appConfig = AccountMatcher.resolveAppConfig(account);
        AppExtender appExtender = CacheUtil.getAppExtender(account);
        // offlineMode comes from the account and freshness preferences and is passed through;
        // OfflineHandler.create decides from it whether to produce a handler.
        boolean offlineMode = CacheUtil.isCachingEnabled(account, freshnessLevel);

        try {
            return OfflineHandler.create(offlineMode, account, appConfig, openRequest, mobo, appExtender);
        } catch (NotFoundException ex) {
        }

        try {
            return FilteredResponse.create(account, appConfig, openRequest, mobo, appExtender);
        } catch (NotFoundException | AccountException ex) {
        }

        try {
            // Last resort; a RuntimeException here is logged and rethrown to the caller, since no
            // other handler remains.
            return new OnlineCacheRequestHandler(mobo, openRequest, appExtender);
        } catch (RuntimeException e) {
            LOGGER.warn("Error creating OpenCacheReadHandler", e);
            throw e;
        }
    }
}
