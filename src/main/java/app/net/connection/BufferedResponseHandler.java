/*
 * Parses upstream response bytes incrementally into HTTP responses, and handles several pipelined
 * responses in one buffer when keepAlive is set. handleResponse runs parseIncrementalLegacy on the
 * buffer's input stream, passing the upstream handler and this object. The inherited response and
 * bodyBuffer fields survive between calls, so a response split across buffers resumes where it
 * stopped. After the last complete response they are cleared to null. Because isReadyToHandle here
 * always returns true, the branch that defers to the parent runs only in subclasses that override
 * it.
 */
package app.net.connection;

import dns.transport.HttpRequest2;
import dns.transport.HttpResponse;
import dns.transport.ParseState;
import dns.transport.ResponseCallback;
import dns.transport.ResponseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;

public class BufferedResponseHandler extends ObservableRequest {

  /**
   * When true, the loop keeps parsing while bytes remain, and a parse error in a continued
   * response is recovered instead of thrown.
   */
  public final boolean keepAlive;
  public ResponseHandler upstream;

  public BufferedResponseHandler(HttpRequest2 request,
          ResponseCallback callback,
          ResponseHandler upstream,
          boolean keepAlive) {
    super(request, callback);
    this.upstream = upstream;
    this.keepAlive = keepAlive;
  }

  @Override
  public void handleResponse(int statusCode, SslBuffer bufferUpstream) throws IOException, ParseException {

    if (!this.isReadyToHandle()) {
      if (hasObservers()) {
        super.handleResponse(statusCode, bufferUpstream);
      } else {
        LOG.debug("Skip processing, response is no-store");
      }
      return;
    }

    // True when a response from an earlier call is still in progress; only then can a parse error
    // be recovered.
    boolean isPipeline = false;
    if (response == null) {
      // has not been parsed, start new response
      response = new HttpResponse();
      bodyBuffer = new ParseState();
    } else {
      isPipeline = true;
    }

    if (!response.isBodyComplete()) {
      InputStream inStream = bufferUpstream.asInputStream();
      if (inStream == null) {
        throw new IOException("No buffers to parse");
      }
      boolean moreData = true;
      do {
        String oldData = null;
        boolean parsed;

        try {
          // parsed is true once a whole response has been read from the stream.
          parsed = response.parseIncrementalLegacy(inStream, bodyBuffer, LOG,
                  upstream,
                  this);
        } catch (ParseException e) {
          // If this was a pipeline, reset the parser and continue parsing
          if (!isPipeline || !keepAlive) {
            throw e;
          }
          try {
            oldData = response.toRawHeaders();
          } catch (Exception ignored) {
          }

          LOG.error("Error parsing pipeline, resetting: old data=" + oldData);
          // Starts over with a fresh response and parse state from the current stream position;
          // a further failure is thrown.
          response = new HttpResponse();
          bodyBuffer = new ParseState();
          isPipeline = false;

          // continue always re-enters the loop, because reaching this point needs keepAlive and
          // moreData was already true for this pass.
          continue;
        }

        try {
          // If available() throws, moreData keeps its previous value.
          moreData = inStream.available() > 0;
        } catch (IOException ignored) {
        }

        if (parsed) {
          if (keepAlive && moreData) {
            // more data, more responses
            response = new HttpResponse();
            bodyBuffer = new ParseState();
          } else {
            // finish with successful parse
            response = null;
          }
        }
      } while (keepAlive && moreData);
    } else {
      LOG.debug("Unexpected body completion");
    }
  }

  @Override
  public boolean isReadyToHandle() {
    return true;
  }
}
