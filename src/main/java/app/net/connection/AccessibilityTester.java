/*
 * Checks whether the DCP can be reached, in two stages. resolveAndTest opens a plain TCP
 * connection to the configured proxy host and port, tries the other IP family if that fails, and
 * stores whichever address connected in an AddressResolver. isAccessible then sends a no-cache GET
 * for the captive-portal URL through the subclass's sendRequest and decides from the status code.
 * Subclasses supply only the transport, so if their transport reads the cached address,
 * resolveAndTest must run first. onTestResult starts an address refresh after a failure and passes
 * the outcome to the listener.
 */
package app.net.connection;

import com.velledex.common.config.DataCompressionProxyForwardingConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;
import com.velledex.web.net.InetHelper;

import app.capture.CaptureHandler;
import app.settings.Converter2;
import app.settings.TaskScheduler;
import dns.transport.Headers;
import dns.transport.HttpRequest2;
import dns.transport.HttpResponse;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.channels.SocketChannel;
import java.text.ParseException;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;

/**
    通过子类的 sendRequest() 方法判断返回的Response是否成功
 */
public abstract class AccessibilityTester {

    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(AccessibilityTester.class.getSimpleName());

    /**
     * Sends the probe over the subclass's own connection and returns the parsed response;
     * isAccessible treats a null return like an IOException and retries it. The third argument is
     * the printHeaderLines flag, which isAccessible passes as false.
     */
    public abstract HttpResponse sendRequest(final DataCompressionProxyForwardingConfig config, final HttpRequest2 httpRequest, final boolean isProxyRequest) throws IOException, TimeoutException, ParseException;

    /**
     * When false (the default), a 407 from the proxy counts as accessible, just like a 204; when
     * true, a 407 counts as inaccessible.
     */
    public boolean acceptProxyAuth = false;

    /**
     * Builds the GET probe. Cache-Control no-cache, no-store asks caches not to answer from stored
     * copies, Connection close ends the exchange after one response, and Host comes from the
     * caller instead of being derived from url.
     */
    public static HttpRequest2 buildRequest(final String url, final String host, final String dcpTestUserAgent) {
        HttpRequest2 request = new HttpRequest2("GET", url);

        request.getHeaders().add(Headers.Name2.CACHE_CONTROL, "no-cache, no-store");
        request.getHeaders().add(Headers.Name2.USER_AGENT, dcpTestUserAgent);
        request.getHeaders().add(Headers.Name2.HOST, host);
        request.getHeaders().add(Headers.Name2.CONNECTION, "close");
        return request;
    }

    // 不可访问时异步刷新地址，然后回调结果
    public static void onTestResult(final boolean accessible, final Converter2<Void, Void> refreshAddress, final DcpCallbacks listener, final SimpleCallbackAPI<String> resultCallback) {
        // The refresh runs on TaskScheduler, so listener.onResult is called at once and does not
        // wait for the refresh to finish; refreshAddress gets null as its input.
        if (!accessible) {
            LOG.warn("DCP: not accessible, refresh address");
            TaskScheduler.INSTANCE.execute(new Runnable() {
                @Override
                public void run() {
                    refreshAddress.func(null);
                }
            });
        }
        listener.onResult(accessible, resultCallback);
    }

    /**
     * Success means no exception: the method does a blocking connect with the configured timeout
     * and closes the channel straight away. The timeout is cast from long to int, and
     * Socket.connect treats 0 as no limit.
     */
    public static void testSocketConnection(final InetSocketAddress socketAddress, final DataCompressionProxyForwardingConfig config) throws IOException {
        LOG.info("DCP: Testing SocketAddress: {}", socketAddress);
        final SocketChannel socketChannel = SocketChannel.open();
        try {
            // A connect with a timeout through the socket adaptor needs a blocking channel;
            // otherwise it throws IllegalBlockingModeException.
            socketChannel.configureBlocking(true);
            socketChannel.socket().connect(socketAddress, (int) config.getAccessibilityTestTimeoutMS());
        } finally {
            try {
                // Close errors are swallowed, so only the connect outcome reaches the caller.
                socketChannel.close();
            } catch (final IOException ex) {
            }
        }
    }
    
    /**
     * The InetSocketAddress constructor resolves the hostname. When both address families fail,
     * this method reports false through listener.onResult and declares no checked exception.
     */
    public static void resolveAndTest(final DataCompressionProxyForwardingConfig config, final AddressResolver addressCache, final DcpCallbacks listener, final SimpleCallbackAPI<String> resultCallback) {
        final InetSocketAddress socketAddress = new InetSocketAddress(config.getProxyHostname(), config.getProxyPort());
        try {
            testSocketConnection(socketAddress, config);
            // The address is stored only after connect succeeds, so the cached address is always
            // one that accepted a TCP connection.
            addressCache.setResolvedAddress(socketAddress);
        } catch (final IOException ex1) {
            // 失败后改用另一地址族重试
            if (socketAddress.getAddress() instanceof Inet4Address) {
                // The broad catch means any failure of this second lookup or connect, checked or
                // unchecked, is logged and reported as false.
                try {
                    final InetSocketAddress socketAddress2 = new InetSocketAddress(InetHelper.getIpv6ByName(config.getProxyHostname()), config.getProxyPort());
                    testSocketConnection(socketAddress2, config);
                    addressCache.setResolvedAddress(socketAddress2);
                } catch (final Exception ex2) {
                    LOG.warn("DCP: Error testing IPv6 address for " + config.getProxyHostname(), ex2);
                    listener.onResult(false, resultCallback);
                }
            } else {
                try {
                    final InetSocketAddress socketAddress2 = new InetSocketAddress(InetHelper.getIpv4ByName(config.getProxyHostname()), config.getProxyPort());
                    testSocketConnection(socketAddress2, config);
                    addressCache.setResolvedAddress(socketAddress2);
                } catch (final Exception ex2) {
                    LOG.warn("DCP: Error testing IPv4 address for " + config.getProxyHostname(), ex2);
                    listener.onResult(false, resultCallback);
                }
            }
        }
    }


    /**
     * 发送请求并根据响应状态（204，或 407）返回是否可访问
     */
    public boolean isAccessible(final DataCompressionProxyForwardingConfig config, final CaptureHandler handler) {
        // Stays false on every error path; only a 204, or a 407 while acceptProxyAuth is false,
        // sets it to true.
        boolean ret = false;
        try {
            // The probe asks for the global captive-portal URL; a malformed string makes new URL
            // throw MalformedURLException, which is an IOException and ends up in the outer catch.
            final String captivePortalUrl = MoboConfigInstance.get().getGlobal().getCaptivePortalUrlStr();
            final URL url = new URL(captivePortalUrl);
            // 构建请求
            final HttpRequest2 dcpTestRequestRaw = buildRequest(captivePortalUrl, url.getAuthority(), config.getDcpTestUserAgent());
            // The request returned by resolveConfig is the one that is logged and sent; the raw
            // request is not used after this line.
            final HttpRequest2 dcpTestRequest = handler.resolveConfig(dcpTestRequestRaw);

            LOG.warn("DCP: Testing DCP using request={} config={}", dcpTestRequest, config);

            // Becomes sendRequest's third argument; DcpAccessibilityTest's transport uses it to
            // choose between the full request text and only the header string, both for logging
            // and for sending.
            final boolean printHeaderLines = false;

            HttpResponse dcpResponse = null;
            // Attempts run from 1 to retryMax, so with 0 or less nothing is sent and the result is
            // false. Example: retryMax 3 with a 500 ms delay gives at most three sends and two
            // sleeps, about 1 s of waiting in total.
            final int retryMax = config.getTestRetryMax();
            for (int i = 1; i <= retryMax; i++) {
                try {
                    dcpResponse = sendRequest(config, dcpTestRequest, printHeaderLines);
                    if (dcpResponse != null) {
                        // When custom validation headers are configured and the header is missing,
                        // the test fails at once without retry, whatever the status code.
                        if (config.isAuthCustomMoboHeader() && dcpResponse.getHeaders().getFirst(Headers.Name2.MOBO_PROXY_VALIDATE)==null) {
                            LOG.error("DCP: responded but no mobo proxy header: {} {}", config, dcpResponse.toRawHeaders());
                            return ret;
                        }
                        // Any non-null response ends the loop, so a status other than 204 or 407
                        // returns false with no retry.
                        switch (dcpResponse.getStatusLine().getStatusCode()) {
                            case 204:
                                ret = true;
                                break;
                            // With acceptProxyAuth false, a 407 is accepted; control then falls
                            // into default, which only breaks.
                            case 407: //auth required
                                if (!acceptProxyAuth) {
                                    ret = true;
                                }
                            default:
                                break;
                        }
                        // The whole response is logged only at debug level; otherwise only the raw
                        // headers are.
                        LOG.warn("DCP {}: {} response={}", ret ? "accessible" : "inaccessible", config, LOG.isDebugEnabled() ? dcpResponse : dcpResponse.toRawHeaders());
                        return ret;
                    } else {
                        LOG.error("DCP response is null.");
                        // Throwing sends a null response down the same retry path as a network
                        // error.
                        throw new IOException("DCP response is null.");
                    }
                } catch(final IOException ex) {
                    // On the last attempt the error is rethrown to the outer catch, which logs it
                    // and returns false.
                    if (i == retryMax) {
                        LOG.warn("DCP: Max IOException retried");
                        throw ex;
                    }

                    final long sleepMills = config.getTestRetryDelayMS();
                    LOG.warn("DCP: Error contacting DCP, retrying after {} ms, error: {}", sleepMills, ex.getMessage());
                    try {
                        // An interrupt cuts the sleep short and the next attempt starts early.
                        Thread.sleep(sleepMills);
                    } catch (final InterruptedException ex2) {
                    }
                }
            }
        } catch (final NotFoundException | IOException | ParseException | TimeoutException | RuntimeException ex) {
            // TimeoutException and ParseException skip the inner IOException handler, so they end
            // the test on their first occurrence; unchecked exceptions also end up here and yield
            // false.
            LOG.warn("DCP: Error contacting DCP", ex);
        }
        LOG.info("DCP: isAccessible2: {}", ret);
        return ret;
    }
}
