/*
 * Holds the state and answer handling shared by DNS-over-HTTP handlers. handleResponse turns the
 * HTTP status, possibly replaced by a forced or simulated code, into success or error. Successes
 * go to the listener and may mark the handler running; failures go through setError, which holds
 * an error back until it has lasted five seconds. Answers travel back to the client through
 * sendDatagram, which builds a UDP header cached per address family and writes it to the network
 * service under the handler lock. isConnected needs both the running flag and a reported non-error
 * state.
 */
package app.dns.resolver;

import app.cache.file.ConnectionInfoManager;
import app.capture.CaptureHandler;
import dns.transport.Headers;
import app.net.connection.ProxyController;
import app.settings.Asserts;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.stats.report.DataListener;
import app.stats.report.DnsFailureTracker;
import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.DnsProtocolConfig;
import com.velledex.net.packets.IPPacket;
import com.velledex.net.packets.UDPHeader;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.logging.MoboLogger;

import net.melroro.SelectionKeyConnection;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Base class for DOH connections. (DNS over HTTP)
 */
public abstract class DohHandler extends SelectionKeyConnection implements DnsHandler, DataListener
{
    public final Logger logger;
    public final InetSocketAddress localAddress;
    public final InetSocketAddress remoteAddress;
    public final DnsProtocolConfig config;
    public final ConnectionType connectionType;
    public final String protocolName;
    public final ProxyController connectionContext;
    /**
     * Raised by incrementUnanswered and zeroed by clearUnanswered; the recreation count below is
     * zeroed only by resetRecreatedCount.
     */
    public int unansweredCount;
    public int recreatedCount;

    public DnsHandlerListener listener;
    public NetworkService networkService;

    public long lastReceivedTime;
    /**
     * Set to the wall-clock time in milliseconds by updateLastSentTime, which ignores its packet
     * and details arguments.
     */
    public long lastSentTime;
    /**
     * Becomes true after the first 200 answer, or, when auth is required, after the first 200
     * answer received in secure mode. Nothing here sets it back to false.
     */
    public boolean running;

    public CaptureHandler authProvider;
    /**
     * Built lazily by getHeaderEntries from config and then kept, so later changes to the config's
     * server or content type are not reflected.
     */
    public RequestHeaders headers;
    /**
     * Guards building and writing in sendDatagram, because the two cached UDP headers are mutated
     * for each packet.
     */
    public Object lock = new Object();

    public Boolean hasError; // when null, no result reported yet; false, working; true, failing
    /**
     * Read here only by isTimedOut, where null counts as not timed out.
     */
    public Boolean timedOut;
    public boolean started;
    public boolean stopped;
    /**
     * Each header is created on first use for its address family by getOrCreateHeader and reused
     * for every later packet of that family.
     */
    public UDPHeader ipv6Header;
    public UDPHeader ipv4Header;
    /**
     * Time of the first error in the current run of errors, or 0 when none is pending; setError
     * uses it to delay reporting.
     */
    public long errorStartTime = 0;
    public SettingsStore2 settings;
    public DnsFailureTracker routeTracker;
    /**
     * Static, so a non-null value forces the result code for every handler's responses, taking
     * precedence over the simulated-error setting.
     */
    public static Integer forcedResponseCode;


    public DohHandler(InetSocketAddress localAddress, InetSocketAddress remoteAddress, ConnectionType connectionType,
                      DnsHandlerListener listener, NetworkService networkService, ConnectionInfoManager connectionInfo,
                      DnsProtocolConfig config, CaptureHandler authProvider, SettingsStore2 settings,
                      ProxyController connectionContext)
    {
        String simpleName = getClass().getSimpleName();
        // The logger name joins the runtime class's simple name and the local port, so each
        // handler's log lines can be told apart.
        this.logger = MoboLogger.INSTANCE.getLogger(simpleName + "-" + localAddress.getPort());
        this.connectionType = connectionType;
        // The label that getConnectionInfo reports is looked up once here, from the connection
        // type's info.
        this.protocolName = connectionInfo.getTypeInfo(connectionType).getSubType();
        this.listener = listener;
        this.networkService = networkService;
        this.localAddress = localAddress;
        this.remoteAddress = remoteAddress;
        this.config = config;
        this.authProvider = authProvider;
        this.settings = settings;
        this.connectionContext = connectionContext;
        routeTracker = new DnsFailureTracker(connectionType, logger);
    }


    @Override
    public boolean isDirect()
    {
        return false;
    }


    @Override
    public boolean isStarted()
    {
        return started;
    }


    @Override
    public void sendDatagram(InetSocketAddress sourceAddress, InetSocketAddress destAddress, ByteBuffer buffer) throws IOException
    {
        // A missing address drops the datagram with an error log instead of throwing.
        if(sourceAddress == null || destAddress == null)
        {
            logger.error("Invalid address, dropping: to={} from={}", destAddress, sourceAddress);
        }
        else
        {
            synchronized(lock)
            {
                // The header is chosen by the source address family and reused, so TTL and flags
                // are set again before each build.
                UDPHeader header = getOrCreateHeader(sourceAddress.getAddress(), destAddress.getAddress());

                header.setTTL(49);
                header.setFlags(0);

                try
                {
                    // A payload too large for the header's buffer surfaces as an IOException that
                    // names both addresses and the remaining byte count.
                    header.build(0, sourceAddress, destAddress, buffer, false);
                }
                catch(BufferOverflowException boe)
                {
                    throw new IOException("Error building packet: from=" + sourceAddress.getAddress()
                            + " to=" + destAddress.getAddress() + " remaining=" + buffer.remaining(), boe);
                }

                logger.debug("DNS: {} << {}", destAddress, sourceAddress);

                networkService.write(header, buffer);
            }

            // Runs after the lock is released, so recordDatagram does not hold up other senders.
            recordDatagram(sourceAddress, destAddress, buffer);
        }
    }


    @Override
    public CaptureHandler getAuthProvider()
    {
        return authProvider;
    }


    @Override
    public long getLastSentTime()
    {
        return lastSentTime;
    }


    /** Preparation is not supported by this handler */
    @Override
    public void prepare(SimpleCallbackAPI<Void> callback)
    {
        throw new IllegalStateException("Do not prepare");
    }


    @Override
    public int getRecreatedCount()
    {
        return recreatedCount;
    }


    @Override
    public void incrementRecreated()
    {
        recreatedCount++;
    }


    public Set<Map.Entry<String, String>> getHeaderEntries()
    {
        // Synchronizes on the config object rather than the handler lock, so two callers cannot
        // both build the headers.
        synchronized(config)
        {
            if(headers == null)
            {
                headers = new RequestHeaders(config);
            }

            // Returns the entry set view of the map itself, not a copy.
            return headers.getEntries();
        }
    }


    public UDPHeader getOrCreateHeader(InetAddress sourceAddress, InetAddress destAddress)
    {
        try
        {
            // Any source that is not an Inet4Address uses the IPv6 header.
            if(sourceAddress instanceof Inet4Address)
            {
                if(ipv4Header == null)
                {
                    if(logger.isTraceEnabled())
                    {
                        logger.trace("Creating IPv4 header for from=" + sourceAddress + " to=" + destAddress);
                    }

                    // The addresses given at first creation seed the cached header; later calls
                    // pass their own addresses to build instead.
                    ipv4Header = new UDPHeader(sourceAddress, destAddress);
                }

                return ipv4Header;
            }
            else
            {
                if(ipv6Header == null)
                {
                    if(logger.isTraceEnabled())
                    {
                        logger.trace("Creating IPv6 header for from=" + sourceAddress + " to=" + destAddress);
                    }

                    ipv6Header = new UDPHeader(sourceAddress, destAddress);
                }

                return ipv6Header;
            }
        }
        catch(BufferOverflowException boe)
        {
            logger.error("BufferOverflowException, from=" + sourceAddress + " to=" + destAddress, boe);
            // The overflow is logged with both addresses and rethrown unchanged.
            throw boe;
        }
    }


    public void handleResponse(int resultCode, CaptureHandler.NameRewriter nameRewriter, byte[] results) throws IOException
    {

        // A non-null forcedResponseCode beats the setting, and a setting of 0 means no override.
        // Example: with forcedResponseCode null and the setting at 503, a real 200 becomes 503 and
        // takes the error path.
        int errorCode = settings.getIntValue(SettingKey.DNS_HANDLER_SIMULATE_ERROR_CODE);
        if (forcedResponseCode != null) {
            resultCode = forcedResponseCode;
        } else if (errorCode != 0) {
            resultCode = errorCode;
        }
        // Only 200 counts as success; every other code, including other 2xx values, is handled as
        // an error.
        if(resultCode == 200)
        {
            setError(false, null);

            if(authProvider != null)
            {
                authProvider.flush();
            }

            Asserts.assertCondition(results != null);
            final ByteBuffer buffer = ByteBuffer.wrap(results);
            // The modified flag is false without an auth provider. With one, it is whatever
            // rewriteBuffer returns, and that rewrite happens before onRequest sees the buffer.
            listener.onRequest(this, localAddress, remoteAddress, buffer, authProvider != null && authProvider.rewriteBuffer(nameRewriter, buffer));

        // Running is decided once; after it becomes true, this check is skipped for every later
        // answer.
        if(!running)
        {
            // Example: an active provider not yet in secure mode keeps running false, even though
            // the answer was already delivered.
            if(requiresAuth() && !authProvider.isSecureMode())
            {
                // don't allow non-secure traffic until auth is verified
                // then set a flag DOH running
                logger.warn("Expected auth header, waiting for authentication completion, not running");
            }
            else
            {
                logger.warn("DOH: {} now running", connectionType);
                running = true;
            }
        }
    }
    else
    {
        // A 401 with an active auth provider passes the status to setRetryCount. Otherwise the log
        // level depends on whether an error is already reported or still unknown, so repeated
        // failures log at info.
        if(requiresAuth() && resultCode == 401)
        {
            logger.warn("DOH: {} auth failure {}\n{}", connectionType, resultCode, Asserts.isDebug() ?
                    nameRewriter.rewrite(Headers.Name2.CONTENT_TYPE.toString()) : "");
            authProvider.setRetryCount(resultCode);
        }
        else if(hasErrorOrUnknown())
        {
            // already failing or no result yet, log at info level
            logger.info("Another invalid response {}", resultCode);
        }
        else
        {
            logger.warn("Invalid response {}", resultCode);
        }

        // Every non-200 code, including 401, ends here, subject to the five-second delay in
        // setError.
        setError(true, null);
    }
}


    public synchronized boolean hasErrorOrUnknown()
    {
        return hasError == null || hasError;
    }


    @Override
    public int incrementUnanswered()
    {
        return ++unansweredCount;
    }


    public boolean isTimedOut()
    {
        return timedOut != null && timedOut;
    }


    @Override
    public int getUnansweredCount()
    {
        return unansweredCount;
    }


    public void updateLastSentTime(IPPacket packet, String details) throws IOException
    {
        lastSentTime = System.currentTimeMillis();
    }


    public boolean requiresAuth()
    {
        return authProvider != null && authProvider.isActive();
    }


    @Override
    public InetSocketAddress getLocalAddress()
    {
        return remoteAddress;
    }


    public void setError(boolean hasError, Exception exc)
    {
        synchronized(this)
        {
            // The stored state changes only on a transition or from null. A repeated value skips
            // this block but still notifies the listener.
            if(this.hasError == null || this.hasError != hasError)
            {
                if (hasError) {
                    // an error is only reported once it has lasted for at least 5 seconds
                    long ts = System.currentTimeMillis();
                    // Example: errors at t=1000 and t=3000 both return early without notifying the
                    // listener. An error at t=6500 is 5500 ms after the first, so hasError becomes
                    // true and the listener is told.
                    if (errorStartTime == 0L) {
                        logger.warn("DOH on {}: first error, setting errorStartTime", connectionType);
                        errorStartTime = ts;
                        return;
                    } else {
                        if (ts - errorStartTime < 5000L) {
                            logger.warn("DOH on {}: elapsed time from first error is too short to report.", connectionType);
                            return;
                        }
                    }
                } else {
                    // A success that changes the state clears the pending error start, so the next
                    // error opens a new five-second window.
                    errorStartTime = 0L;
                }
                logger.warn("DOH on {}: setting error={}", connectionType, hasError);
                this.hasError = hasError;
            }
        }

        // Called outside the monitor, even when the stored state did not change; only the early
        // returns above skip it.
        listener.onErrorChanged(this, connectionType, hasError, exc);
    }


    @Override
    public void stop()
    {
        logger.debug("Handler stopped");
        stopped = true;
    }


    @Override
    public void onTick(long tickCount)
    {
        this.routeTracker.addTimestamp(tickCount);
    }


    @Override
    public void resetRecreatedCount()
    {
        recreatedCount = 0;
    }


    @Override
    public boolean isConnected()
    {
        // A null hasError, before any result arrives, counts as not connected.
        return running && hasError != null && !hasError;
    }


    /** The connection type and its label are fixed when the handler is created. */
    @Override
    public void setConnectionInfo(ConnectionType connectionType, String info)
    {
    }


    @Override
    public String getConnectionInfo()
    {
        return protocolName;
    }


    @Override
    public String toString()
    {
        String configProtocol = config != null && config.getProtocol() != null? config.getProtocol() : "null";
        return getClass().getSimpleName()
                + "{conn=" + connectionType + "/" + protocolName
                + ", from=" + localAddress
                + ", to=" + remoteAddress
                + ", proto=" + configProtocol
                + ", auth=" + authProvider
                + ", unanswered=" + unansweredCount
                + ", recreated=" + recreatedCount
                + ", lastSent=" + lastSentTime
                + ", running=" + running
                + ", hasError=" + hasError
                + "}";
    }


    @Override
    public ConnectionType getConnectionType()
    {
        return connectionType;
    }


    @Override
    public boolean isPaused()
    {
        return false;
    }


    @Override
    public boolean isRunning()
    {
        return running;
    }


    @Override
    public void clearUnanswered()
    {
        // Only counts above one are logged, so a single missed answer clears quietly.
        if(unansweredCount > 1)
        {
            logger.debug("Clearing unanswered: {}", unansweredCount);
        }

        unansweredCount = 0;
    }


    @Override
    public boolean start() throws IOException
    {
        // initialize() runs before started is set, so an IOException from it leaves started false.
        initialize();
        started = true;
        Asserts.assertWithMessage(!stopped, "Starting after stopped not supported");
        return true;
    }


    @Override
    public InetSocketAddress getLocalAddress2()
    {
        return localAddress;
    }


    @Override
    public InetSocketAddress getRemoteAddress()
    {
        return localAddress;
    }


    /**
     * Holds fixed HTTP request headers under lower-case names: host comes from the config's
     * server, and accept and content-type both carry its content type.
     */
    public static class RequestHeaders
    {
        public final Map<String, String> headers = new HashMap<>();

        public RequestHeaders(DnsProtocolConfig config)
        {
            headers.put(Headers.Name2.HOST.getLowerName(), config.getServer());
            headers.put(Headers.Name2.ACCEPT.getLowerName(), config.getContentType());
            headers.put(Headers.Name2.CONTENT_TYPE.getLowerName(), config.getContentType());
        }

        public Set<Map.Entry<String, String>> getEntries() {
            return headers.entrySet();
        }
    }
}
