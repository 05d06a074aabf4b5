/*
 * Drives TLS for a non-blocking client SocketChannel through an SSLEngine, and also builds
 * blocking TLS sockets through TlsSocketFactory. initEngine() must run before handshake(). It
 * lazily creates the shared default SSLContext and a client-mode engine limited to the allowed
 * protocols. A selector loop calls handshake() repeatedly with the channel's key; it reads,
 * unwraps, wraps and writes until the engine leaves the handshake, and throws
 * WaitingForDataException when it must be called again. Delegated engine tasks run on a shared
 * thread pool that re-arms the key. Static helpers match hostnames and public-key pins against
 * certificates.
 */
package app.net.tls;

import com.velledex.utilities.ByteBufferHelper;
import com.velledex.utilities.Platform;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.Asserts;
import app.settings.ByteEncoding;
import app.settings.StringUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

import org.slf4j.Logger;

/**
 * Classes for connecting and maintaining secure connection.
 */

public class SecureIO {

    /**
     * Shared by every instance; named after the simple class name, so log output reads
     * "SecureIO".
     */
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(SecureIO.class.getSimpleName());
    /**
     * A pool of five threads, shared by every instance, that runs the engine's delegated tasks;
     * see runDelegatedTasks().
     */
    public static Executor executor = newExecutor();
    /**
     * Lazily filled by initContext() on the first initEngine() call, and then shared by every
     * engine and by createSslSocket() when no context is passed in.
     */
    public static SSLContext sslContext;
    /**
     * Allow-list used by filterProtocols(); matching is by name, and the input's order is kept.
     */
    public static final String supportedProtocols[]={"TLSv1.2","TLSv1.3"};
    /**
     * Hears of a blocked host only when hostname verification fails and isEnabled() returns true.
     */
    public NotificationSink callback;
    /**
     * When true, handshake() verifies a fixed address instead of hostname.
     */
    public boolean useTestHost;

    /**
     * A client-mode engine made by initEngine(); every instance method other than the accessors
     * dereferences it.
     */
    public SSLEngine engine;
    public String hostname;
    /**
     * Set by each handshake() call.
     */
    public SelectionKey selectionKey;
    /**
     * Handshake working buffers, allocated together on the first handshake() call and set to null
     * together once it finishes; a null appOut tells handshake() to allocate them and begin.
     */
    public ByteBuffer appOut;
    public ByteBuffer netOut;
    public ByteBuffer appIn;
    public ByteBuffer netIn;
    /**
     * Set when handshake() throws WaitingForDataException and cleared on allocation or FINISHED.
     */
    public boolean waitingForData;

    /**
     * Only stores its arguments; initEngine() must still be called before handshake().
     */
    public SecureIO(NotificationSink callback, boolean useTestHost)
    {
        this.callback = callback;
        this.useTestHost = useTestHost;
    }

    /**
     * Keeps the entries of protocols found in supportedProtocols, in input order, duplicates
     * included. If none match, or protocols is null, the input is returned unchanged. Example:
     * {"TLSv1","TLSv1.2","TLSv1.3"} gives {"TLSv1.2","TLSv1.3"}, while {"TLSv1"} comes back as it
     * is.
     */
    public static String[] filterProtocols(String[] protocols)
    {
        List<String> supported = new ArrayList<>();
        if (protocols!=null)
        {
            for(String value:protocols)
            {
                for(String proto:supportedProtocols)
                {
                    if(StringUtils.areEqual(value, proto))
                    {
                        supported.add(value);
                    }
                }
            }
        }
        return supported.isEmpty()?protocols:supported.toArray(new String[0]);
    }

    public static Executor newExecutor() {
        // Fixed size: extra tasks wait in the pool's queue until a thread is free.
        return Executors.newFixedThreadPool(5);
    }

    /**
     * Used by handshake() when no verifier is passed.
     */
    public static HostnameVerifier defaultHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

    /**
     * Picks the factory in this order: the given context, then the shared sslContext, then the
     * platform's default HTTPS factory. The socket is returned unconnected, with its protocols
     * narrowed by filterProtocols().
     */
    public static SSLSocket createSslSocket(SSLContext layerContext) throws IOException {
        final SSLSocketFactory socketFactory = layerContext != null ? layerContext.getSocketFactory() :
                                                       (sslContext != null ? sslContext.getSocketFactory() :
                                                        HttpsURLConnection.getDefaultSSLSocketFactory());
        final SSLSocket socket = (SSLSocket)socketFactory.createSocket();
        socket.setEnabledProtocols(filterProtocols(socket.getEnabledProtocols()));
        return socket;
    }

    /**
     * Initialising with a null KeyStore makes the factory load the platform's default trust store.
     * The first X509TrustManager is returned; any exception in the lookup, or no X509 manager at
     * all, becomes a NotFoundException.
     */
    public static X509TrustManager defaultTrustManager() throws NotFoundException {
        X509TrustManager trustManager = null;
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore)null);
            for (TrustManager next: trustManagerFactory.getTrustManagers()) {
                if (next instanceof X509TrustManager) {
                    trustManager = (X509TrustManager)next;
                    break;
                }
            }
        } catch (Exception e) {
            throw new NotFoundException(e);
        }
        if (trustManager == null) {
            throw new NotFoundException("No trust manager found");
        }

        return trustManager;
    }

    /**
     * Uses the JVM's ready-made "Default" context, which needs no init() call.
     */
    public static void initContext() throws  NoSuchAlgorithmException
    {
        // Cleared first, so a failing getInstance leaves sslContext null rather than holding the
        // old context.
        sslContext = null;
        sslContext = SSLContext.getInstance("Default");
    }


    /**
     * SSLContext based checking
     */

    public static boolean matchHost(String hostname, String host) {
        // A wildcard stands for exactly one leading label: local must end with the suffix, and its
        // first dot must sit where that suffix starts. For "*.b.com" (length 7), "a.b.com" has its
        // first dot at 1 = 7 - 7 + 1 and matches; "x.a.b.com" has it at 1 where 3 is needed;
        // "b.com" lacks the suffix.
        String local = hostname.trim().toLowerCase(Locale.ENGLISH);
        String remote = host.trim().toLowerCase(Locale.ENGLISH);

        // a wildcard matches only whole labels, so the leading dot is kept in the suffix
        return local.equals(remote) ||
               (remote.startsWith("*.") && local.endsWith(remote.substring(1)) &&
                local.indexOf('.') == local.length() - remote.length() + 1);
    }

    /**
     * Checks the subject CN first and the dNSName alternative names second. If the CN fails and
     * reading the alternative names throws CertificateParsingException, the result is false.
     */
    public static boolean matchCertificate(String hostname, X509Certificate cert) {
        boolean matched = false;
        try {
            X500Principal cn = cert.getSubjectX500Principal();
            matched = matchCommonName(hostname, cn) || matchSubjectAltNames(hostname, cert.getSubjectAlternativeNames());
        } catch (CertificateParsingException ce) {
            // do nothing
        }

        return matched;
    }

    /**
     * Each entry is a list of a type code and a value, as
     * X509Certificate.getSubjectAlternativeNames() returns them. Only type 2 entries are compared,
     * so IP-address entries never match, and null means the certificate has no such names.
     */
    public static boolean matchSubjectAltNames(String hostname, Collection<List<?>> altNames) {
        if (altNames == null) return false;

        boolean matched = false;
        for (List<?> altName: altNames) {
            int type = (Integer)altName.get(0);
            if (type == 2) { // dNSName
                String host  = (String)altName.get(1);
                if (matchHost(hostname, host)) {
                    matched = true;
                    break;
                }
            }
        }
        return matched;
    }

    /**
     * Stops at the first matching X509 entry; an empty list gives false.
     */
    public static boolean matchAnyCertificate(String hostname, List<X509Certificate> certs) {
        boolean matched = false;
        for (Certificate c: certs) {
            if (c instanceof X509Certificate) {
                if (matchCertificate(hostname, (X509Certificate)c)) {
                    matched = true;
                    break;
                }
            }
        }
        return matched;
    }

    /**
     * Splits the principal's string form on commas and checks only the text after "CN=" in the
     * first part containing it, so any later CN parts are ignored. Example: "CN=*.b.com, O=X"
     * checks "*.b.com"; with no CN part, the result is false.
     */
    public static boolean matchCommonName(String hostname, X500Principal cn) {
        String [] values = cn.toString().split(",");
        boolean matched = false;
        for (String part: values) {
            int index = part.indexOf("CN=");
            if (index >= 0) {
                int len = index + 3;  // "CN=".length
                matched = matchHost(hostname, part.substring(len));
                break;
            }
        }
        return matched;
    }

    /**
     * Certificate pin checking
     */

    public static boolean matchPin(Set<String> pins, X509Certificate cert) throws SSLException {
        // A pin is the SHA-256 digest of the key's encoded form (its X.509 SubjectPublicKeyInfo)
        // in ByteEncoding's text form, so the strings in pins must use that same encoding. A
        // missing SHA-256 algorithm surfaces as SSLException.
        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            byte[] pubKey = cert.getPublicKey().getEncoded();
            sha256.update(pubKey, 0, pubKey.length);
            String encoded = ByteEncoding.encode(sha256.digest());
            return pins.contains(encoded);
        } catch (NoSuchAlgorithmException e) {
            throw new SSLException(e);
        }
    }

    /**
     * The first X509 certificate that passes both checks makes the chain trusted. A null hostname
     * skips name matching, and a null or empty pins set skips pinning, so with both absent any
     * chain holding an X509 certificate passes. A null chain, or one without X509 entries, gives
     * false.
     */
    public static boolean verifyChain(String hostname, Set<String> pins, Certificate[] chain) throws SSLException {
        if (chain == null) return false;

        X509Certificate cert = null;
        boolean trusted = false;
        for (Certificate c: chain) {
            if (c instanceof X509Certificate) {
                cert = (X509Certificate)c;
                trusted =
                        (hostname == null || matchCertificate(hostname, cert)) &&
                                (pins == null || pins.isEmpty() || matchPin(pins, cert));

                if (trusted) break;
            }
        }
        return trusted;
    }

    /**
     * Maps the engine's current status to the key's interest set: read for NEED_UNWRAP, write for
     * NEED_WRAP, both when not handshaking, and none while a delegated task runs. FINISHED leaves
     * the set unchanged. Returns the status it acted on.
     */
    public SSLEngineResult.HandshakeStatus processHandshakeStatus(SelectionKey key) {
        SSLEngineResult.HandshakeStatus handshakeStatus = engine.getHandshakeStatus();
        switch (handshakeStatus) {
            case NEED_TASK:
                runDelegatedTasks(key);
                break;
            case FINISHED:
                break;
            case NEED_UNWRAP:
                key.interestOps(SelectionKey.OP_READ);
                break;
            case NEED_WRAP:
                key.interestOps(SelectionKey.OP_WRITE);
                break;
            case NOT_HANDSHAKING:
                key.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
                break;
            default:
                throw new IllegalStateException("Unsupported handshake status: " + handshakeStatus);
        }
        return handshakeStatus;
    }

    public final void runDelegatedTasks(SelectionKey key) {
        // Asserts first that Platform.isPacketTunnel() is false.
        Asserts.assertCondition(!Platform.isPacketTunnel());
        // Delegate (potentially) blocking tasks to an executor thread so that the
        // selector thread does not block.
        key.interestOps(0); // don't resume outer loop until done.
        executor.execute(new HandshakeTask(key));
    }

    /**
     * Runs on a pool thread: it runs every delegated task the outer engine has queued, then
     * re-arms the key for write or read to match the next status. For other statuses the interest
     * set stays at zero, as runDelegatedTasks() left it. A Throwable from a task ends the run
     * without touching the key.
     */
    public class HandshakeTask implements Runnable {
        public SelectionKey key;
        public HandshakeTask(SelectionKey key)
        {
            this.key = key;
        }

        @Override
        public void run() {
            try {
                Runnable r;
                while ((r = engine.getDelegatedTask()) != null) {
                    logger.trace("SecureIO getDelegatedTask non-null");
                    r.run();
                }
                switch (engine.getHandshakeStatus()) {
                    case NEED_WRAP:
                        key.interestOps(SelectionKey.OP_WRITE);
                        break;
                    case NEED_UNWRAP:
                        key.interestOps(SelectionKey.OP_READ);
                        break;
                }
            } catch(Throwable t)
            {
                // ignored
            }
        }
    }

    /**
     * The session's largest plaintext size; handshake() sizes appOut from it.
     */
    public int getAppBufferSize() {
        return engine.getSession().getApplicationBufferSize();
    }

    /* accessors */

    public String getHostname() {
        return hostname;
    }

    public SelectionKey getSelectionKey() {
        return selectionKey;
    }

   // get the current supported protocol packet size
    public int getPacketBufferSize() {
     // Read again on each call, because handshake() relies on the current session value when
     // sizing and growing its buffers.
     return engine.getSession().getPacketBufferSize();
    }
    
 
    /**
     * Advances the handshake as far as the channel allows and returns the last status. Callers
     * repeat it on readiness events until it returns FINISHED or NOT_HANDSHAKING.
     * WaitingForDataException means call again later; a return after channel EOF or a CLOSED
     * result leaves the engine's outbound side closed.
     */
    public SSLEngineResult.HandshakeStatus handshake(SelectionKey key, HostnameVerifier verifier
    ) throws IOException
    {
        // Kept so getSelectionKey() returns the key of the latest call.
        selectionKey=key;
        SSLEngineResult.HandshakeStatus handshakeStatus;

        SocketChannel channel = (SocketChannel)selectionKey.channel();

        // First call only. Later calls resume with whatever the buffers still hold from the
        // previous call.
        if (appOut == null) {
            Asserts.assertCondition(appOut == null && netOut == null && appIn == null && netIn == null);

            appOut = ByteBuffer.allocate(getAppBufferSize());
            netOut = ByteBuffer.allocate(getPacketBufferSize());
            appIn = ByteBuffer.allocate(getPacketBufferSize());
            netIn = ByteBuffer.allocate(getPacketBufferSize());
            waitingForData = false;
            engine.beginHandshake();
        }

        handshakeStatus = engine.getHandshakeStatus();
        logger.debug("Handshake: status {}", handshakeStatus);

        // Each pass updates the status from an engine result, returns on closure, or throws to
        // hand control back to the selector.
        while (handshakeStatus != SSLEngineResult.HandshakeStatus.FINISHED &&
                handshakeStatus != SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING)
        {
            switch (handshakeStatus) {
                case NEED_TASK:
                    // The task re-arms the key when done; the caller, told to wait, calls
                    // handshake() again then.
                    runDelegatedTasks(key);
                    waitingForData = true;
                    throw new WaitingForDataException("Waiting for delegated tasks");
                case NEED_UNWRAP:
                    // New bytes land after the ones compacted on the previous pass, so a partial
                    // TLS record carries over between passes and calls.
                    int nread = channel.read(netIn);

                    if (nread>0)
                        logger.trace("read {}", nread);
                    // A negative count means the peer closed the channel; the current status is
                    // returned without throwing.
                    if (nread < 0) {
                        // close socket..
                        engine.closeOutbound();
                        return handshakeStatus;
                    }
                    // The flip lets unwrap read from the front; compact() afterwards keeps any
                    // unconsumed bytes and puts netIn back in fill mode for the next read.
                    ByteBufferHelper.flip(netIn);
                    SSLEngineResult result = engine.unwrap(netIn, appIn);

                    logger.debug("Handshake unwrap: status={} read={} res=[{}] net=[{}] app=[{}] keyops={}", handshakeStatus, nread, result, netIn, appIn, key.interestOps());
                    netIn.compact();

                    handshakeStatus = result.getHandshakeStatus();

                    switch (result.getStatus()) {
                        case BUFFER_UNDERFLOW:
                            // the packet buffer size may have grown; make room for a whole packet
                            int packetBufferSize = getPacketBufferSize();

                            if (packetBufferSize>appIn.capacity()) {
                                ByteBuffer tempNetIn = ByteBuffer.allocate(packetBufferSize);
                                ByteBufferHelper.flip(netIn);
                                tempNetIn.put(netIn);
                                netIn = tempNetIn;
                            }
                            // try again...
                            if (nread == 0 && handshakeStatus == SSLEngineResult.HandshakeStatus.NEED_UNWRAP &&
                                    result.bytesProduced() == 0 && result.bytesConsumed() == 0) {
                                logger.debug("Handshake: waiting for data, read={} net=[{}] app=[{}]", nread, netIn, appIn);
                                waitingForData = true;
                                // we are waiting for data, break out of this
                                throw new WaitingForDataException("Waiting for data to read");

                            }
                            // Goes back to the while test with the status from this result.
                            continue;
                        case OK:
                            // Tasks the unwrap requests are started by the outer switch.
                            continue;
                        // The engine reports closure, so both directions are closed and the status
                        // is returned without throwing.
                        case CLOSED:
                            // close socket..
                            engine.closeInbound();
                            engine.closeOutbound();
                            return handshakeStatus;
                    }
                    break;
                case NEED_WRAP:
                    // Emptied before each wrap, since everything the previous wrap produced was
                    // written out below.
                    ByteBufferHelper.clear(netOut);
                    result = engine.wrap(appOut, netOut);
                    logger.debug("Handshake wrap: status={} res=[{}] app=[{}] net=[{}] keyops={}", handshakeStatus, result, appOut, netOut, key.interestOps());
                    handshakeStatus = result.getHandshakeStatus();

                    switch (result.getStatus()) {
                        case CLOSED:
                            engine.closeInbound();
                            engine.closeOutbound();                        // close socket..
                            return handshakeStatus;

                       case OK:
                            // Leaves appOut with nothing remaining, so later wraps send no
                            // application bytes.
                            ByteBufferHelper.limit(appOut, 0);
                            ByteBufferHelper.flip(netOut);
                            int nwrote;
                            // A non-blocking write may take only part of the buffer, so it repeats
                            // until every produced byte is written.
                            while (netOut.hasRemaining()) {
                                nwrote = channel.write(netOut);
                                logger.trace("wrote {}", nwrote);
                                if ( nwrote <0)
                                    channel.close();
                            }
                            break;
                    }
                    break;
            }
        }
        // Only FINISHED gets this step; leaving the loop with NOT_HANDSHAKING returns with the
        // buffers kept.
        if (handshakeStatus == SSLEngineResult.HandshakeStatus.FINISHED) {
            waitingForData = false; // no more data needed
            // unwrap any data left over from the handshake, then release the buffers.
            if (netIn.remaining() > 0) {
                ByteBufferHelper.flip(netIn);
                SSLEngineResult result = engine.unwrap(netIn, appIn);
                logger.warn("Unwrap after handshake consumed={}, produced={}, status={}, handshake={}", result.bytesConsumed(), result.bytesProduced(), result.getStatus(), result.getHandshakeStatus());
            }
            // Nulling all four makes appOut null again, which handshake() treats as the start of a
            // new handshake.
            netIn = null;
            appIn = null;
            netOut = null;
            appOut = null;

            SSLSession sslSession = engine.getSession();
            logger.debug("handshake finished cipher suite: {} hostname: {} session host: {} session principal: {}",
                        sslSession.getCipherSuite(), hostname, sslSession.getPeerHost(), sslSession.getPeerPrincipal().toString());

            // With useTestHost, verification checks a fixed address instead of hostname.
            String host= useTestHost?"203.0.113.10":hostname;
            HostnameVerifier hostnameVerifier = verifier != null ? verifier : defaultHostnameVerifier();
            // On failure, outbound is closed and SSLHandshakeException is thrown, so a finished
            // handshake to a host that fails verification never returns normally.
            if (!hostnameVerifier.verify(host, sslSession)) {
                if (callback.isEnabled())
                {
                    callback.onBlocked(host);
                }
                engine.closeOutbound();
                throw new SSLHandshakeException("Hostname verification failed for " + host);
            }
        }
        return handshakeStatus;
    }

    /**
     * Must come before any other instance call. It creates the shared context on first use, then
     * makes a client-mode engine from it with protocols narrowed by filterProtocols(). The port is
     * only checked for null.
     */
    public void initEngine(String hostname, Integer port) throws NoSuchAlgorithmException {
        if (hostname == null || port == null) {
            throw new NullPointerException("must set a hostname and/or port");
        }
        if (sslContext == null) {
            initContext();
        }

        this.hostname = hostname;
        this.engine = sslContext.createSSLEngine();
        engine.setUseClientMode(true);
        engine.setEnabledProtocols(filterProtocols(engine.getEnabledProtocols()));
    }

    public boolean isWaitingForData() {
        return waitingForData;
    }

    /**
     * Extends SSLHandshakeException, so code that catches handshake failures also catches this;
     * callers test for the subtype, or call isWaitingForData(), to tell a pause from a failure.
     */
    public static class WaitingForDataException extends SSLHandshakeException {
        public WaitingForDataException(String reason) {
            super(reason);
        }
    }
    /**
     * Customized factory for creating secure sockets
     */
    public static class TlsSocketFactory extends SSLSocketFactory implements HandshakeCompletedListener
    {
        /**
         * May be null; createSslSocket() then falls back to the shared context, while
         * createContext() builds a fresh TLS context.
         */
        public final SSLContext sslContext;
        /**
         * Optional hook that receives each socket before it is bound and connected.
         */
        public final SecureSocketConnector.SocketConnectListener socketInitializer;

        /**
         * context must be an SSLContext or null; anything else fails the cast with
         * ClassCastException.
         */
        public TlsSocketFactory(SecureSocketConnector.SocketConnectListener socketInitializer, Object context)
        {
            this.socketInitializer=socketInitializer;
            this.sslContext=(SSLContext)context;
        }

        /**
         * The three nulls select the default key managers, trust managers and random source. When
         * no context was given, each call builds a new one.
         */
        public final SSLContext createContext() throws NoSuchAlgorithmException, KeyManagementException {
            if (sslContext != null) {
                return sslContext;
            }
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);
            return context;
        }

        public final Socket connect(InetSocketAddress target) throws IOException {
            return connectVia(null, target);
        }

        /**
         * The listener and initializer are attached, and any bind done, before connect().
         * connect() blocks with no timeout; the TLS handshake itself starts only on first I/O or
         * an explicit startHandshake().
         */
        public final Socket connectVia(InetSocketAddress source, InetSocketAddress target) throws IOException {

            // Protocols are filtered by createSslSocket() before the initializer sees the socket.
            final SSLSocket socket = createSslSocket(sslContext);
            socket.addHandshakeCompletedListener(this);
            if (socketInitializer != null) {
                socketInitializer.onConnect(socket, target);
            }
            if (source != null) {
                socket.bind(source);
            }
            socket.connect(target);
            return socket;
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            // The passed-in socket s and autoClose are ignored; a new connection to host:port is
            // opened instead.
            return connect(new InetSocketAddress(host, port));
        }

        @Override
        public String[] getDefaultCipherSuites() {
            try {
                return filterProtocols(createContext().getSocketFactory().getDefaultCipherSuites());
            } catch (Exception e) {
                // Any failure while building the context surfaces as an AssertionError that
                // carries only the message.
                throw new AssertionError(e.getMessage());
            }
        }

        @Override
        public String[] getSupportedCipherSuites() {
            try {
                return filterProtocols(createContext().getSocketFactory().getSupportedCipherSuites());
            } catch (Exception e) {
                throw new AssertionError(e.getMessage());
            }
        }

        @Override
        public void handshakeCompleted(HandshakeCompletedEvent event) {

            // Only logs, and only when debug is enabled; nothing about the session is checked.
            SSLSession sslSession = event.getSession();
            if (logger.isDebugEnabled()) {
                logger.debug("Handshake complete: protocol: {}, cipherSuite: {}",
                        sslSession.getProtocol(), sslSession.getCipherSuite());
            }
        }

        ////// SSLSocketFactory interface
        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return connect(new InetSocketAddress(host, port));
        }

        @Override
        public Socket createSocket(InetAddress addr, int port) throws IOException {
            // addr.getHostName() may trigger a reverse lookup, so the socket connects by name
            // rather than directly to addr.
            return connect(new InetSocketAddress(addr.getHostName(), port));
        }

        @Override
        public Socket createSocket(String addr, int port, InetAddress localAddr, int localPort) throws IOException {
            // The local address and port are the bind source; a localPort of 0 lets the system
            // choose one.
            return connectVia(new InetSocketAddress(localAddr, localPort), new InetSocketAddress(addr, port));
        }

        @Override
        public Socket createSocket(InetAddress addr, int port, InetAddress localAddr, int localPort) throws IOException {
            return connectVia(new InetSocketAddress(localAddr, localPort), new InetSocketAddress(addr.getHostName(), port));
        }
    }
}
