package app.cache.file;

import dns.transport.HttpResponse;

import java.text.ParseException;

/**
 * The response headers a cache entry's header file is written from: the request method, the
 * response and the entry it belongs to.
 */
public class ResponseHeaderSource {
    public final String method;
    public final HttpResponse response;
    public final CacheManager.CacheEntry entry;

    public ResponseHeaderSource(String method, HttpResponse response, CacheManager.CacheEntry entry) {
        this.method = method;
        this.response = response;
        this.entry = entry;
    }

    /**
     * A copy of the response's status line and headers, so the header file can get extra headers
     * without touching the response the client is served.
     */
    public HttpResponse copyHeaders() throws ParseException {
        String raw = response.toRawHeaders();
        if (raw.isEmpty()) {
            throw new ParseException("Response without status line or headers", 0);
        }
        HttpResponse copy = new HttpResponse();
        copy.parseRawResponse(raw);
        return copy;
    }
}
