/*
 * Builds one HttpResponse from upstream bytes, parsing a little more on each onUpstreamFilled call
 * until the response is complete. The finished response goes to the one-shot listener2 callback.
 * On a ParseException or IOException the partial response is dropped and listener2 gets onError
 * instead. listener2 must be set before data arrives, because setResponse and fail call it without
 * a null check. After either outcome, resetState clears listener2 and the parsing flag and cancels
 * any pendingTask.
 */
package app.dns.resolver;

import dns.transport.HttpResponse;
import dns.transport.NoOpTransport;

import app.api.SystemStatsTracker;
import app.capture.CaptureHandler;
import app.net.connection.CacheIndex;
import app.net.connection.ConnectionManager;
import app.net.connection.ProxyConnectionFactory;
import app.net.connection.ProxyController;
import app.net.connection.SslBuffer;
import app.net.tls.ResponseListener;
import app.settings.Scheduler;
import app.vpn.control.VpnBase;
import net.melroro.ConnectionDispatcher;
import net.melroro.SocketManager;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.concurrent.atomic.AtomicBoolean;

public class CallbackResponseHandler extends TcpHandler implements ResponseListener {
    /**
     * The partial response carried between onUpstreamFilled calls; null means no response is in
     * progress.
     */
    public HttpResponse parsedResult;
    /**
     * Set false at construction and by resetState; nothing in this class sets it true.
     */
    public AtomicBoolean parsing;
    public ResponseListener.Callback2 listener2;
    public Scheduler.ScheduledTask pendingTask;

    public CallbackResponseHandler(int i, ProxyController proxyController, NetworkService networkService, ProxyConnectionFactory connectionFactory, SocketManager socketManager, CacheIndex cacheIndex, SystemStatsTracker systemStatsTracker, ConnectionManager connectionJobQueue, ConnectionDispatcher socketManager2, CaptureHandler captureHandler, VpnBase hasAppServer201Status, TcpHandler.Listener listener) {
        super(i, proxyController, networkService, connectionFactory, socketManager, cacheIndex, systemStatsTracker, connectionJobQueue, socketManager2, captureHandler, hasAppServer201Status, listener);
        this.parsing = new AtomicBoolean(false);
    }


    @Override
    public void setResponse(HttpResponse httpResponse) {
        // The callback runs before the reset, while listener2 is still set; the reset then clears
        // it and cancels pendingTask, which ends this request.
        this.listener2.onResponse(httpResponse);
        resetState(true);
    }


    public final void cancelPendingTask() {
        if (this.pendingTask != null) {
            this.pendingTask.cancel();
            this.pendingTask = null;
        }
    }


    /**
     * Passing false leaves pendingTask scheduled for the caller to handle.
     */
    public final void resetState(boolean cancelPendingTask) {
        this.parsing.set(false);
        if (cancelPendingTask) {
            cancelPendingTask();
        }
        this.listener2 = null;
    }



    @Override
    public void onUpstreamFilled(SslBuffer sslBuffer) {
        if (this.parsedResult == null) {
            this.parsedResult = new HttpResponse();
        }
        try {
            InputStream asInputStream = sslBuffer.asInputStream();
            if (asInputStream == null) {
                throw new IOException("No buffers to parse");
            }
            // parseIncremental returns true only once the response is complete. On false,
            // parsedResult is kept so the next buffer continues it. It is nulled before
            // setResponse so the next call starts a fresh response.
            if (this.parsedResult.parseIncremental(asInputStream, this.logger, NoOpTransport.INSTANCE, null)) {
                HttpResponse result = this.parsedResult;
                this.parsedResult = null;
                setResponse(result);
            }
        } catch (ParseException | IOException e) {
            this.logger.warn("Error parsing", e);
            // The half-parsed response is discarded so a later buffer does not append to corrupt
            // state.
            this.parsedResult = null;
            fail(e);
        }
    }

    @Override
    public void fail(Exception exc) {
        this.listener2.onError(exc);
        resetState(true);
    }
}
