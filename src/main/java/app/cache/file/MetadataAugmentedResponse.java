/*
 * Copies a response's status, reason and body into a new response after adding request metadata
 * headers taken from the cache entry. The headers are changed on the given response itself and
 * that same Headers object is attached to the copy.
 */
package app.cache.file;

import static dns.transport.Headers.Name2.MOBO_HASHCODE;
import static dns.transport.Headers.Name2.MOBO_REQUEST_METHOD;
import static dns.transport.Headers.Name2.MOBO_REQUEST_URL;

import app.cache.file.CacheManager.CacheEntry;
import dns.transport.Headers;
import dns.transport.HttpResponse;

import java.text.ParseException;

/**
 * A response, augmented with metadata headers.
 *
 */
public class MetadataAugmentedResponse extends HttpResponse {
    public MetadataAugmentedResponse(String method, HttpResponse hr, CacheEntry cacheEntry) throws ParseException {
        super(hr.getStatusLine().getStatusCode(), hr.getStatusLine().getReason(), null, null);
        Headers headers = addRequestMetadata(method, hr, cacheEntry);
        attachHeaders(headers);
        setBodyBytes(hr.getBody());
    }

    public static Headers addRequestMetadata(String method, HttpResponse hr, CacheEntry cacheEntry) {
        // With no cache entry the headers are returned unchanged.
        if (cacheEntry != null) {
            // URL and method are written only when absent, so values already in the response win.
            if (hr.getHeaders().getFirst(MOBO_REQUEST_URL) == null) {
                hr.getHeaders().set(MOBO_REQUEST_URL, cacheEntry.getHost());
            }
            if (hr.getHeaders().getFirst(MOBO_REQUEST_METHOD) == null) {
                hr.getHeaders().set(MOBO_REQUEST_METHOD, method);
            }
            // The hash code, unlike the two fields above, overwrites any existing value whenever
            // the entry has one.
            final String hashcode = cacheEntry.getHashCode();
            if (hashcode != null) {
                hr.getHeaders().set(MOBO_HASHCODE, hashcode);
            }
        }

        return hr.getHeaders();
    }
}
