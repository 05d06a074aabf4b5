/*
 * Runs one DCP check and reports it to DcpCallbacks. run fetches the current forwarding config.
 * When forwarding is enabled it caches a working proxy address through resolveProxyAddress, then
 * sends the HTTP probe through requestTester, whose sockets connect to that cached address. When
 * forwarding is disabled it marks the test skipped. In both cases it resets the listener if a
 * reset was requested and then calls onResult; onFinish decides whether run executes on
 * TaskScheduler or on the caller's thread.
 */
package app.net.connection;

import com.velledex.common.config.DataCompressionProxyForwardingConfig;
import com.velledex.common.config.DataCompressionProxyManager;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.logging.MoboLogger;

import app.account.lookup.VpnController;
import app.cache.file.ConnectionInfoManager;
import app.capture.CaptureHandler;
import app.net.tls.HttpHelper;
import app.net.tls.SecureSocketConnector;
import app.settings.ConnectionGate;
import app.settings.SettingsStore2;
import app.settings.TaskScheduler;
import app.vpn.outside.ProtectingSocketFactory;
import dns.transport.HttpRequest2;
import dns.transport.HttpResponse;
import net.melroro.SocketManagerHolder;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLSocket;

import org.slf4j.Logger;

/**
 * 验证DCP正常工作的辅助类
 */
public class DcpAccessibilityTest implements FinishListener, Runnable {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(DcpAccessibilityTest.class.getSimpleName());

    /**
     * Replaced on every run and again in resolveProxyAddress, so the probe uses the config fetched
     * last.
     */
    public DataCompressionProxyForwardingConfig forwardingConfig;

    public final AccessibilityTester requestTester;
    public final ConnectionInfoManager settings;
    public final SettingsStore2 prefs;
    public final AddressResolver addressCache;
    public final DcpCallbacks listener;
    public final DataCompressionProxyManager proxyManager;
    public final ConnectionGate networkMonitor;
    /**
     * Set by onFinish; when true, run calls listener.reset(null) before it reports the result.
     */
    public boolean resetRequired;
    public final SimpleCallbackAPI<String> resultCallback;
    public final VpnController requestFactory;

    public DcpAccessibilityTest(
        final ConnectionInfoManager settings, final SettingsStore2 prefs, final AddressResolver addressCache,
        final DcpCallbacks listener, final DataCompressionProxyManager proxyManager,
        final ConnectionGate networkMonitor, final boolean resetRequired,
        final SimpleCallbackAPI<String> resultCallback, final VpnController requestFactory) {
        this.settings = settings;
        this.prefs = prefs;
        this.addressCache = addressCache;
        this.listener = listener;
        this.proxyManager = proxyManager;
        this.networkMonitor = networkMonitor;
        this.resetRequired = resetRequired;
        this.resultCallback = resultCallback;
        this.requestFactory = requestFactory;
        // The transport connects to the configured proxy hostname and port, uses SSL if the config
        // says so, and passes the accessibility timeout for both timeout arguments.
        requestTester = new AccessibilityTester() {
            @Override
            public HttpResponse sendRequest(final DataCompressionProxyForwardingConfig config, final HttpRequest2 request, final boolean printHeader)
                throws IOException, TimeoutException, ParseException {
                final Socket socket = SecureSocketConnector.connect(config.getProxyHostname(), config.getProxyPort(), config.isUseSSL(), (int) config.getAccessibilityTestTimeoutMS(), (int) config.getAccessibilityTestTimeoutMS(), new ProtectingSocketFactory(new SocketManagerHolder()) {
                    @Override
                    public InetSocketAddress createAddress(final Socket socket, final String host, final int port) throws UnknownHostException {
                        return addressCache.createSocketAddress(port);
                    }

                    @Override
                    public void configureSocket(SSLSocket sslSocket, String host) {

                    }
                });
                try {
                    // The chosen text is both logged and sent as the request head; the body is
                    // passed separately.
                    String header = printHeader ? request.toRequestString() : request.getHeaderString();
                    LOG.info("DCP test: header: {} body: {} socket: {}", header, request.getBody(), socket.getPort());
                    return HttpHelper.sendRawRequest(header, request.getBody(), socket);
                } finally {
                    // Closing in finally releases the socket whether sending succeeds or throws; a
                    // close error is only logged.
                    try {
                        socket.close();
                    } catch (final Exception ex2) {
                        LOG.warn("Error closing socket: " + ex2.getMessage());
                    }
                }
            }
        };
    }

    /**
     * resolveAddress true runs the test on TaskScheduler; false runs it on the caller's thread,
     * which then blocks for the whole probe, retries included.
     */
    @Override
    public void onFinish(final boolean isReset, final boolean resolveAddress) {
        this.resetRequired = isReset;
        if (resolveAddress) {
            TaskScheduler.INSTANCE.execute(this);
        } else {
            run();
        }
    }

    /**
     * Must run before isAccessible, because the transport's socket factory reads the address this
     * stores in addressCache.
     */
    public void resolveProxyAddress() {
        final DataCompressionProxyForwardingConfig dcpConfig = proxyManager.getDcpConfig(settings.getCurrentTypeInfo(), prefs, networkMonitor);
        forwardingConfig = dcpConfig;
        AccessibilityTester.resolveAndTest(dcpConfig, addressCache, listener, resultCallback);
    }

    @Override
    public void run() {
        // resolveProxyAddress fetches the config again and overwrites this field before the probe.
        forwardingConfig = proxyManager.getDcpConfig(settings.getCurrentTypeInfo(), prefs, networkMonitor);
        final boolean forward = forwardingConfig.isEnableForwarding();

        boolean isAccessible = false;
        if (forward) {
            // Clears a skipped flag left by an earlier run that had forwarding disabled.
            addressCache.setSkipped(false);
            try {
                forwardingConfig.debugDump(LOG);
                resolveProxyAddress();
                CaptureHandler handler = requestFactory.getSessionFor("DCP");
                // Any exception from resolution or probing leaves isAccessible false, and that
                // result is still reported below.
                isAccessible = requestTester.isAccessible(forwardingConfig, handler);
            } catch (final Exception ex) {
                LOG.warn("Error running tests", ex);
            }
        } else {
            LOG.info("DCP: skipped {}", forwardingConfig);
            addressCache.setSkipped(true);
        }

        // The reset comes before onResult, so the listener gets the result after its state has
        // been reset.
        if (resetRequired) {
            listener.reset(null);
        }

        LOG.warn("DCP: dcpAccessibilityTest, isAccessible: {}", isAccessible);
        listener.onResult(isAccessible, resultCallback);
    }
}
