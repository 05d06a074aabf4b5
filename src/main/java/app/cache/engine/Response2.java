package app.cache.engine;

import app.cache.request.OpenCacheRequest;
import dns.transport.Headers;
import dns.transport.HttpResponse;

/**
 * Represents a cached response.
 */
public class Response2
{
    public boolean notFound;

    /**
     * Whether the response is cacheable.
     */
    public boolean cacheable;

    /**
     * Whether the response is fresh.
     */
    public boolean fresh;

    /**
     * The handle of the originating request.
     */
    public long handle;

    /**
     * The time the response expires.
     */
    public long expiry;

    /**
     * The source of the response.
     */
    public ValidatorHeaders source;

    /**
     * The complete text from the response.
     */
    public String content;

    public boolean offline;

    public boolean optimized;

    public boolean skipCache;

    /**
     * Creates a new instance of the response.
     * 
     * @param request     the request that originated the response.
     * @param offline     whether the response is offline.
     */
    public Response2(OpenCacheRequest request, boolean offline) {
        this.notFound = false;
        this.cacheable = false;
        this.fresh = false;
        this.handle = 0L;
        this.expiry = 0L;
        this.source = null;
        this.content = null;
        this.offline = false;
        this.optimized = false;
        this.skipCache = false;
        this.handle = request.getHandle();
        // The offline argument overrides the false default set above.
        this.offline = offline;
    }

    public Response2() {
        this.notFound = false;
        this.cacheable = false;
        this.fresh = false;
        this.handle = 0L;
        this.expiry = 0L;
        this.source = null;
        this.content = null;
        this.offline = false;
        this.optimized = false;
        this.skipCache = false;
    }

    public long getHandle() {
        return this.handle;
    }

    /**
     * Whether the response is cacheable.
     */
    public boolean isCacheable() {
        return this.cacheable;
    }

    /**
     * The raw response text.
     */
    public String getContent() {
        return this.content;
    }

    /**
     * Whether the response is 'fresh'.
     */
    public boolean isFresh() {
        return this.fresh;
    }

    /**
     * The source of the response.
     */
    public ValidatorHeaders getSource() {
        return this.source;
    }

    /**
     * The time is which the response expires in milliseconds.
     */
    public long getExpiry() {
        return this.expiry;
    }

    public boolean isOffline() {
        return this.offline;
    }

    public boolean isNotFound() {
        return notFound;
    }

    /**
     * Sets the handle of the originating request.
     */
    public void setHandle(long handle) {
        this.handle = handle;
    }

    /**
     * Whether cacheable.
     */
    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    /**
     * Sets the response body.
     * 
     * @param content             the reponse body.
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Whether the request was fresh.
     */
    public void setFresh(boolean fresh) {
        this.fresh = fresh;
    }

    /**
     * Sets the source of the response.
     */
    public void setSource(ValidatorHeaders source) {
        this.source = source;
    }

    /**
     * Sets the expiry of the response.
     */
    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    /**
     * A null response leaves this object unchanged.
     */
    public void applyHeaders(HttpResponse rr) {
        if (rr == null)
            return;

        // The reader only reads headers; nothing it reads is stored on this response.
        new HeaderReader(rr);
    }

    public void setOptimized(boolean optimized) {
        this.optimized = optimized;
    }

    /**
     * Compressed, secured, verified, expired, status code and skipCache setters store nothing.
     */
    public void setCompressed(boolean bval) {
    }

    public void setSecured(boolean bval) {
    }

    public void setNotFound(boolean notFound) {
        this.notFound = notFound;
    }

    public void setVerified(boolean verified) {
    }

    public void setExpired(boolean isExpired) {
    }

    public void setStatusCode(Integer sc) {
    }

    public void setSkipCache(boolean b) {
    }

    /**
     * Reads the status line and the common headers of a response.
     */
    public static class HeaderReader
    {
        /**
         * A non-numeric Content-Length throws NumberFormatException from this constructor.
         */
        public HeaderReader(HttpResponse response) {
            Integer.toString(response.getStatusLine().getStatusCode());
            String headers = response.toRawHeaders();
            Headers rh = response.getHeaders();

            if (rh.getFirst(Headers.Name2.CONTENT_LENGTH) != null) {
                Integer contentLength = Integer.valueOf(rh.getFirst(Headers.Name2.CONTENT_LENGTH));
            }
            String contentEncoding = rh.getFirst(Headers.Name2.CONTENT_ENCODING);
            String contentDisposition = rh.getFirst(Headers.Name2.CONTENT_DISPOSITION);
            String acceptRangeBytes = rh.getFirst(Headers.Name2.ACCEPT_RANGES);
            String contentType = rh.getFirst(Headers.Name2.CONTENT_TYPE);
            String lastModified = rh.getFirst(Headers.Name2.LAST_MODIFIED);
            String xContentTypeOptions = rh.getFirst(Headers.Name2.X_CONTENT_TYPE_OPTIONS);
        }

    }
}
