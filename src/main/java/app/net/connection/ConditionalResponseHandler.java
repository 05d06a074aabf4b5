/*
 * Revalidates a cached entry. The constructor adds If-None-Match and If-Modified-Since headers
 * taken from the entry's stored source. When the server answers 304, onHeadersParsed creates a
 * CachedResponseReader and sets notModified. handleResponse then lets the parent process the
 * buffer, clears it, and passes it to the reader's countBytes. Byte counts, completion and the
 * cached flag all come from that reader, and they read as zero or false until a 304 arrives.
 */
package app.net.connection;

import dns.transport.Headers;
import dns.transport.HttpRequest2;
import dns.transport.HttpResponse;
import dns.transport.ResponseCallback;
import app.cache.engine.CacheSession;
import app.cache.engine.Response2;

import com.velledex.utilities.SimpleCallbackAPI;

import java.io.IOException;
import java.text.ParseException;

public class ConditionalResponseHandler extends CacheWritingResponse implements
        ProxyConnection.ConnectionStatsListener {

  /**
   * Handed to the CachedResponseReader built on a 304, together with onTimestamp.
   */
  public final SimpleCallbackAPI<Void> onSuccess;
  public final SimpleCallbackAPI<Long> onTimestamp;
  /**
   * Called right after the reader is created for a 304; it may be null.
   */
  public final SimpleCallbackAPI<Void> onComplete;

  public Response2 cacheEntry;

  public CachedResponseReader cachedResponse;
  /**
   * Set on a 304 and cleared in the next handleResponse, so the buffer is cleared and counted once
   * per 304.
   */
  public boolean notModified;

  public ConditionalResponseHandler(HttpRequest2 request, ResponseCallback handler,
          CacheSession store,
          Response2 cacheEntry, final SimpleCallbackAPI<Void> onSuccess,
          SimpleCallbackAPI<Long> onTimestamp, SimpleCallbackAPI<Void> onComplete) {
    // cacheEntry must not be null, because its handle is read before anything else.
    super(request, handler, store, cacheEntry.getHandle());

    this.cacheEntry = cacheEntry;
    // Without a stored source no validators are added, and the request is sent unconditionally.
    if (cacheEntry.getSource() != null) {
      // add validation tokens to request
      if (cacheEntry.getSource().getEtag() != null) {
        request.getHeaders()
                .addHeader(Headers.Name2.IF_NONE_MATCH.toString(), cacheEntry.getSource().getEtag());
        if (LOG.isDebugEnabled()) {
          LOG.debug("Added IF_NONE_MATCH validator: " + request.getRequestLine().getUrl());
        }
      }
      if (cacheEntry.getSource().getLastModified() != null) {
        request.getHeaders()
                .addHeader(Headers.Name2.IF_MODIFIED_SINCE.toString(),
                        cacheEntry.getSource().getLastModified());
        if (LOG.isDebugEnabled()) {
          LOG.debug("Added IF_MODIFIED_SINCE validator: " + request.getRequestLine().getUrl());
        }
      }
    }
    this.onSuccess = onSuccess;
    this.onTimestamp = onTimestamp;
    this.onComplete = onComplete;
  }

  /**
   * Parse response headers and look for 304. If the response was not modified, create a
   * CachedResponseReader to serve the cached entry.
   *
   * @param response http response header
   */
  @Override
  public void onHeadersParsed(HttpResponse response) {

    super.onHeadersParsed(response);

    // Any status other than 304 leaves cachedResponse null, so the counters below stay at zero and
    // the parent handles the response alone.
    if (response.getStatusLine().getStatusCode() == 304) {
      cachedResponse = new CachedResponseReader(cacheStore, request, cacheEntry, onSuccess,
              onTimestamp);
      notModified = true;
      if (onComplete != null) {
        onComplete.callback(null);
      }
    }
  }

  @Override
  public long countBytes(SslBuffer buffer) {
    // track cache entry stats
    if (cachedResponse == null) {
      // no cache entry specific bytes yet
      return 0;
    } else {
      return cachedResponse.countBytes(buffer);
    }
  }

  @Override
  public void handleResponse(int statusCode, SslBuffer bufferUpstream)
          throws IOException, ParseException {
    // notModified is read only after the parent has processed this buffer.
    super.handleResponse(statusCode, bufferUpstream);
    if (notModified) {
      notModified = false;
      // parsing complete, clean up response buffer
      // so we can reuse it to respond with cached data
      bufferUpstream.clearData();
      cachedResponse.countBytes(bufferUpstream);
    }
  }

  @Override
  public long getBytesSent() {
    return (cachedResponse == null) ? 0 : cachedResponse.getBytesSent();
  }

  @Override
  public long getBytesReceived() {
    return (cachedResponse == null) ? 0 : cachedResponse.getBytesReceived();
  }

  @Override
  public boolean isComplete() {
    // False before a 304, and afterwards as long as the reader is not complete.
    return cachedResponse != null && cachedResponse.isComplete();
  }

  @Override
  public boolean isCached() {
    // served from the cache only once the server has answered 304
    return cachedResponse != null;
  }
}
