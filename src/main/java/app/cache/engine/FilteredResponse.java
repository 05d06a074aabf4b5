package app.cache.engine;

import com.velledex.common.config.AppConfig;
import com.velledex.utilities.exceptions.NotFoundException;

import app.account.Account2;
import app.account.lookup.AccountException;
import app.cache.file.CacheUtil;
import app.cache.file.CacheFactory;
import app.cache.file.ResponseTransform;
import app.cache.request.OpenCacheRequest;
import app.cache.stats.CacheCounters;
import app.cache.storage.CacheKeyBuilder;
import dns.transport.HttpResponse;
import app.extender.AppExtender;
import app.identity.ActualPreferences;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * A processor used in cases where the request is configured for filtered response, and can be satisfied by response in the cache.   
 * 
 */
public class FilteredResponse extends RequestProcessor {

    /**
     * Contains a concrete instance of the response body.
     */
    public final HttpResponse body;

    /**
     * Transforms applied to the body in order.
     */
    public final List<ResponseTransform> filters;

    /**
     * A lazy init of the response body used for filters.
     */
    public static class BodyResolver {
        /**
         * The resolved body.
         */
        public HttpResponse resolvedBody = null;

        /**
         * The account.
         */
        public final Account2 account;

        /**
         * The app configuration.
         */
        public final AppConfig config;

        /**
         * The object request.
         */
        public final OpenCacheRequest request;

        /**
         * Creates a body resolver.
         */
        public BodyResolver(Account2 storeAccount, AppConfig config, OpenCacheRequest request) {
            this.account = storeAccount;
            this.config = config;
            this.request = request;
        }

        /**
         * Lazy gets the response body, pulling the body from the cache if necessary.
         * 
         * @param cache         the cache factory.
         * @return the body.
         * @throws NotFoundException If the body is not found.
         */
        public synchronized HttpResponse resolveBody(CacheFactory cache) throws NotFoundException {
            // The body is built at most once per resolver; the lock keeps concurrent callers from
            // reading the cache twice.
            if (resolvedBody == null) {
                resolvedBody = buildBody(cache);
            }
            return resolvedBody;
        }

        /**
         * Reads the body from the cache entry for the request's cache key.
         */
        public final HttpResponse buildBody(CacheFactory cache) throws NotFoundException {
            // The cache key is built from the account, url, message, username and config; account
            // must not be null.
            String key = new CacheKeyBuilder(account, request.getUrl(), request.getMessage(), account.getUsername(), config).toString();
            return CacheEngine.createCacheEntry(cache, account, key, request.getUrl()).getResponse();
        }
    }

    /**
     * Creates a processor for the given body and filters.
     */
    public FilteredResponse(CacheSession session, OpenCacheRequest request, HttpResponse body, AppExtender extender, List<ResponseTransform> filter) {
        super(request, extender, session);
        this.body = body;
        this.filters = filter;
    }

    /**
     * Factory method that creates a processor to handle the filtered response. 
     * 
     * @param storeAccount                         the account
     * @param config                               the configuration
     * @param request                              the open cache request
     * @param session                              the session
     * @param extender                             the extender, passed through.
     * @throws NotFoundException if the body is not found.
     */
    public static RequestProcessor create(
        Account2 storeAccount, AppConfig config, OpenCacheRequest request, CacheSession session, AppExtender extender) throws NotFoundException, AccountException
    {
        // Validation runs before any cache read, so a rejected request never loads a body.
        CacheRequestChecker.validateRequest(storeAccount, config, request.getRequest(), 
            request.getUrl(), true, false, null, session.getContext().getAccountHostRegistry());

        // Create the filters.
        BodyResolver resolver = new BodyResolver(storeAccount, config, request);
        // The same resolver is given to the transforms, so they share the body resolved below
        // rather than reading the cache again.
        List<ResponseTransform> filters = ResponseTransform.createTransforms(storeAccount, config, request, resolver);

        // Resolving here makes create throw NotFoundException when the cache holds no body, so no
        // processor is built.
        return new FilteredResponse(session, request, resolver.resolveBody(session.getCacheLookup()), extender, filters);
    }

    /**
     * Processes the filtered request and creates a corresponding response object.
     */
    @Override
    public Response2 process(CacheCounters cacheCounter, Account2 ac, ActualPreferences preferences) throws FileNotFoundException, IOException, AccountException {
        boolean shouldCache = CacheUtil.isCachingEnabled(ac, preferences);
        Response2 response = new Response2(getRequest(), shouldCache);
        // notFound is set to true before a cached body is applied.
        response.setNotFound(true);

        HttpResponse transformed = body;
        // Filters run in list order, each on the previous one's output.
        for (ResponseTransform t: this.filters) {
            transformed = t.transform(transformed, getRequest());
        }
        CacheResponseHelper.handleCachedResponse(ac, response, transformed, 
            this.getRequest().getUrl(), preferences, this.session.getContext().getLevel(), this.session.getCacheHandles());            
        return response;
    }

}
