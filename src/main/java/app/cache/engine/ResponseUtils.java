/*
 * Turns a request/response config entry into a Response2 and looks up, from the global
 * configuration, the stubbed-request and canary-stub configs that match a request. Both lookups
 * match on the request URL, header string and body string, and they return null instead of
 * throwing when no config matches. buildResponse hands either the configured response or a canned
 * not-found response to CacheResponseHelper, with a null account in both cases.
 */
package app.cache.engine;

import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.RequestResponseConfig;
import com.velledex.utilities.exceptions.NotFoundException;

import app.account.Account2;
import app.cache.request.OpenCacheRequest;
import dns.transport.HttpResponse;
import app.history.CannedResponse;
import app.identity.ActualPreferences;

import java.text.ParseException;

/**
 * Utilities for creating responses.
 */
public class ResponseUtils {
    /**
     * Builds a response based one the provided RequestResponseConfig.
     */
    public static Response2 buildResponse(
        OpenCacheRequest request, RequestResponseConfig config, CacheSession context, ActualPreferences preferences)
    {
        // The second argument sets the response's offline flag to true.
        Response2 response = new Response2(request, true);
        // Set before either helper runs; this method never clears it itself.
        response.setNotFound(true);
        if (config.getResponse() != null) {
            try {
                // The sync-pending account's uid is passed with the URL and message when the
                // configured response is built.
                Account2 primary = context.getAccountManager().getSyncPendingAccount();
                HttpResponse result = config.getResponse().getResponse(request.getUrl(), request.getMessage(), primary.getUid());
                CacheResponseHelper.handleCachedResponse(null, response, result, 
                    request.getUrl(), preferences, context.getContext().getLevel(), context.getCacheHandles());
            }
            catch (ParseException e) {
                // A ParseException while building the configured response falls back to the same
                // canned not-found response used when no response is configured.
                CacheResponseHelper.handleUncachedResponse(null, request.getMessage(), 
                    response, CannedResponse.CANNED_RESPONSE_NOTFOUND, request.getUrl(), context, preferences);
            }
        } else {
            CacheResponseHelper.handleUncachedResponse(null, request.getMessage(), 
                response, CannedResponse.CANNED_RESPONSE_NOTFOUND, request.getUrl(), context, preferences);
        }
        return response;
    }

    /**
     * Gets the chrome data compression proxy canary stub config ({@code null} if there is no stub config defined).
     */
    public static RequestResponseConfig getCanaryStubConfig(OpenCacheRequest request) {
        try {
            GlobalConfig global = MoboConfigInstance.get().getGlobal();
            return global.getChromeDataCompressionProxyCanaryStubConfig(true, 
                request.getUrl(), request.getMessage().getHeaderString(), request.getMessage().getBodyString());
        } catch (NotFoundException e) {
            // A NotFoundException from the global config means no matching stub, so callers must
            // check for null.
            return null;
        }
    }

    /**
     * Gets the stubbed request config ({@code null} if there is no stub config defined).
     */
    public static RequestResponseConfig getStubConfig(OpenCacheRequest request) {
        try {
            GlobalConfig global = MoboConfigInstance.get().getGlobal();
            return global.getStubbedRequestConfig(true, 
                request.getUrl(), request.getMessage().getHeaderString(), request.getMessage().getBodyString());
        } catch (NotFoundException e) {
            // Same null-for-no-match rule as the canary stub lookup above.
            return null;
        }
    }
}
