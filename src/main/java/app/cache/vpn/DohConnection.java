/*
 * Sends DNS queries as HTTPS POST requests through OkHttp, as a subclass of the resolver's
 * DohConnection. start builds one OkHttpClient whose sockets are bound to the connection type and
 * protected before connecting, together with a shared response callback and a request builder
 * seeded with the configured headers. initialize discards the client and runs start again.
 * handleResponse(byte[]) takes raw query bytes, may transform them and add an auth header, sets
 * Content-Length and enqueues the POST. Replies reach the superclass's handleResponse(code, header
 * lookup, body), and failures reach setError. start must run before the first query.
 */
package app.cache.vpn;

import static dns.transport.Headers.Name2.CONTENT_LENGTH;
import static okhttp3.Protocol.HTTP_1_1;
import static okhttp3.Protocol.HTTP_2;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.DnsProtocolConfig;
import com.velledex.utilities.exceptions.NotFoundException;

import net.melroro.SocketManager;
import app.dns.resolver.DnsHandlerListener;
import app.dns.resolver.NetworkService;
import app.net.connection.ConnectionManager;
import app.net.connection.ProxyController;
import net.jalreria.socket.SocketConnection;
import app.capture.CaptureHandler;
import app.settings.Asserts;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.cache.file.ConnectionInfoManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLHandshakeException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Handshake;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DohConnection extends app.dns.resolver.DohConnection {
    public final ConnectionManager requestHelper;
    public final SocketManager socketProtector;
    public MediaType mediaType;
    public OkHttpClient httpClient;
    public Callback responseCallback;
    public Request.Builder requestBuilder;

    public DohConnection(
            InetSocketAddress remote, InetSocketAddress local,
            ConnectionType connectionType,
            DnsHandlerListener parent,
            NetworkService monitor,
            ConnectionManager connectionManager,
            ConnectionInfoManager connectionInfoManager, DnsProtocolConfig dnsConfig,
            CaptureHandler session, SettingsStore2 moboSharedPrefs,
            ProxyController controller,
            SocketManager socketProtector) {

        super(remote, local, connectionType, parent, monitor,
                connectionInfoManager, dnsConfig,
                session, moboSharedPrefs, controller);
        // Parse the content type once and check that it round-trips
        mediaType = MediaType.get(dnsConfig.getContentType());
        Asserts.assertCondition(mediaType.toString().equals(dnsConfig.getContentType()));
        // Used only by the socket factory in start, to bind each new socket.
        requestHelper = connectionManager;
        this.socketProtector = socketProtector;
    }

    /**
     * Drops the current client and starts a new one.
     */
    @Override
    public synchronized void initialize() {
        // Clears the test-reconnect flag first, so that handleResponse, which drops queries while
        // the flag is set, sends again once the new client exists.
        if (testReconnect) {
            logger.warn("reconnect: clear testReconnect");
            testReconnect = false;
        }
        // The old client is kept only for the log line below; nothing here shuts it down.
        OkHttpClient savedClient = httpClient;
        // start builds only when httpClient is null, so nulling it forces a fresh client, callback
        // and request builder. Both methods hold the same lock, so handleResponse never sees the
        // null in between.
        httpClient = null;
        start();
        logger.warn("Reconnect: old client: {} new client: {}", savedClient, httpClient);
    }

    /**
     * While true, handleResponse drops each query and records that in pendingSend; initialize
     * clears it. It is volatile because handleResponse reads it without the lock.
     */
    public volatile boolean testReconnect = false;
    /**
     * Set to true when a query is dropped during a test reconnect, and set to false by
     * addAuthHeader when the auth header value is not yet available.
     */
    public volatile boolean pendingSend = false;

    @Override
    public void recordDatagram(InetSocketAddress dnsServerAddress, InetSocketAddress destinationAddress, ByteBuffer receiveBuffer) {
        // nothing
    }

    /**
     * Despite its name, this sends a query: it wraps the bytes in a POST and enqueues it on the
     * current client. The reply arrives later through responseCallback.
     */
    @Override
    public void handleResponse(byte[] bytes) {
        // Checked before taking the lock. A query arriving during a test reconnect is dropped, not
        // queued.
        if (testReconnect) {
            logger.warn("sendToServer: skip for testreconnect");
            pendingSend = true;
            return;
        }
        OkHttpClient client;
        Request request = null;
        Callback callback = null;
        // The client is read and the request is built under the lock, because the shared
        // requestBuilder is changed per query. Only enqueuing happens outside it.
        synchronized (this) {
            client = httpClient;
            if (client != null) {
                // Auth may replace the payload and put a header on the shared builder, so it runs
                // before Content-Length is computed from the final bytes.
                bytes = addAuthHeader(bytes);
                // The builder is reused across queries and addHeader appends, so the old value is
                // removed first. For example, a 33-byte payload ends with a single Content-Length
                // of 33.
                requestBuilder.removeHeader(CONTENT_LENGTH.getLowerName());
                requestBuilder.addHeader(CONTENT_LENGTH.getLowerName(), Integer.toString(bytes.length));

                RequestBody requestBody = RequestBody.create(bytes, mediaType);
                // OkHttp Request objects are immutable, so this request can be enqueued after the
                // lock is released even though the next query changes the builder.
                request = requestBuilder.post(requestBody).build();
                callback = responseCallback;
            }
        }
        // Enqueue is asynchronous. The callback captured under the lock is used even if initialize
        // replaces the field afterwards.
        if (client != null) {
            client.newCall(request).enqueue(callback);
        } else {
            // A null client means start has not built one, so the query is not sent and the
            // assertion reports it.
            Asserts.assertWithMessage(false, "Must call start first");
        }

    }

    /**
     * Called under the lock from handleResponse. When the superclass says auth is required, the
     * provider transforms the payload, and its header, if any, replaces any earlier value on the
     * shared builder. If a header name exists but its value is still null, the query goes out
     * without that header and pendingSend is cleared.
     */
    public final byte[] addAuthHeader(byte[] bytes) {
        if (requiresAuth()) {
            bytes = authProvider.transformPayload(bytes, 0, true, null);
            String name = authProvider.getAuthHeaderName();
            if (name != null) {
                String value = authProvider.getAuthHeaderValue();
                if (value != null) {
                    requestBuilder.removeHeader(name);
                    requestBuilder.addHeader(name, value);
                } else {
                    logger.warn("Expected auth header, waiting for authentication completion");
                    pendingSend = false;
                }
            }
        }
        return bytes;
    }

    /**
     * Adds every entry from getHeaderEntries once. start calls this right after creating the
     * builder, so these headers stay on every query, while per-query headers are swapped by
     * remove-then-add.
     */
    public final void addConfiguredHeaders() {
        // must be called with lock held
        Asserts.assertCondition(requestBuilder != null);
        Iterable<Map.Entry<String, String>> headers = getHeaderEntries();
        for (Map.Entry<String, String> header : headers) {
            requestBuilder.addHeader(header.getKey(), header.getValue());
        }
    }

    @Override
    public synchronized boolean start() {
        // Builds everything only when no client exists, so repeated calls keep the current client.
        // The method returns true in both cases.
        if (httpClient == null) {
            // Both protocols are offered. OkHttp requires HTTP/1.1 in the list when HTTP/2 is used
            // over TLS.
            ArrayList<Protocol> protocols = new ArrayList<>();
            protocols.add(HTTP_2);
            protocols.add(HTTP_1_1);
            OkHttpClient.Builder builder = new OkHttpClient().newBuilder()
                    .pingInterval(5L, TimeUnit.SECONDS)
                    .protocols(protocols)
                    .socketFactory(new SocketFactory() {
                        @Override
                        public Socket createSocket() {
                            // Each socket OkHttp asks for is created unconnected here, then bound
                            // to the connection type and protected before OkHttp connects it.
                            Socket sock = new Socket();

                            // update interface binding
                            SocketConnection socketConnection = new SocketConnection(sock);
                            // Binding uses the connectionType and server port current when the
                            // socket is created.
                            requestHelper.bindSocketWithMethod(socketConnection, connectionType, remoteAddress.getPort());

                            // protect the socket immediately, don't wait for connect
                            Asserts.assertCondition(socketProtector.protectSocket(sock, remoteAddress));
                            return sock;
                        }

                        // These address-taking overloads return null; only the no-argument factory
                        // above produces sockets.
                        @Override
                        public Socket createSocket(String host, int port) {
                            return null;
                        }

                        @Override
                        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) {
                            return null;
                        }

                        @Override
                        public Socket createSocket(InetAddress host, int port) {
                            return null;
                        }

                        @Override
                        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) {
                            return null;
                        }
                    });
            // Without an auth provider, OkHttp's default hostname verification applies. The
            // default is also kept when the provider throws NotFoundException for the configured
            // server.
            if (authProvider != null)
            {
                try {
                    HostnameVerifier verifier = authProvider.getHostnameVerifier(getConfiguredServer());
                    builder.hostnameVerifier(verifier);
                } catch (NotFoundException e) {
                    // ignore
                }
            }
            // This replaces the 5 second value set above, so the built client pings HTTP/2
            // connections every 60 seconds.
            builder.pingInterval(60L, TimeUnit.SECONDS);
            httpClient = builder.build();
            logger.warn("Created client: {}", httpClient);
            // One callback serves every query sent through this client and is replaced together
            // with it.
            responseCallback = new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    logger.warn("DOH: Failed okhttp response", e);
                    // Network and TLS failures go to the superclass's error handling; the query is
                    // not retried here.
                    setError(true, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // When the dev setting is on, every response is turned into a simulated
                    // TLS handshake failure and its body is never read.
                    if (settings.getBooleanValue(SettingKey.SIMULATE_DOH_SSL_HANDSHAKE_EXCEPTION)) {
                        SSLHandshakeException e = new SSLHandshakeException("Dev option set to simulate DOH exception SSLV3_ALERT_CLOSE_NOTIFY");
                        logger.warn("SIMULATE_DOH_SSL_HANDSHAKE_EXCEPTION call={}, e={}",
                                call.request().body().toString(), e.getMessage());
                        setError(true, e);
                        return;
                    }

                    if (logger.isDebugEnabled() && response.handshake() != null) {
                        Handshake handshake = response.handshake();
                        logger.trace("DOH: handshake tlsVersion: {}, cipherSuite: {}", handshake.tlsVersion(), handshake.cipherSuite());
                    }

                    if (response.protocol() != HTTP_2) {
                        logger.info("DOH: got {} response", response.protocol());
                    }
                    try {
                        // The body is read fully into memory and passed with the status code and a
                        // header lookup. The finally block closes the response even if reading or
                        // handling throws, which releases the connection.
                        handleResponse(response.code(), response::header, response.body().bytes());
                    } finally {
                        response.close();
                    }
                }
            };
            // url comes from the superclass. The builder is created once per client and reused for
            // every query under the lock.
            requestBuilder = new Request.Builder().url(url);
            addConfiguredHeaders();
            // Set only after the client, the callback and the builder all exist.
            started = true;
        }
        return true;
    }

}
