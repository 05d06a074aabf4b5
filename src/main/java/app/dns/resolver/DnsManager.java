package app.dns.resolver;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.logger.MelvinorLogger;
import com.velledex.net.packets.IPPacket;
import com.velledex.net.packets.UDPHeader;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.exceptions.InvalidInputException;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;
import com.velledex.web.net.InetHelper;

import app.api.blacklist.DomainBlacklist;
import app.capture.CaptureHandler;
import app.capture.FilterBuilder;
import app.dns.route.DnsRouteMap;
import app.net.connection.ConnectionManager;
import app.settings.IpAddressInfo;
import app.settings.Scheduler;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.TaskScheduler;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Rcode;

/**
 * DNS of the VPN: queries read from the tun are given a route (the query id is swapped for one
 * that is unique across clients), sent through the handler made for the query's server, and the
 * answers come back through {@link #onRequest}, get their original id and the filter's verdict,
 * and are written to the tun. Domains on the block list (this one's and the user's) are answered
 * NXDOMAIN without asking the server, as are those the capture handler's filter blocks. A heartbeat drops routes that were never answered and counts them against the handler.
 * The active network's DNS64 resolver (Dns64Synthesizer, kept by PathManager) sees every query and
 * answer: on an IPv6-only network it asks A beside AAAA and makes AAAA answers from A answers.
 */
public class DnsManager implements DnsHandlerListener {
    public static final MelvinorLogger LOGGER = MoboLogger.INSTANCE.getLogger(DnsManager.class.getSimpleName());

    static final int DNS_PORT = 53;
    static final long HEARTBEAT_INTERVAL_MS = 5000;
    /** Unanswered queries after which a handler is stopped and made again. */
    static final int MAX_UNANSWERED = 5;
    /** Routes kept per megabyte of available memory. */
    static final long ROUTES_PER_MB = 64;

    public final SettingsStore2 settings;
    public final NetworkService network;
    public final DnsHandlerFactory handlerFactory;
    public final ConnectionManager connectionManager;
    public final CaptureHandler captureHandler;
    /** The user's block list (domains blocked from the block dialog or the settings). */
    public final DomainBlacklist domainBlacklist;
    public final DnsRouteMap routeMap = new DnsRouteMap();

    /** Handlers by the server address they talk to. */
    public final Map<InetSocketAddress, DnsHandler> handlers = new HashMap<>();
    public final Set<String> blockedDomains = Collections.synchronizedSet(new HashSet<String>());
    /** The addresses the device sends its queries to (the VPN's DNS servers). */
    public final Set<String> dnsServers = Collections.synchronizedSet(new HashSet<String>());
    public volatile long availableMemory = Long.MAX_VALUE;
    public volatile boolean running;
    public HeartbeatTask heartbeat;

    public DnsManager(NetworkService network, DnsHandlerFactory handlerFactory, ConnectionManager connectionManager,
                      CaptureHandler captureHandler, SettingsStore2 settings, DomainBlacklist domainBlacklist) {
        this.network = network;
        this.domainBlacklist = domainBlacklist;
        this.handlerFactory = handlerFactory;
        this.connectionManager = connectionManager;
        this.captureHandler = captureHandler;
        this.settings = settings;
    }

    public void setAvailableMemory(long availableMemory) {
        this.availableMemory = availableMemory;
    }

    /** A UDP packet to port 53. */
    public boolean isDnsPacket(IPPacket packet) {
        if (packet.getProtocol() != IPPacket.PROTOCOL_UDP) {
            return false;
        }
        try {
            return UDPHeader.getDestinationPort(packet.getBuffer(), packet.getHeaderLen()) == DNS_PORT;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** True for the VPN's own DNS server addresses, whose traffic this class answers. */
    public boolean isBandwidthManaged(String hostAddress) {
        return dnsServers.contains(hostAddress);
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        heartbeat = new HeartbeatTask();
        heartbeat.task = TaskScheduler.INSTANCE.scheduleWithInterval(heartbeat, HEARTBEAT_INTERVAL_MS, HEARTBEAT_INTERVAL_MS);
        LOGGER.warn("DNS: started");
    }

    public void stop() {
        List<DnsHandler> stopping;
        synchronized (this) {
            running = false;
            if (heartbeat != null) {
                heartbeat.cancel();
                heartbeat = null;
            }
            stopping = new ArrayList<>(handlers.values());
            handlers.clear();
        }
        for (DnsHandler handler : stopping) {
            handler.stop();
        }
        LOGGER.warn("DNS: stopped");
    }

    public void blockDomain(String domain) {
        blockedDomains.add(normalize(domain));
    }

    public void allowDomain(String domain, boolean checkUrl) {
        blockedDomains.remove(normalize(domain));
    }

    public final boolean isBlocked(String domain) {
        String name = normalize(domain);
        if (domainBlacklist != null && domainBlacklist.isBlocked(name)) {
            return true;
        }
        while (!name.isEmpty()) {
            if (blockedDomains.contains(name)) {
                return true;
            }
            int dot = name.indexOf('.');
            name = dot < 0 ? "" : name.substring(dot + 1);
        }
        return false;
    }

    private static String normalize(String domain) {
        String d = domain.trim().toLowerCase(Locale.ROOT);
        return d.endsWith(".") ? d.substring(0, d.length() - 1) : d;
    }

    /**
     * Handles one query read from the tun: blocked names are answered NXDOMAIN at once, the
     * others go to the server the device asked.
     */
    public void handleDnsPacket(InetSocketAddress from, InetSocketAddress to, IPPacket packet) {
        dnsServers.add(to.getAddress().getHostAddress());
        boolean[] isResponse = {false};
        Message[] request = {null};
        Map<String, InetHelper.DnsQueryType> queries = IPPacket.parseDnsQueries(packet, isResponse, request);
        if (isResponse[0] || request[0] == null) {
            LOGGER.warn("DNS: dropping non-query from {}", from);
            return;
        }
        try {
            boolean filtered = captureHandler != null && captureHandler.shouldBlockQuery(request[0]);
            for (String name : queries.keySet()) {
                if (filtered || isBlocked(name)) {
                    LOGGER.debug("DNS: blocked {}", name);
                    answer(to, from, refuse(request[0]));
                    return;
                }
            }
            if (routeMap.routes.size() >= maxRoutes()) {
                LOGGER.warn("DNS: too many pending queries, answering SERVFAIL");
                answer(to, from, fail(request[0]));
                return;
            }
            int localId = DnsRouteMap.getQueryId(packet);
            DnsHandler handler = getHandler(to);
            DnsRouteMap.Route route = routeMap.addRoute(localId, from, to, null, packet);
            route.setDnsQueryTypes(queries);
            route.setMessage(request[0], false);
            DnsRouteMap.setQueryId(packet, route.remoteId);
            route.markServerSend();
            DnsResolver resolver = getResolver();
            // DNS64: the network's resolver may send an AAAA query as an A and an AAAA query
            for (IPPacket part : resolver == null ? new IPPacket[] {packet} : resolver.splitPackets(packet)) {
                handler.onPacket(part, null);
            }
        } catch (InvalidInputException | IOException e) {
            LOGGER.error("DNS: query from {} to {} failed: {}", from, to, e.getMessage());
        }
    }

    final long maxRoutes() {
        long mb = availableMemory / (1024 * 1024);
        return mb >= Integer.MAX_VALUE / ROUTES_PER_MB ? Integer.MAX_VALUE : Math.max(256, mb * ROUTES_PER_MB);
    }

    /** The handler for a server, made (and started) on first use. */
    public final synchronized DnsHandler getHandler(InetSocketAddress server) throws IOException {
        DnsHandler handler = handlers.get(server);
        if (handler == null || !handler.isRunning()) {
            ConnectionType type = connectionManager == null ? null : connectionManager.getActiveType();
            // the device asks the servers the VPN announced: the DNS level in force answers (its
            // server of the query's address family, as the settings give it, and its IPv6 server on
            // a network without IPv4; an address, as a name would be looked up through this very tun)
            InetAddress address = server.getAddress();
            IpAddressInfo local = network.getValidAddress(true, type);
            String level = settings == null || !settings.getBooleanValue(SettingKey.DNS_USE_SAFE_DNS) ? null : settings.getStringValue(
                    address instanceof Inet6Address || local.hasIpv6Address() && !local.hasIpv4Address()
                            ? SettingKey.DNS_PRIMARY_DNS_IP6 : SettingKey.DNS_PRIMARY_DNS_IP);
            if (level != null && (InetHelper.isIpv4Literal(level) || InetHelper.isIpv6Literal(level))) {
                address = InetAddress.getByName(level);
            }
            InetSocketAddress remote = new InetSocketAddress(address, handlerFactory.getPort());
            handler = handlerFactory.createHandler(server, remote, connectionManager, type, this);
            handler.start();
            if (handler.getDnsProtocol() == InetHelper.DnsProtocol.DOT) {
                // queries that come during the TLS handshake wait in the handler: send them once it is ready
                final DnsHandler tls = handler;
                handler.prepare(new SimpleCallbackAPI<Void>() {
                    @Override
                    public void callback(Void unused) {
                        tls.prepare(this);
                    }
                });
            }
            handlers.put(server, handler);
        }
        return handler;
    }

    /** The DNS64 resolver of the active network, from the connection manager that keeps them (PathManager). */
    final DnsResolver getResolver() {
        try {
            return connectionManager instanceof DnsResolverManager
                    ? ((DnsResolverManager) connectionManager).getDefaultResolver() : null;
        } catch (NotFoundException e) {
            return null;
        }
    }

    /** An answer from a server: restore the client's id, let the filter rewrite it, write it to the tun. */
    @Override
    public void onRequest(DnsHandler handler, InetSocketAddress sourceAddress, InetSocketAddress destinationAddress,
                          ByteBuffer buffer, boolean modified) throws IOException {
        int[] queryId = {DnsRouteMap.getQueryIdFromBuffer(buffer)};
        DnsResolver resolver = getResolver();
        if (resolver != null) {
            try {
                // DNS64: an answer to a split query gets the query's id back (an A answer made AAAA)
                buffer = resolver.resolve(queryId, buffer, false, null, captureHandler);
            } catch (NotFoundException e) {
                LOGGER.debug("DNS: answer {} dropped: {}", queryId[0], e.getMessage());
                return;
            }
        }
        int remoteId = queryId[0];
        DnsRouteMap.Route route = routeMap.removeRoute(remoteId);
        if (route == null) {
            LOGGER.warn("DNS: answer {} from {} has no route", remoteId, sourceAddress);
            return;
        }
        route.markServerRecvDone();
        route.setAnswered(true);
        handler.clearUnanswered();
        DnsRouteMap.setQueryIdInBuffer(buffer, route.localId);
        ByteBuffer out = buffer;
        try {
            Message response = new Message(buffer.duplicate());
            route.setMessage(response, true);
            if (captureHandler instanceof FilterBuilder && ((FilterBuilder) captureHandler).captureDnsResponse(response)) {
                out = ByteBuffer.wrap(response.toWire());
            }
        } catch (IOException e) {
            LOGGER.warn("DNS: unparsable answer from {}: {}", sourceAddress, e.getMessage());
        }
        route.markComplete();
        answerWith(handler, route.serverAddress, route.clientAddress, out);
    }

    @Override
    public void onErrorChanged(DnsHandler handler, ConnectionType connectionType, boolean hasError, Exception exception) {
        LOGGER.warn("DNS: handler {} on {} error={} {}", handler.getRemoteAddress(), connectionType, hasError,
                exception == null ? "" : exception.getMessage());
    }

    /** Sends an ICMP unreachable for the packet through the handler of its server, if one exists. */
    public void sendUnreachable(IPPacket packet) throws IOException {
        DnsHandler handler;
        synchronized (this) {
            handler = handlers.get(new InetSocketAddress(packet.getDestination(), DNS_PORT));
        }
        if (handler instanceof UdpChannelReader) {
            ((UdpChannelReader) handler).sendUnreachable(packet);
        } else {
            LOGGER.warn("DNS: no reader to send unreachable for {}", packet.getDestination());
        }
    }

    final void answer(InetSocketAddress server, InetSocketAddress client, Message response) throws IOException {
        answerWith(getHandler(server), server, client, ByteBuffer.wrap(response.toWire()));
    }

    final void answerWith(DnsHandler handler, InetSocketAddress server, InetSocketAddress client, ByteBuffer out)
            throws IOException {
        handler.sendDatagram(server, client, out);
    }

    static Message refuse(Message request) {
        Message response = reply(request);
        response.getHeader().setRcode(Rcode.NXDOMAIN);
        return response;
    }

    static Message fail(Message request) {
        Message response = reply(request);
        response.getHeader().setRcode(Rcode.SERVFAIL);
        return response;
    }

    private static Message reply(Message request) {
        Message response = new Message(request.getHeader().getID());
        response.getHeader().setFlag(Flags.QR);
        if (request.getHeader().getFlag(Flags.RD)) {
            response.getHeader().setFlag(Flags.RD);
        }
        response.getHeader().setFlag(Flags.RA);
        if (request.getQuestion() != null) {
            response.addRecord(request.getQuestion(), org.xbill.DNS.Section.QUESTION);
        }
        return response;
    }

    /**
     * Runs every few seconds while started: drops routes that waited too long and counts each
     * against its handler; a handler with too many unanswered queries is stopped, to be made anew
     * on the next query.
     */
    public class HeartbeatTask implements Runnable {
        public Scheduler.ScheduledTask task;

        @Override
        public void run() {
            DnsResolver resolver = getResolver();
            for (DnsRouteMap.Route route : routeMap.expireRoutes(System.currentTimeMillis())) {
                if (resolver != null) {
                    // DNS64: the ids a split query still waits for go with its route
                    resolver.setListener(route);
                }
                DnsHandler handler;
                synchronized (DnsManager.this) {
                    handler = handlers.get(route.serverAddress);
                }
                if (handler != null && handler.incrementUnanswered() >= MAX_UNANSWERED) {
                    LOGGER.warn("DNS: {} unanswered by {}, recreating", handler.getUnansweredCount(),
                            route.serverAddress);
                    synchronized (DnsManager.this) {
                        handlers.remove(route.serverAddress);
                    }
                    handler.stop();
                }
            }
        }

        public void cancel() {
            if (task != null) {
                task.cancel();
                task = null;
            }
        }
    }
}
