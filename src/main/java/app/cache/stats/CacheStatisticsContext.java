package app.cache.stats;

import com.velledex.utilities.exceptions.NotFoundException;

import app.net.tls.HttpHelper;
import app.traffic.stats.StatTiming;
import dns.transport.HttpRequest2;
import dns.transport.HttpResponse;

/**
 * An instance of this class is associated with every connection that goes throough the caching
 * engine
 */
public class CacheStatisticsContext {
    public HttpRequest2 requestHeaders;
    public Long endStatisticTimestamp;
    public boolean cacheable;

    /**
     * The handle argument is not stored; the registry key identifies the context. New contexts
     * start cacheable.
     */
    public CacheStatisticsContext(long handle) {
        this.requestHeaders = null;
        this.endStatisticTimestamp = null;
        this.cacheable = true;
    }

    public void recordEndTimestamp() {
        this.endStatisticTimestamp = StatTiming.currentTime();
    }

    /**
     * Absent values are reported by exception, not null, so callers must catch NotFoundException.
     */
    public Long getEndStatisticTimestamp() throws NotFoundException {
        if (this.endStatisticTimestamp == null) {
            throw new NotFoundException("No endStatisticTimestamp set");
        }
        return this.endStatisticTimestamp;
    }

    public HttpRequest2 getRequestHeaders() throws NotFoundException {
        if (this.requestHeaders == null) {
            throw new NotFoundException("No requestHeaders set");
        }
        return this.requestHeaders;
    }

    public boolean isCacheable() {
        return this.cacheable;
    }

    /**
     * Same test as isMinFresh; both delegate to isHeadOrFreshnessOk.
     */
    public boolean isForceCache(HttpResponse response) {
        return isHeadOrFreshnessOk(response);
    }

    /**
     * True when the response declares a zero content length, or else when the request method is
     * HEAD; a missing length or missing request headers counts as not fresh.
     */
    public boolean isHeadOrFreshnessOk(HttpResponse response) {
        boolean freshenessOk = false;
        try {
            int contentLength = HttpHelper.getResponseContentLength(response);
            if (contentLength == 0)
                freshenessOk = true;
        } catch (NotFoundException ignored) {
        }
        if (!freshenessOk) {
            try {
                freshenessOk = getRequestHeaders().getRequestLine().getMethod().equals("HEAD");
            } catch (NotFoundException ignored) {
            }
        }
        return freshenessOk;
    }

    public boolean isMinFresh(HttpResponse response) {
        return isHeadOrFreshnessOk(response);
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public void setRequestHeaders(HttpRequest2 requestHeaders) {
        this.requestHeaders = requestHeaders;
    }
}
