package app.cache.engine;

import com.velledex.common.config.AppConfig;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.account.lookup.AccountException;
import app.account.Account2;
import app.account.AccountMatcher;
import app.store.api.StoreException;
import app.identity.ActualPreferences;
import app.cache.storage.CacheKeyBuilder;
import app.cache.file.CacheEntry;
import app.cache.file.CacheUtil;
import app.cache.request.OpenCacheRequest;
import app.cache.stats.CacheCounters;
import dns.transport.HttpRequest2;
import app.settings.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.slf4j.Logger;

/**
 * Debug processor that reports how a request's cache key is built. It reads the target from the
 * request_url query parameter and the request from the body.
 */
public class CacheKeyRequestProcessor extends RequestProcessor {
    public static final Object REQUEST_URL_KEY = "request_url";
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(CacheKeyRequestProcessor.class.getName());

    protected CacheKeyRequestProcessor() {
        super(null, null, null);
    }

    @Override
    public Response2 process(CacheCounters counters, Account2 accountInfo, ActualPreferences cacheConfig) throws FileNotFoundException, IOException, AccountException {
        String bodyResult;
        OpenCacheRequest request = getRequest();
        URL aURL = new URL(request.getUrl());
        // The url must have a query; a null query makes split throw.
        Map<String, String> parsedMap = parseQuery(aURL.getQuery());
        String requesturl = parsedMap.get(REQUEST_URL_KEY);
        if (requesturl != null) {
            requesturl = URLDecoder.decode(requesturl);
        }
        // Without a target url or a body, the request line is echoed back.
        if (requesturl == null || !request.hasBody()) {
            bodyResult = request.getMessage().getRequestLine().toString();
        } else {
            try {
                String requestprop = request.getMessage().getBodyString();
                // The body uses bare newlines, which are turned into CRLF so HttpRequest2 can
                // parse it as an HTTP message.
                String newrequestprop = requestprop.replaceAll("\n", "\r\n");
                HttpRequest2 httpreq = new HttpRequest2(new ByteArrayInputStream(newrequestprop.getBytes(StringUtils.UTF8)));
                String methodval = httpreq.getRequestLine().getMethod();
                JSONObject json = new JSONObject();
                try {
                    Account2 accountresult = this.session.getAccountLookup().getAccountForUrl(requesturl, cacheConfig);
                    AppConfig appConfig = AccountMatcher.resolveAppConfig(accountresult);
                    CacheKeyBuilder entityKey = new CacheKeyBuilder(accountresult, requesturl, httpreq, accountresult.getUsername(), appConfig);
                    CacheEntry entry = CacheEngine.createCacheEntry(this.session.getCacheLookup(), accountresult, entityKey.toString(), requesturl);
                    json.put("lookupkey", entityKey.toString());
                    // cache_hit is true only when a header file already exists for this key.
                    json.put("cache_hit", entry.getHeaderFile().exists());
                    HashMap headerMap = new JSONObject();
                    headerMap.put("original", httpreq.getHeaderString());
                    headerMap.put("filtered", entityKey.getHeaders());
                    json.put("headers", headerMap);
                    // Original and filtered post bodies are reported only for POST requests.
                    if (methodval.equalsIgnoreCase("POST")) {
                        HashMap postMap = new JSONObject();
                        postMap.put("original", httpreq.getBodyString());
                        postMap.put("filtered", entityKey.getPostBody());
                        json.put("postbody", postMap);
                    }
                    HashMap urlMap = new JSONObject();
                    urlMap.put("original", requesturl);
                    urlMap.put("filtered", entityKey.getRequestUrl());
                    json.put("url", urlMap);
                    // The JSON object is wrapped in brackets, so the reply is a one-element array.
                    bodyResult = "[" + json.toJSONString() + "]";
                } catch (StoreException | NotFoundException internalError) {
                    bodyResult = "Error looking up key for " + requesturl + internalError.getMessage();
                    logger.error(bodyResult, internalError);
                }
            } catch (RuntimeException | IOException | ParseException e) {
                bodyResult = "Error creating httprequest " + e.getMessage() + "Request body: ' " + request.getMessage().getBodyString() + " '";
                logger.error("Error creating httprequest {}\nRequest body: ' {} '", e.getMessage(), request.getMessage().getBodyString());
            }
        }
        return CacheUtil.createResponseFromString(getRequest(), bodyResult, cacheConfig, this.session.getContext().getLevel(), this.session.getCacheHandles());
    }
}
