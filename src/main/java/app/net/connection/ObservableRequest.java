/*
 * Passes raw proxy responses on to java.util.Observable observers. Each handleResponse call
 * creates the HttpResponse if needed, feeds the bytes to its incremental header parser until the
 * headers are complete, then notifies observers with a ProgressEvent. onStatusCode sends a final
 * event and removes all observers. Header and body progress also go to the optional
 * individualResetHandler.
 */
package app.net.connection;

import com.velledex.utilities.logging.MoboLogger;

import dns.transport.HttpRequest2;
import dns.transport.HttpResponse;
import dns.transport.ParseState;
import dns.transport.ResponseCallback;

import java.io.IOException;
import java.text.ParseException;
import java.util.Observable;

import org.slf4j.Logger;

/**
 * 通过 {@link TransferProgressObserver.ProgressEvent} 向观察者传递请求的结果
 */
public class ObservableRequest extends Observable implements ProxyConnection.ConnectionEventHandler, ResponseCallback {
    public HttpRequest2 request;
    public HttpResponse response;
    public ResponseCallback individualResetHandler;
    public final Logger LOG = MoboLogger.INSTANCE.getLogger(getClass().getSimpleName());
    // 用于暂时保存
    public ParseState bodyBuffer = new ParseState();

    public ObservableRequest(final HttpRequest2 request, ResponseCallback responseCallback) {
        this.request = request;
        this.individualResetHandler = responseCallback;
    }

    @Override
    public void onStatusCode(final int timeoutCode) {
        // setChanged is required because Observable.notifyObservers does nothing unless the
        // changed flag is set.
        this.setChanged();
        this.notifyObservers(new TransferProgressObserver.ProgressEvent(timeoutCode, null, null, null, true));
        // After this, isReadyToHandle returns false until an observer is added again.
        this.deleteObservers();
    }

    @Override
    public void onHeadersParsed(final HttpResponse response) {
        if (null != individualResetHandler) {
            individualResetHandler.onHeadersParsed(response);
        }
    }

    @Override
    public boolean isReadyToHandle() {
        return hasObservers();
    }

    @Override
    public void handleResponse(final int statusCode, final SslBuffer rawResponse) throws IOException, ParseException {
        if (null == response) {
            response = new HttpResponse();
        }

        // 解析 http 响应
        if (request != null) {
            if (!response.isHeadersComplete()) {
                // Parsing stops once the headers are complete, so later chunks only trigger a
                // notification; when request is null nothing is parsed at all.
                response.parseIncrementalLegacy(rawResponse.asInputStream(), bodyBuffer, LOG, null, this);
            }
        }

        // 通知观察者
        notifyResult(statusCode, rawResponse);
    }

    @Override
    public void onBodyProgress(HttpResponse response, int bytesRead) {
        if (null != individualResetHandler) {
            // Forwards bodyBuffer's running count of consumed bytes, not the bytesRead argument.
            individualResetHandler.onBodyProgress(response, bodyBuffer.getBytesConsumed());
        }
    }

    public boolean hasObservers() {
        return countObservers() > 0;
    }

    public void notifyResult(final int statusCode, final SslBuffer rawResponse) {
        setChanged();
        notifyObservers(new TransferProgressObserver.ProgressEvent(statusCode, request, response, rawResponse, false));
    }


}
