/*
 * Stores an HTTP response into a CacheSession entry while it is read from the network.
 * handleResponse parses the headers first, and that can switch the object to bypass mode for
 * no-store responses. It then feeds body bytes to writeBody, which either counts and stores them
 * directly or de-chunks them through writeChunk and readChunkLength. When the body ends,
 * onBodyProgress adjusts the headers to match the stored plain body, and putInCache commits or
 * cancels the entry. The closed flag is checked by putInCache and onStatusCode, and is set by
 * closeCacheEntry and by a successful cancelCacheWrite.
 */
package app.net.connection;

import app.cache.engine.CacheSession;
import app.net.tls.HttpHelper;
import com.velledex.utilities.ByteBufferHelper;
import com.velledex.utilities.exceptions.NotFoundException;
import dns.transport.Headers;
import dns.transport.HttpRequest2;
import dns.transport.HttpResponse;
import dns.transport.ResponseCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.ParseException;

public class CacheWritingResponse extends ObservableRequest
{
  public CacheSession cacheStore;
  /**
   * Handle of the entry being written; it is passed to every CacheSession call and printed in hex
   * in the logs.
   */
  public long cacheHandle;
  /**
   * Count of body bytes handed to the cache after de-chunking; it is used as Content-Length when
   * none was sent, and as the size reported on close.
   */
  public long bodyLength;

  /**
   * Chunk parser state: -1 means reading a size line, a positive value is the bytes left in the
   * current chunk, 0 means the CRLF after the chunk data is expected, and -2 means a CR ended the
   * previous buffer and its LF is still due.
   */
  public int chunkRemaining;
  /**
   * Holds a partial size line across buffers until its CRLF arrives.
   */
  public ByteArrayOutputStream lineBuffer;
  public boolean closed;
  public boolean bypass;

  public CacheWritingResponse(HttpRequest2 request, ResponseCallback callback,
      CacheSession cache, long handle)
  {
    super(request, callback);
    bodyLength = 0;
    chunkRemaining = -1;
    lineBuffer = new ByteArrayOutputStream();
    cacheStore = cache;
    cacheHandle = handle;
    bypass = false;
    response = new HttpResponse();
  }

  @Override
  public void onStatusCode(int statusCode)
  {
    super.onStatusCode(statusCode);
    if (closed)
    {
      return;
    }
    // A status code ends cache writing: a no-store response releases the handle, and any other
    // response closes the entry with the body length counted so far.
    if (bypass)
    {
      cancelCacheWrite();
    } else
    {
      closeCacheEntry();
    }
  }

  @Override
  public void onHeadersParsed(HttpResponse data)
  {
    super.onHeadersParsed(data);
    // handleResponse re-checks this flag right after parseIncrementalLegacy, which is handed this
    // object, so the flag can change partway through a buffer.
    bypass = cacheStore.isNoStoreResponse(data);
  }

  @Override
  public void handleResponse(int requestId, SslBuffer data) throws IOException,
      ParseException
  {
    if (bypass)
    {
      /*
       * Response is no-store, hand it to the observers and bypass the cache
       */
      if (hasObservers())
      {
        // With no observer attached, no-store bytes are neither parsed nor consumed here.
        super.handleResponse(requestId, data);
      } else
      {
        LOG.debug("Skip processing, response is no-store");
      }
    } else
    {
      if (response.isHeadersComplete())
      {
        // Headers are complete, so the whole readable region is body; consume(0, false, false)
        // then marks it read.
        writeBody(data.toReadBuffer());
        data.consume(0, false, false);
      } else
      {
        InputStream ds = data.asInputStream();
        if (ds == null)
        {
          throw new IOException("Can't parse headers");
        }

        // Parses as many header bytes as the stream holds; whatever is still available afterwards
        // is the start of the body.
        response.parseIncrementalLegacy(ds, bodyBuffer, LOG, null, this);
        if (!bypass)
        {
          if (ds.available() > 0)
          {
            ByteBuffer writeBuf = data.toReadBuffer();
            // The body begins where header parsing left the read position, so the read buffer is
            // moved there before writing.
            ByteBufferHelper.position(writeBuf, data.getReadPosition());
            writeBody(writeBuf);
            // marks all as read
            data.consume(0, false, false);
          }
        }
      }
      notifyResult(requestId, data);
    }
  }

  @Override
  public void onBodyProgress(HttpResponse response, int remaining)
  {
    super.onBodyProgress(response, remaining);
    if (bypass)
    {
      // A no-store response reaching body end releases the handle and closes the entry without
      // committing.
      cancelCacheWrite();
      closeCacheEntry();
    } else
    {
      if (response.hasChunkedEncoding())
      {
        // The stored body is de-chunked, so the chunked framing header must not be stored with it.
        response.getHeaders().clearValue(Headers.Name2.TRANSFER_ENCODING);
        if (LOG.isDebugEnabled())
        {
          LOG.debug("HttpResponse.onBodyRead: 'Removed the Transfer-Encoding header'  cacheHandle: "
              + Long.toHexString(cacheHandle));
        }
      }
      Headers headers = response.getHeaders();
      Headers.Name2 contentLength = Headers.Name2.CONTENT_LENGTH;
      // Chunked responses carry no Content-Length, so the de-chunked count fills it; for example,
      // chunks of 5 and 3 bytes give Content-Length 8.
      if (headers.getFirst(contentLength) == null)
      {
        response.getHeaders().set(contentLength, Long.toString(bodyLength));
        if (LOG.isDebugEnabled())
        {
          LOG.debug("HttpResponse.onRequestComplete: 'Added Content-Length header'  Length: "
              + bodyLength + " cacheHandle: " + Long.toHexString(cacheHandle));
        }
      }
      putInCache();
    }
  }

  @Override
  public boolean isReadyToHandle()
  {
    return true;
  }

  public void putInCache()
  {
    if (closed)
    {
      return;
    }
    // without a known body length or content-length header the entry counts as complete
    boolean lengthMatches = true;
    int storedLength = 0;
    // Only checked once body bytes were consumed; a missing Content-Length throws
    // NotFoundException and leaves the entry counted as complete. For example, 1000 bytes consumed
    // against Content-Length 1200 cancels the write.
    if (bodyBuffer.getBytesConsumed() > 0)
    {
      try
      {
        storedLength = HttpHelper.getContentLength(response.getHeaders());
        lengthMatches = bodyBuffer.getBytesConsumed() == storedLength;
      } catch (NotFoundException ignored)
      {}
    }
    boolean complete = lengthMatches;
    if (complete)
    {
      // Headers are written after the body so that they include the header changes made in
      // onBodyProgress; the entry is then committed and closed.
      cacheStore.writeHeaders(cacheHandle, response.toRawHeaders(), null, null);
      cacheStore.commit(cacheHandle);
      closeCacheEntry();
    } else
    {
      LOG.warn("Avoiding putInCache, content-length=" + (storedLength) + " actual body length="
          + (bodyBuffer.getBytesConsumed()));
      cancelCacheWrite();
      closeCacheEntry();
    }
  }

  public void closeCacheEntry()
  {
    if (LOG.isInfoEnabled())
    {
      LOG.info("Closing cache: " + Long.toHexString(cacheHandle) + " body size: " + bodyLength);
    }
    cacheStore.closeCache(cacheHandle, bodyLength, false, false, false);
    closed = true;
  }

  public final void cancelCacheWrite()
  {
    if (LOG.isInfoEnabled())
    {
      LOG.info("Cancelling cache write of " + cacheHandle);
    }
    try
    {
      // closed is set only if the release succeeds; an unknown handle is logged, and putInCache
      // and onStatusCode can still act later.
      cacheStore.releaseHandle(cacheHandle);
      closed = true;
    } catch (NotFoundException notFound)
    {
      LOG.warn("Unable to find cache handle=" + cacheHandle);
    }
  }

  public void writeBody(ByteBuffer data) throws IOException
  {
    // Plain bodies go straight to the cache; once chunk parsing has moved chunkRemaining off -1,
    // later buffers stay on the chunk path.
    if (chunkRemaining < 0 && !response.hasChunkedEncoding())
    {
      bodyLength += data.remaining();
      cacheStore.writeBody(cacheHandle, data, false);
      final long cl = bodyBuffer.getContentLength();
      // The end of the body is signalled once the counted bytes reach bodyBuffer's expected
      // length; for example, with length 500, buffers of 300 and 200 bytes trigger it on the
      // second buffer.
      if (bodyLength >= cl)
      {
        onBodyProgress(response, bodyBuffer.getBytesConsumed());
      }
      return;
    } else
    {
      // One buffer may hold several size lines, chunk bodies and CRLFs, so writeChunk runs until
      // the buffer is empty.
      while (data.remaining() > 0)
      {
        writeChunk(data);
      }
    }
  }

  public final void writeChunk(ByteBuffer data) throws IOException
  {
    // Trace for a buffer holding 5\r\nhello\r\n0\r\n\r\n: the first call reads size 5 and writes
    // hello, leaving 0; the second reads the CRLF and returns to -1; the third reads size 0 and
    // ends the body.
    if (chunkRemaining == -1)
    {
      /* Reading chunk length */
      chunkRemaining = readChunkLength(data);
      if (chunkRemaining < 0)
      {
        // The size line is incomplete: the state stays -1 and the partial line waits in
        // lineBuffer.
        return;
      }
      if (chunkRemaining == 0)
      {
        /* End of chunked stream */
        ByteBufferHelper.position(data, data.limit());
        // Trailers and the final CRLF after the zero-size line are skipped by jumping to the
        // limit.
        onBodyProgress(response, bodyBuffer.getBytesConsumed());
        return;
      }
    } else if (chunkRemaining == 0 || chunkRemaining == -2)
    {
      /* Reading end-of-chunk CRLF; -2 marks a CR already read from the previous buffer */
      if (chunkRemaining == -2 || data.get() == '\r')
      {
        if (!data.hasRemaining())
        {
          // The buffer ended between CR and LF; -2 tells the next call not to look for another CR.
          chunkRemaining = -2;
          return;
        }
        if (data.get() == '\n')
        {
          chunkRemaining = -1;
          return;
        }
      }
      // Any byte other than the expected CR or LF ends the transfer with an exception.
      throw new IOException("Can't find chunk end");
    }

    // The chunk continues past this buffer, so all of the buffer is stored and the rest is carried
    // over; for example, 10 bytes left with 4 available leaves chunkRemaining at 6.
    if (chunkRemaining > data.remaining())
    {
      int remaining = data.remaining();
      if (cacheStore.writeBody(cacheHandle, data, false) != remaining)
      {
        throw new IOException("Can't write chunk");
      }
      chunkRemaining -= remaining;
      bodyLength += remaining;
    } else
    {
      int limit = data.limit();
      // The limit is cut to the chunk end so only chunk bytes reach the cache, then restored so
      // the following CRLF and chunks stay readable.
      ByteBufferHelper.limit(data, data.position() + chunkRemaining);

      if (cacheStore.writeBody(cacheHandle, data, false) != chunkRemaining)
      {
        throw new IOException("Can't write chunk");
      }
      ByteBufferHelper.limit(data, limit);

      bodyLength += chunkRemaining;

      chunkRemaining = 0;
    }
  }

  public final int readChunkLength(ByteBuffer data) throws IOException
  {
    while (data.hasRemaining())
    {
      byte b = data.get();
      // A line ends at an LF only when the last buffered byte is a CR; this still works when CR
      // and LF fall in different buffers, because lineBuffer persists between calls.
      if (b == '\n' && lineBuffer.size() > 0
          && lineBuffer.toByteArray()[lineBuffer.size() - 1] == '\r')
      {
        String line = lineBuffer.toString("UTF-8");
        lineBuffer.reset();
        try
        {
          // The buffered line still ends with the CR, which is dropped before parsing as base 16;
          // for example, 1a\r gives 26, and anything but hex digits before the CR raises
          // IOException.
          return Integer.parseInt(line.substring(0, line.length() - 1), 16);
        } catch (NumberFormatException e)
        {
          throw new IOException("Can't parse chunk length");
        }
      }

      // The LF itself is never buffered, so a bare LF with no CR before it becomes part of the
      // line.
      lineBuffer.write(b);
    }
    // A size line not finished within this buffer is kept and completed by the next buffer.
    return -1;
  }
}
