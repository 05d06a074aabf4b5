/*
 * Replays a cached response from a CacheSession entry into an outgoing SslBuffer, headers first
 * and then body, in reads of up to 8192 bytes. countBytes refills the buffer only after it has
 * been fully drained, and advances the header, body and total counters. It reports each call's
 * byte count, and completion once both stages have finished, through the optional callbacks. The
 * connection-stats methods report the cached totals and the request size, and a status code closes
 * the cache entry with the total served.
 */
package app.net.connection;

import app.cache.engine.BufferPosition;
import app.cache.engine.CacheSession;
import app.cache.engine.Response2;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.logging.MoboLogger;
import dns.transport.HttpRequest2;

import org.slf4j.Logger;

public class CachedResponseReader implements ProxyConnection.ConnectionStatsListener
{
  public static final Logger logger = MoboLogger.INSTANCE.getLogger(CachedResponseReader.class.getSimpleName());

  /**
   * The stages run in order: header reads continue until one comes back short, then body reads
   * continue until one returns nothing.
   */
  public boolean headersPending = true;
  public boolean bodyPending = true;

  public String cacheHandle;
  public Response2 cacheEntry;
  public long headerBytes;
  /**
   * Body offset for the next readBody call, so each read continues where the last one stopped.
   */
  public long bodyBytes;
  public long totalBytes;

  public CacheSession cacheStore;
  public HttpRequest2 request;

  public final SimpleCallbackAPI<Void> onComplete;
  public final SimpleCallbackAPI<Long> onBytesServed;

  public CachedResponseReader(CacheSession cacheStore, HttpRequest2 request, Response2 cacheEntry,
      SimpleCallbackAPI<Void> onComplete, SimpleCallbackAPI<Long> onBytesServed)
  {
    this.cacheStore = cacheStore;
    this.request = request;
    this.cacheEntry = cacheEntry;
    cacheHandle = Long.toHexString(cacheEntry.getHandle());
    this.onComplete = onComplete;
    this.onBytesServed = onBytesServed;
  }

  @Override
  public void onStatusCode(int statusCode)
  {
    closeCache();
  }

  @Override
  public long countBytes(SslBuffer buffer)
  {
    long cachedBytesSent = 0;
    // Guarantees room for a full 8192-byte read; refilling only happens when nothing remains to
    // send, so unsent bytes are not overwritten.
    buffer.ensureCapacity(8192);
    if (buffer.remaining() == 0)
    {
      buffer.clearData();
      if (headersPending)
      {
        BufferPosition pos = cacheStore.readHeader(cacheEntry.getHandle(), "All_raw_CRLF",
            buffer.getWriteBuffer(), 0);
        buffer.syncDataEnd();
        cachedBytesSent += pos.getPosition();
        headerBytes += pos.getPosition();
        totalBytes += pos.getPosition();
        if (logger.isDebugEnabled())
        {
          logger.debug("Served headers " + headerBytes + " cacheHandle: " + cacheHandle);
        }
        // A read that fills all 8192 bytes may have more headers behind it, so the header stage
        // ends only on a shorter read, such as 600 bytes.
        if (pos.getPosition() < 8192L)
        {
          if (logger.isDebugEnabled())
          {
            logger.debug("Served headers *complete* cacheHandle: " + cacheHandle);
          }
          headersPending = false;
        }
      } else if (bodyPending)
      {
        BufferPosition pos = cacheStore.readBody(cacheEntry.getHandle(), (int) bodyBytes,
            buffer.getWriteBuffer());
        buffer.syncDataEnd();
        cachedBytesSent += pos.getPosition();
        bodyBytes += pos.getPosition();
        totalBytes += pos.getPosition();
        cacheHandle = Long.toHexString(cacheEntry.getHandle());
        if (logger.isDebugEnabled())
        {
          logger.debug("Served body " + bodyBytes + " cacheHandle: " + cacheHandle);
        }
        // An empty read is the only thing that ends the body stage; the size comparison below only
        // logs.
        if (pos.getPosition() == 0)
        {
          logger.debug("No more cached bytes left cacheHandle: " + cacheHandle);
          bodyPending = false;
        }
        if (bodyBytes >= cacheEntry.getExpiry())
        {
          if (logger.isDebugEnabled())
          {
            logger.debug("Served body *complete* cacheHandle: " + cacheHandle);
          }
          if (logger.isDebugEnabled())
          {
            logger.debug("Cached object size: " + cacheEntry.getExpiry() + " cacheHandle: "
                + cacheHandle);
          }
        }
      }

      buffer.syncFromBuffer();
    }

    // onComplete fires on every call made after both stages finish, not only the first.
    if (isDone())
    {
      if (onComplete != null)
      {
        onComplete.callback(null);
      }
    }

    if (onBytesServed != null)
    {
      // Also called when nothing was read in this call, with a count of 0.
      onBytesServed.callback(cachedBytesSent);
    }
    return cachedBytesSent;
  }

  public boolean isDone()
  {
    return !headersPending && !bodyPending;
  }

  @Override
  public long getBytesSent()
  {
    return totalBytes;
  }

  @Override
  public long getBytesReceived()
  {
    // Counts the request header string length plus any body as the bytes received.
    long received = request.getHeaderString().length();
    if (request.getBody() != null)
    {
      received += request.getBody().length;
    }
    return received;
  }

  @Override
  public boolean isComplete()
  {
    // Always reports complete, whatever has been served.
    return true;
  }

  @Override
  public boolean isCached()
  {
    return true;
  }

  public void closeCache()
  {
    if (logger.isInfoEnabled())
    {
      logger.info("Closing cache: " + Long.toHexString(cacheEntry.getHandle()));
    }
    // Closes with the sum of header and body bytes served.
    cacheStore.closeCache(cacheEntry.getHandle(), totalBytes, false,
        false, true);
  }
}
