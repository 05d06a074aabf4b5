package app.net.tls;

import com.velledex.utilities.Platform;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.Asserts;
import app.settings.Converter2;
import app.settings.ReflectionUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.slf4j.Logger;

/**
 * Secure socket connector
 */
public class SecureSocketConnector {

    /**
     * Verifies the hostname against the peer certificates
     */
    public static class CertificateHostnameVerifier implements HostnameVerifier {
        public final String host;
        public final Converter2<String,Set<String>> fingerprintLookup;

        public CertificateHostnameVerifier(String host) {
            this(host, null);
        }

        public CertificateHostnameVerifier(String host, Converter2<String, Set<String>> fingerprintLookup) {
            // Only callers without a fingerprint lookup may build this verifier on Apple
            // platforms; passing a lookup there fails the assertion.
            Asserts.assertWithMessage(fingerprintLookup == null || !Platform.isApple(), "this cert fingerprint verification is not used on iOS (see #3227)");

            // The host is trimmed and lower-cased once here, so the chain check and the
            // fingerprint lookup always get the same form of it.
            this.host = host.trim().toLowerCase();
            this.fingerprintLookup = fingerprintLookup;
        }

        public boolean verifyConnection(final HttpsURLConnection connection) {
            Boolean verified = null;

            try {
                // This is the same check as verify(), run on the certificates already held by the
                // connection.
                verified = SecureIO.verifyChain(host,
                        fingerprintLookup == null ? null : fingerprintLookup.func(host),
                        connection.getServerCertificates());

                return verified != null ? verified : false;
            } catch (SSLException e) {
                getLogger().error("Verification failed for hostname: " + host, e);

                verified = false;

                return verified != null ? verified : false;
            } finally {
                // Verified is still null here only when something other than an SSLException
                // escaped. A plain false result is not logged.
                if (verified == null) {
                    getLogger().error("Verification failed for hostname: {}", host);
                } else if (verified) {
                    getLogger().info("Verified hostname: {}", host);
                }
            }
        }

        @Override
        public boolean verify(String hostname, SSLSession sslSession) {
            Boolean verified = null;

            try {
                // The chain is checked against the host given at construction; the hostname
                // argument is not used.
                verified = SecureIO.verifyChain(host,
                        fingerprintLookup == null ? null : fingerprintLookup.func(host),
                        sslSession.getPeerCertificates());

                return verified != null ? verified : false;
            } catch (SSLException e) {
                getLogger().error("Verification failed for hostname: " + host, e);

                verified = false;

                return verified != null ? verified : false;
            } finally {
                // Verified is still null here only when something other than an SSLException
                // escaped. A plain false result from the chain check is not logged.
                if (verified == null) {
                    getLogger().error("Verification failed for hostname: {}", host);
                } else if (verified) {
                    getLogger().info("Verified hostname: {}", host);
                }
            }
        }
    }

    /**
     * Hooks used while resolving, addressing and configuring sockets
     */
    public static abstract class SocketHooks {
        /**
         * Resolves hostname to address(s)
         */
        public InetAddress[] resolve(String hostname) throws UnknownHostException {
            return InetAddress.getAllByName(hostname);
        }

        /**
         * Creates socket address
         */
        public abstract InetSocketAddress createAddress(Socket socket, String hostname, int port) throws UnknownHostException;

        /**
         * Configure socket with hostname
         * @param socket the socket
         * @param hostname the hostname
         */
        public abstract void configureSocket(SSLSocket socket, String hostname);
    }

    public static interface SocketConnectListener {
        /**
         * Called when connected socket to dest address
         * @param socket connected socket
         * @param addr dest address
         */
        void onConnect(Socket socket, InetSocketAddress addr);
    }

    /**
     * Connect and verify SSL socket
     * @param sock the socket
     * @param hostname hostname
     * @param addr address
     * @param connectTimeout connection timeout or -1 to use default
     * @param socketTimeout socket/read timeout or -1 to use default
     * @param verifier hostname verifier or null
     * @param handshaker custom handshaker
     * @throws IOException if error
     */
    public static void connectAndVerify(final Socket sock,
                                        final String hostname,
                                        final InetSocketAddress addr,
                                        final int connectTimeout,
                                        final int socketTimeout,
                                        HostnameVerifier verifier,
                                        Converter2<SSLSocket, Boolean> handshaker) throws IOException {
        // A negative value keeps the socket's own default. Zero is passed through and means no
        // read timeout.
        if (socketTimeout >= 0) {
            sock.setSoTimeout(socketTimeout);
        }

        // A connect timeout of 0 means wait without limit.
        if (connectTimeout >= 0) {
            sock.connect(addr, connectTimeout);
        } else {
            sock.connect(addr);
        }

        // Plain sockets skip both the handshaker and the verifier.
        boolean isSSL = sock instanceof SSLSocket;

        if (isSSL) {
            SSLSocket sslSocket = (SSLSocket)sock;

            // Custom handshake check if defined
            if (handshaker != null) {
                // The handshaker runs before the verifier, so its endpoint settings are in place
                // when the handshake starts. A false result becomes an SSLHandshakeException.
                if (!handshaker.func(sslSocket).booleanValue()) {
                    SSLSession session = sslSocket.getSession();

                    throw new SSLHandshakeException("Invalid hostname, got=" + session.getPeerHost() + " expected=" + hostname);
                }
            }

            // Verify hostname if verifier
            if (verifier != null) {
                // Asking for the session starts the handshake if it has not run yet, so a
                // handshake failure can surface here.
                SSLSession session = sslSocket.getSession();

                if (!verifier.verify(hostname, session)) {
                    getLogger().warn("Hostname mismatch: {} {}", hostname, session.getPeerCertificates());

                    throw new SSLHandshakeException("Invalid hostname, got=" + session.getPeerHost() + " expected=" + hostname);
                } else if (getLogger().isInfoEnabled()) {
                    getLogger().info("Hostname verified: {} {}", hostname, session.getPeerCertificates());
                }
            }
        }

        // The socket state is only queried when debug logging is on.
        if (getLogger().isDebugEnabled()) {
            getLogger().debug("socket: ports={}/{} bound={} closed={} connected={} shutdown={} available={}",
                    sock.getLocalPort(), sock.getPort(),
                    sock.isBound(), sock.isClosed(), sock.isConnected(),
                    sock.isInputShutdown(), sock.getInputStream().available());
        }
    }

    /**
     * Connects and verifies socket
     * @param host the host
     * @param port the port
     * @param secure whether to create a secure connection
     * @param connectTimeout connection timeout
     * @param socketTimeout socket timeout
     * @param socketHooks socket hooks
     * @return connected socket
     * @throws IOException if error
     */
    public static Socket connect(String host,
                                 int port,
                                 boolean secure,
                                 int connectTimeout,
                                 int socketTimeout,
                                 SocketHooks socketHooks) throws IOException {
        return connectWithVerifier(host, port, secure, connectTimeout, socketTimeout, socketHooks, null, null);
    }

    /**
     * Connects and verifies socket
     * @param host the host
     * @param port the port
     * @param secure whether to create a secure connection
     * @param connectTimeout connection timeout
     * @param socketTimeout socket timeout
     * @param socketHooks socket hooks
     * @param verifier verifier or null for the default one
     * @param handshaker socket handshaker
     * @return connected socket
     * @throws IOException if error
     */
    public static Socket connectWithVerifier(String host,
                                             int port,
                                             boolean secure,
                                             int connectTimeout,
                                             int socketTimeout,
                                             SocketHooks socketHooks,
                                             HostnameVerifier verifier,
                                             Converter2<SSLSocket, Boolean> handshaker) throws IOException {
        SocketHooks hooks = socketHooks;

        // A resolve failure propagates at once, before any socket is made. An empty result ends
        // with the generic IOException below.
        InetAddress[] addrs = hooks.resolve(host);

        if (verifier == null) {
            // Default to bundled verifier
            verifier = hostnameVerifierFor(host);
        }

        Socket sock = null;
        IOException lastError = null;

        // Each address gets a fresh socket. On failure that socket is closed and the next address
        // is tried; only the last error is kept.
        for (InetAddress addr : addrs) {
            try {
                // Create and connect socket
                sock = newSocket(secure);
                if (secure) {
                    hooks.configureSocket((SSLSocket) sock, host);
                }

                InetSocketAddress sockAddr = hooks.createAddress(sock, addr.getHostAddress(), port);

                connectAndVerify(sock, host, sockAddr, connectTimeout, socketTimeout, verifier, handshaker);

                // Connect successful
                break;
            } catch (IOException e) {
                lastError = e;
                // Connect error, try next address
                if (sock != null) {
                    // An IOException from close escapes the loop and stops further attempts.
                    sock.close();
                    sock = null;
                }
            }
        }

        // Sock is null when every address failed or none was resolved.
        if (sock == null) {
            throw lastError == null ?
                    new IOException("Unable to connect socket: host=" + host + ":" + port) :
                    lastError;
        }

        return sock;
    }

    /**
     * Creates new plain or secure socket
     * @param secure whether to create a secure socket or not
     * @return the socket
     * @throws IOException if error
     */
    public static Socket newSocket(boolean secure) throws IOException {
        return secure ? SecureIO.createSslSocket(null) : new Socket();
    }

    public static HostnameVerifier hostnameVerifierFor(String host) {
        // A default verifier that has been set is shared by all hosts. Otherwise a new verifier is
        // bound to this host.
        HostnameVerifier defaultVerifier = SecureSocketConnector.defaultHostnameVerifier;
        return defaultVerifier != null ?
                defaultVerifier :
                new CertificateHostnameVerifier(host);
    }

    public static Logger getLogger() {
        return logger;
    }

    /**
     * Default hostname verifier; when null a certificate verifier is created per host
     */
    public static HostnameVerifier defaultHostnameVerifier;

    public static final Logger logger = MoboLogger.INSTANCE.getLogger(SecureSocketConnector.class.getSimpleName());

    static {
        // Handshaker enabling HTTPS endpoint identification before the handshake
        Converter2<SSLSocket, Boolean> handshaker = new Converter2<SSLSocket, Boolean>() {
            public Boolean func(SSLSocket sslSocket) {
                try {
                    SSLParameters params = sslSocket.getSSLParameters();

                    try {
                        // Set through reflection so the handshake still runs where the method is
                        // missing, only without endpoint identification.
                        ReflectionUtils.invokeMethod("setEndpointIdentificationAlgorithm", SSLParameters.class, params, "HTTPS");
                    } catch (NoSuchMethodException e) {
                        getLogger().info("Can't set HTTPS identification algorithm");
                    } catch (Exception e) {
                        getLogger().warn("Error setting HTTPS identification algorithm: " + e.getMessage());
                    }

                    sslSocket.setSSLParameters(params);
                    sslSocket.startHandshake();

                    return true;
                } catch (IOException e) {
                    // Any IOException, including a failed handshake, is reported as false so the
                    // caller throws SSLHandshakeException.
                    return false;
                }
            }
        };
    }
}
