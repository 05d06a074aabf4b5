/*
 * Watches progress events for one response and fires its callback once when the response is judged
 * finished. The first time headers are complete, update records the header size and either
 * Content-Length or chunked framing. Each event's buffered byte span is added to a running total,
 * which is compared with the header and body sizes. A recycled event, or bytes arriving with no
 * request, also finishes it.
 */
package app.net.connection;

import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.logging.MoboLogger;
import dns.transport.Headers;
import dns.transport.HttpMessage;
import dns.transport.HttpRequest2;
import dns.transport.HttpResponse;

import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;

public class TransferProgressObserver implements Observer
{
  public static final Logger logger = MoboLogger.INSTANCE.getLogger(TransferProgressObserver.class
      .getSimpleName());

  /**
   * Both lengths stay at -1 until headers are parsed, which keeps isLengthComplete false until
   * then.
   */
  public long contentLength = -1;
  public long headerLength = -1;
  public boolean headersParsed = false;
  public boolean chunked = false;
  public long bytesIn;
  public boolean finished = false;

  public final SimpleCallbackAPI<Integer> onFinished;

  public TransferProgressObserver(SimpleCallbackAPI<Integer> onFinished)
  {
    this.onFinished = onFinished;
  }

  public final boolean isChunkedComplete(ProgressEvent obj)
  {
    // Chunked framing gives no length to compare, so any byte beyond the header counts as done.
    return chunked && bytesIn > headerLength;
  }

  public final boolean isLengthComplete(ProgressEvent obj)
  {
    // For example, 300 header bytes and Content-Length 1000 finish once 1300 bytes have arrived.
    return headerLength > 0 && contentLength >= 0
        && bytesIn >= headerLength + contentLength;
  }

  public final boolean isResponseDone(ProgressEvent obj)
  {
    return obj.getRequest() != null
        && (isLengthComplete(obj) || isChunkedComplete(obj));
  }

  public final boolean isStrayData(ProgressEvent obj)
  {
    return obj.getRequest() == null && bytesIn > 0;
  }

  public final boolean isHeaderReady(HttpRequest2 request, HttpResponse response)
  {
    return request != null && !headersParsed && response != null
        && response.isHeadersComplete();
  }

  public final void notifyFinished(int id)
  {
    // The finished flag stops a second callback when later events also meet an end condition.
    if (!finished)
    {
      finished = true;
      onFinished.callback(id);
    }
  }

  @Override
  public void update(Observable observable, Object object)
  {
    ProgressEvent obj;
    if (object instanceof ProgressEvent)
    {
      obj = (ProgressEvent) object;
    } else
    {
      throw new IllegalArgumentException("Unexpected argument given " + object);
    }
    if (obj.isRecycled())
    {
      logger.debug("id={} recycled", obj.getRequestId());
      notifyFinished(obj.getRequestId());
      return;
    }
    HttpResponse response = obj.getResponse();
    // Headers are read once, on the first event that has a request and a complete header block.
    if (isHeaderReady(obj.getRequest(), response))
    {
      headersParsed = true;
      headerLength = response.getTotalSize();

      String contentLen = response.getHeaders().getFirst(
          Headers.Name2.CONTENT_LENGTH);
      if (contentLen != null)
      {
        // A non-numeric Content-Length throws NumberFormatException out of update.
        contentLength = Long.parseLong(contentLen);
        logger.debug("id={} headerLength={} contentLength={} headers:\n{}", obj.getRequestId(),
            headerLength, contentLength, response.toRawHeaders());
      } else
      {
        // Chunked framing is checked only when Content-Length is absent.
        chunked = HttpMessage.isChunked(response.getHeaders());
        logger.debug("id={} contentLength unknown, chunked={} headers:\n{}",
            obj.getRequestId(), chunked, response.toRawHeaders());
      }
    }
    // The span between the source's data start and data end is what this event adds.
    long remaining = obj.getSource().getDataEnd() - obj.getSource().getDataStart();
    bytesIn += remaining;
    if (isResponseDone(obj) || isStrayData(obj))
    {
      logger.debug("id={} complete, bytesIn={}", obj.getRequestId(), bytesIn);
      notifyFinished(obj.getRequestId());
      return;
    }
    logger.debug("id={} bytesIn={}", obj.getRequestId(), bytesIn);
  }

  /**
   * Immutable bundle describing one progress step, passed as the Observable argument to update.
   */
  public static class ProgressEvent
  {
    public final HttpRequest2 request;
    public final HttpResponse response;
    public final SslBuffer source;
    public final int requestId;
    public final boolean recycled;

    public ProgressEvent(int requestId, HttpRequest2 request, HttpResponse response,
        SslBuffer source, boolean recycled)
    {
      this.requestId = requestId;
      this.request = request;
      this.response = response;
      this.source = source;
      this.recycled = recycled;
    }

    public HttpRequest2 getRequest()
    {
      return request;
    }

    public HttpResponse getResponse()
    {
      return response;
    }

    public SslBuffer getSource()
    {
      return source;
    }

    public int getRequestId()
    {
      return requestId;
    }

    public boolean isRecycled()
    {
      return recycled;
    }
  }
}
