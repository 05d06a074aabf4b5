package app.cache.engine;

import app.cache.file.CacheUtil;
import com.velledex.common.config.AppConfig;
import com.velledex.common.config.CacheResponseConfig;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.account.Account2;
import app.account.lookup.AccountException;
import app.cache.request.OpenCacheRequest;
import app.cache.stats.CacheCounters;
import app.extender.AppExtender;
import app.history.CannedResponse;
import app.identity.ActualPreferences;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;

import org.slf4j.Logger;

/**
 * A processor used in cases where the request is configured for offline response only.  
 * 
 */
public class OfflineHandler extends RequestProcessor {
    /**
     * A logger.
     */
    public static final Logger log = MoboLogger.INSTANCE.getLogger(OfflineHandler.class.getName());    

    /**
     * The configured offline response.
     */
    public final CacheResponseConfig offlineResponse;    

    /**
     * Creates a processor for the given offline response.
     */
    public OfflineHandler(OpenCacheRequest request, AppExtender extender, CacheSession session, CacheResponseConfig offlineResponse) {
        super(request, extender, session);
        this.offlineResponse = offlineResponse;
    }

    /**
     * Factory method that creates a processor to handle the offline response. 
     * 
     * @param configDisabled                       whether the default configuration should be ignored.
     * @param storeAccount                         the account
     * @param config                               the configuration
     * @param request                              the open cache request
     * @param session                              the session
     * @param extender                             the extender, passed through.
     * @throws NotFoundException if no offline response is configured for a GET request.
     */
    public static RequestProcessor create(boolean configDisabled,
            Account2 storeAccount, AppConfig config, OpenCacheRequest request, CacheSession session, AppExtender extender) throws NotFoundException {
        // Only GET requests can have an offline response; every other path ends in
        // NotFoundException so the caller can try another processor.
        if (!configDisabled) {
            if (request.getMessage().getRequestLine().getMethod().equals("GET")) {
                // The lookup honours the app's case-sensitivity setting for URLs and may match on
                // request headers.
                CacheResponseConfig offlineResponse = config.getCache()
                    .getGetConfig(config.isUrlIgnoreCase(), request.getUrl(), request.getMessage().getHeaders()).getOfflineResponse();
                if (offlineResponse != null) {
                    return new OfflineHandler(request, extender, session, offlineResponse);
                }
            }
        }
        throw new NotFoundException("No offline response configured for url=" + request.getUrl());
    }

    /**
     * Responds with the configured offline response.
     */
    @Override
    public Response2 process(CacheCounters cacheCounter, Account2 account, ActualPreferences preferences) throws FileNotFoundException, IOException, AccountException {
        log.warn("Offline response configured for URL: " + getRequest().getUrl());

        // Cacheability depends on the account and the session's cache policy, unlike the error
        // paths that build offline responses.
        boolean shouldCache = CacheUtil.isCachingEnabled(account, preferences);
        Response2 response = new Response2(getRequest(), shouldCache);
        try {
            // account is dereferenced for its uid here, so this processor needs a non-null
            // account.
            CacheResponseHelper.handleCachedResponse(account, response, this.offlineResponse.getResponse(getRequest().getUrl(), 
                getRequest().getMessage(), account.getUid()), 
                getRequest().getUrl(), preferences, this.session.getContext().getLevel(), this.session.getCacheHandles());
        } catch (ParseException e) {
            // Only ParseException is caught; I/O errors from building the response propagate to
            // the caller.
            log.error("Error creating offline response: url=" + getRequest().getUrl(), e);
            CacheResponseHelper.handleUncachedResponse(account, getRequest().getMessage(), 
                response, CannedResponse.CANNED_RESPONSE_NOTFOUND, getRequest().getUrl(), this.session, preferences);
        }
        return response;
    }
}
