package app.cache.engine;

import com.velledex.agent.messaging.model.ConnectionType;

import app.account.Account2;
import dns.transport.HttpRequest2;
import dns.transport.HttpResponse;

/**
 * Callbacks for request, response and cache lifecycle events, all tied to the same long handle.
 */
public interface CacheEventListener {
    void onProgress(long handle, int offset, int length, long total);

    void onComplete(long handle, boolean success);

    void onAccountRequest(Account2 accountResult, boolean inStatus, boolean mobolized, long handle, String scheme, String host, String path, String url, HttpRequest2 httpRequest2, ConnectionType connectionType);

    void onRequest(long handle, String scheme, String host, String path, String url, HttpRequest2 httpRequest2, ConnectionType connectionType);

    void onResponse(long handle, HttpResponse httpResponse);

    void onCachedResponse(long handle, String url, HttpResponse httpResponse);

    /**
     * Receives the same close flags as CacheSession.closeCache, together with the session that
     * closed the handle.
     */
    void onCacheClosed(CacheSession cacheSession, long handle, long bytesIn, boolean requestMobolized, boolean responseCacheable, boolean notFoundError);
}
