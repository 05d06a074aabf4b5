/*
 * Static helpers for cache session code. They keep an account's app config in step with the
 * responses it sees, load app extenders, and build Response2 objects from a file, an HttpResponse
 * or a string. They also decide whether caching, commit-on-close or forwarding applies. Most
 * consult AccountMatcher for the account's AppConfig. Failures are mostly logged and turned into a
 * false, null or unchanged result rather than thrown.
 */
package app.cache.file;

import app.account.Account2;
import app.account.AccountMatcher;
import app.api.AgentSettings;
import app.cache.engine.CacheResponseHelper;
import app.cache.engine.CacheSession;
import app.cache.engine.InternalUrls;
import app.cache.engine.Response2;
import app.cache.request.OpenCacheRequest;
import app.extender.AppExtender;
import app.extender.ExtenderRegistry;
import app.history.CannedResponse;
import app.identity.ActualPreferences;
import app.net.tls.HttpHelper;
import app.settings.WifiSecurityHelper;
import app.store.api.StoreException;
import app.vpn.control.ManualModeController;

import com.velledex.common.config.AppConfig;
import com.velledex.common.config.DataCompressionProxyForwardingConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import dns.transport.Headers;
import dns.transport.HttpResponse;

import java.io.IOException;
import java.text.ParseException;

import org.slf4j.Logger;

public class CacheUtil {

    public static final Logger logger = MoboLogger.INSTANCE.getLogger(CacheUtil.class.getName());

    /**
     * Update the account's appType if it has changed
     */
    public static void updateAccountAppType(CacheSession session, long id, HttpResponse response) {

        try {
            // An unknown id raises NotFoundException, which is caught at the end, so the method
            // then does nothing.
            CacheManager.CacheEntry entry = session.getCacheHandles().getEntry(id);

            // Proceeds only when the entry's host is in the session's host filter or the session
            // does not yet hold the account. The account is then marked in the session.
            if (session.getHostFilter().contains(entry.getHost()) ||
                    !session.hasAccount(entry.getAccount())) {
                session.markAccount(entry.getAccount());

                AppConfig existing = AccountMatcher.resolveAppConfig(entry.getAccount());

                if (AppConfig.AppConfigName.GENERIC
                        .getName().equals(existing.getName())) {
                    //only update if appType is generic
                    AppConfig newType = AccountMatcher.configFor(entry.getAccount(),
                            response);
                    // This is a reference comparison, so any different object from configFor is
                    // applied. The change is then persisted and the entry is stored again under
                    // the same id. On a StoreException the change is only logged, and the applied
                    // config stays on the account object.
                    if (newType != existing) {
                        logger.warn("Updating acct appType: acct=" + entry.getAccount() + " appType=" + newType.getName());
                        AccountMatcher.applyAppConfig(entry.getAccount(), newType);
                        try {
                            //update the acct change
                            session.getAccountManager().updateObject(entry.getAccount());
                            session.getCacheHandles().addEntry(id, entry);
                        } catch (StoreException se) {
                            logger.warn("Error updating account: " + entry.getAccount(), se);
                        }
                    }
                }
            }
        } catch (NotFoundException ex) {
            // no entry for this id
        }
    }

    public static AppExtender getAppExtender(Account2 acct) {
        // Stays null when the account is null, when its config has no extender, or when a
        // reflection exception during loading is logged. Runtime exceptions are logged and
        // rethrown.
        AppExtender ext = null;

        if (acct != null) {
            try {
                AppConfig config = AccountMatcher.resolveAppConfig(acct);

                AppConfig.ExtenderConfig extConfig = config.getExtender();

                if (extConfig != null) {
                    ext = ExtenderRegistry.loadExtender(extConfig.getImportName());
                }
            } catch (IllegalAccessException e) {
                logger.warn("Util.getAppExtender", e);
            } catch (ClassNotFoundException e) {
                logger.warn("Util.getAppExtender", e);
            } catch (InstantiationException e) {
                logger.warn("Util.getAppExtender", e);
            } catch (RuntimeException e) {
                logger.error("Util.getAppExtender", e);
                throw e;
            }
        }
        return ext;
    }

    public static Response2 createResponse(OpenCacheRequest req, String filePath, CacheSession session,
            ActualPreferences preferences)
            throws IOException {

        Response2 resp = new Response2(req, true);
        // Starts flagged not-found before the helper fills it from the file. If the file cannot be
        // found, the canned not-found response is used and the content path is not set.
        resp.setNotFound(true);
        try {
            CacheResponseHelper.handleCachedResponse( null, resp, HttpHelper.createFileResponse(filePath), req.getUrl(),
                    preferences, session.getContext().getLevel(), session.getCacheHandles());

            resp.setContent(filePath);
        } catch (NotFoundException e) {
            CacheResponseHelper.handleUncachedResponse( null, req.getMessage(), resp,
                    CannedResponse.CANNED_RESPONSE_NOTFOUND,
                    req.getUrl(), session, preferences);
        }

        return resp;
    }
    
    public static Response2 createResponseFromResponse(OpenCacheRequest req, HttpResponse response, 
    		ActualPreferences preferences,
            int cacheTtl, CacheManager cacheManager) {

        Response2 resp = new Response2(req, true);
        resp.setNotFound(true);
        CacheResponseHelper.handleCachedResponse(null, resp, response, req.getUrl(),
                preferences, cacheTtl, cacheManager);

        return resp;
    }
    
    public static Response2 createResponseFromString(OpenCacheRequest req, String content, 
    		ActualPreferences preferences,
            int cacheTtl, CacheManager cacheManager) {

        Response2 resp = new Response2(req, true);
        resp.setNotFound(true);
        HttpResponse fm;
        try {
			// Builds a fixed 200 response with a wildcard Access-Control-Allow-Origin header. The
			// literal never changes, so a ParseException here becomes an IllegalStateException.
			fm = new HttpResponse("HTTP/1.1 200 OK\r\nServer: Melvinor\r\nAccess-Control-Allow-Origin: *\r\n");
		} catch (ParseException e) {
			throw new IllegalStateException("Bad header");
		}
        fm.setBodyBytes(content.getBytes(WifiSecurityHelper.UTF8));
        // Under HTTP semantics, private with max-age=0 forbids shared caching and makes the copy
        // stale at once.
        fm.getHeaders().add(Headers.Name2.CACHE_CONTROL, "private,max-age=0");
        CacheResponseHelper.handleCachedResponse(null, resp, fm, req.getUrl(),
                preferences, cacheTtl, cacheManager);

        return resp;
    }
    
    public static boolean isCachingEnabled(Account2 acct, ActualPreferences prefs) {
        // False for a null account or null preferences, and also when the account is not enabled
        // or the preferences are disabled.
        return acct != null && acct.getEnabled() &&
                (prefs != null && !prefs.isDisabled());
    }

    /**
     * @return true if the cache entry should always be committed on close
     */
    public static boolean isAlwaysCommitOnClose(Account2 acct, OpenCacheRequest req) {
        AppConfig app = AccountMatcher.resolveAppConfig(acct);
        // Only the exact string GET selects the GET config. Any other method selects the POST
        // config, which also matches on the request body. If no URL-level config matches, the
        // app-level setting applies, and if that is missing too the result stays false.
        boolean get = req.getMessage().getRequestLine().getMethod().equals("GET");
        boolean commit = false;

        try {
            if (get) {
                commit = app.getCache().getGetConfig(app.isUrlIgnoreCase(),
                        req.getUrl(), req.getHeaders()).isAlwaysCommitOnClose();

            } else {
                commit = app.getCache().getPostConfig(app.isUrlIgnoreCase(),
                        req.getUrl(), req.getHeaders(),
                        req.getMessage().getBodyString()).isAlwaysCommitOnClose();
            }
        } catch (NotFoundException e) {
            //default app level
            try{
                commit = app.getCache().isAlwaysCommitOnClose();
            }catch(NotFoundException e2){
                //use default
            }
        }

        return commit;
    }

    public static boolean isInternalMoboUrl(String host) {
        // True only when internal URLs are enabled globally and InternalUrls recognises the host.
        return MoboConfigInstance.get().getGlobal().isEnableInternalMoboUrls() &&
                InternalUrls.isInternal(host);
    }

    public static boolean hasMoboRequestHeaders(CacheManager.CacheEntry entry) {
        // Requires a stored response that carries both request-URL and request-method headers. A
        // null response gives false.
        return entry.getResponse() != null &&
                entry.getResponse().getHeaders().getFirst(Headers.Name2.MOBO_REQUEST_URL) != null &&
                entry.getResponse().getHeaders().getFirst(Headers.Name2.MOBO_REQUEST_METHOD) != null;
    }

    public static boolean shouldForward(DataCompressionProxyForwardingConfig dataForwardingConfig,
            AgentSettings agentSettings, ManualModeController manualController, String ssid,
            String networkType, boolean bypassForwardingHeaderExists) {
        // All of these must hold: forwarding enabled, SSL in use, auto-secure through agent
        // settings or the current SSID, and no bypass header.
        return dataForwardingConfig.isEnableForwarding() && dataForwardingConfig.isUseSSL() &&
                (agentSettings.shouldAutoSecure(ssid, networkType) || manualController.isManuallySecuredSsid(ssid)) &&
                !bypassForwardingHeaderExists;
    }

    /**
     * Determines if the cache can be accessed based
     * on preferences
     */
    public static boolean isCacheAllowedByPrefs(CacheSession manager, HttpResponse resp) {
        // Starts false, so global disabling, a no-cache directive, or any Throwable all deny
        // access.
        boolean isAllowed = false;

        try {
            // The global switch is checked first. CacheControlParser is built only when the
            // preferences permit caching.
            if (!manager.getPreferencesCache().get().isGloballyDisabled()) {
                CacheControlParser parser = new CacheControlParser(resp);
                isAllowed = !parser.isNoCache();
            }
        }
        catch (Throwable e) {
            logger.warn("Error retrieving preferences: " + e.getMessage(),e);
        }

        return isAllowed;
    }

    public static boolean isZero(long val) {
        return val == 0;
    }
}
