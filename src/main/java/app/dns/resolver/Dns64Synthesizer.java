/*
 * Learns a network's DNS64 prefixes and uses them to make IPv4-only answers usable on an IPv6-only
 * link. Discovery sends an AAAA query for ipv4only.arpa to one known DNS server at a time.
 * PrefixDiscoveryListener strips the well-known IPv4 tail from each answer. On success the results
 * replace the shared prefixes set, a refresh is timed from the lowest TTL, and the NetworkService
 * is told. splitPackets turns a lone outgoing AAAA query into an A query plus the AAAA query, both
 * under new wire IDs recorded in pendingQueries; resolve maps the replies back and turns A answers
 * into synthesized AAAA answers. The prefixes set is also the lock for state, retryCount and
 * refreshTask.
 */
package app.dns.resolver;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.net.packets.IPPacket;
import com.velledex.net.packets.UDPHeader;
import com.velledex.utilities.ByteBufferHelper;
import com.velledex.utilities.NetworkTrafficRedirectingState;
import com.velledex.utilities.exceptions.InvalidInputException;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;
import com.velledex.web.net.InetHelper;

import app.account.lookup.VpnController;
import app.cache.file.AbstractConnectionManager;
import app.capture.CaptureHandler;
import app.net.connection.ConnectionManager;
import app.inject.FeatureManager;
import app.dns.route.DnsRouteMap;
import app.dns.route.DnsRouteMap.Route;
import app.settings.Asserts;
import app.settings.IpAddressInfo;
import app.settings.Scheduler;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.TaskScheduler;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.xbill.DNS.AAAARecord;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.DNSInput;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Record;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.ResolverListener;
import org.xbill.DNS.Section;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

/**
 * Discovers DNS64 network prefixes by querying the AAAA records of {@code ipv4only.arpa} and
 * synthesizes AAAA answers from A answers using those prefixes.
 */
public class Dns64Synthesizer implements DnsResolver, ConnectionManager.ConnectionListener {
    /**
     * Delay in MS before re-running discovery after repeated failures.
     */
    private static final long retryDelayMillis =
            TimeUnit.SECONDS.toMillis(10);

    /**
     * State of IPv6 prefix discovery.
     */
    public enum DiscoveryState {
        /**
         * UNKNOWN is the start state and also the state after a failed round or when no server is
         * known; only DISCOVERING stops a new round from starting.
         */
        UNKNOWN,
        DISCOVERING,
        /**
         * DISCOVERED is set by a successful round and also by clearPrefixes, so it can hold while
         * the prefix set is empty.
         */
        DISCOVERED,
        /**
         * NOTFOUND is set only after three failed rounds on an interface that is not IPv6-only.
         */
        NOTFOUND
    }

    /**
     * Well-known IPv4 addresses of {@code ipv4only.arpa}.
     */
    private static final Inet4Address[] wellKnownIpv4Addresses;

    static {
        // A parse failure here becomes an IllegalStateException, so the class fails to initialise
        // instead of running without these addresses.
        try {
            wellKnownIpv4Addresses = new Inet4Address[2];
            // getWellKnownAddresses hands out this array in this order, and the discovery listener
            // tries its entries in that order, stopping at the first one that matches an answer.
            wellKnownIpv4Addresses[0] =
                    (Inet4Address) InetHelper.parseIpAddress("192.0.0.170", InetHelper.InetAddressType.IPv4);
            wellKnownIpv4Addresses[1] =
                    (Inet4Address) InetHelper.parseIpAddress("192.0.0.171", InetHelper.InetAddressType.IPv4);
        } catch (InvalidInputException e) {
            throw new IllegalStateException(
                    "Invalid address given " + e.getMessage());
        }
    }

    /**
     * Timeout passed to each per-server resolver made during discovery, one second per server.
     */
    private static final long timeoutMillis = TimeUnit.SECONDS.toMillis(1);

    /**
     * Fixed endpoints written into the UDP header of every packet built by buildIpPacket; the
     * remote port 53 is the DNS port.
     */
    private static final InetSocketAddress localAddress;
    private static final InetSocketAddress remoteAddress;

    static {
        try {
            InetAddress localInetAddress = InetHelper.parseIpAddress("1.2.3.4", InetHelper.InetAddressType.IPv4);
            localAddress = new InetSocketAddress(localInetAddress, 8080);
            InetAddress remoteInetAddress = InetHelper.parseIpAddress("5.6.7.8", InetHelper.InetAddressType.IPv4);
            remoteAddress = new InetSocketAddress(remoteInetAddress, 53);
        } catch (InvalidInputException e) {
            throw new IllegalStateException("Invalid address given " + e.getMessage());
        }
    }

    private static final Logger LOG = MoboLogger.INSTANCE.getLogger(
            Dns64Synthesizer.class.getSimpleName());

    /**
     * Interface this instance serves; connection callbacks for any other type are ignored.
     */
    private final ConnectionType connectionType;
    /**
     * Supplies the metered status used in the synthesizing decision, and delivers the connection
     * callbacks this object registers for in the constructor.
     */
    private final ConnectionManager networkMonitor;
    private final SettingsStore2 preferences;
    private final FeatureManager connectivity;
    /**
     * Builds one resolver per DNS server address during discovery.
     */
    private final ResolverFactory resolverFactory;
    /**
     * Maps the wire IDs of queries built by buildIpPacket back to the client's original query ID.
     */
    private final Dns64RouteMap pendingQueries = new Dns64RouteMap();
    /**
     * Current prefixes, replaced as a whole by each successful discovery. Its monitor also guards
     * state, retryCount and refreshTask; shouldHandle, canReach and isAvailable read it without
     * the lock.
     */
    private final Set<Inet6Address> prefixes = new LinkedHashSet<>();

    /**
     * Addresses of this interface, cached from NetworkService.getValidAddress; isRoutable and the
     * retry choice in onFailure read it, and reset clears it.
     */
    private IpAddressInfo validAddress;
    private DiscoveryState state = DiscoveryState.UNKNOWN;
    /**
     * DNS servers from the last onConnected. It is null before that and after reset, and while it
     * is null discovery sends no query.
     */
    private List<InetAddress> dnsAddresses;
    /**
     * Pending refresh timer created by scheduleRefreshTask and cancelled by clearPrefixes.
     */
    private Scheduler.ScheduledTask refreshTask;
    /**
     * Counts failed discovery rounds since the last success or give-up, and decides between an
     * immediate and a delayed retry.
     */
    private int retryCount = 0;
    /**
     * Recomputed each time discovery starts; together with a non-empty prefix set it decides
     * whether splitPackets, resolve and synthesizeAnswers rewrite anything.
     */
    private boolean synthesizing;
    /**
     * Supplied by setCallbackHandler and asked for domain capture rules when deciding whether to
     * synthesize.
     */
    private VpnController listener;

    public Dns64Synthesizer(
            ConnectionType connectionType,
            ConnectionManager networkMonitor,
            SettingsStore2 preferences,
            AbstractConnectionManager networkController,
            FeatureManager connectivity,
            ResolverFactory resolverFactory) {
        this.connectionType = connectionType;
        this.networkMonitor = networkMonitor;
        this.preferences = preferences;
        this.connectivity = connectivity;
        this.resolverFactory = resolverFactory;
        // Registering here makes onConnected and onDisconnected drive discovery and reset for this
        // connection type.
        networkMonitor.addListener(this);
    }

    /**
     * Restarts discovery when one of four DNS-related settings changes and ignores all other
     * settings; while a round is in progress the restart does nothing.
     */
    @Override
    public void init(SettingKey setting, NetworkService context) {
        if (SettingKey.DNS_USE_SAFE_DNS == setting
                || SettingKey.DNS_EXPLICIT == setting
                || SettingKey.DOUBLE_TAP == setting
                || SettingKey.WIFI_LOADBAL_ENABLED == setting) {
            LOG.warn("DNS64: {} onPreferenceChange {}", connectionType, setting);
            discover(context);
        }
    }

    /**
     * Forgets everything learned about the connection. Nulling dnsAddresses makes the next
     * onConnected count as new even with the same server list, and nulling validAddress makes
     * setNetwork fetch it again.
     */
    public void reset() {
        clearPrefixes();
        dnsAddresses = null;
        validAddress = null;
        LOG.warn("DNS64: {} clearing validAddress", connectionType);
    }

    /**
     * Empties the prefix set and stops refreshes under the prefixes lock. It leaves the state
     * DISCOVERED, so afterwards isEnabled reports true while isAvailable reports false.
     */
    private void clearPrefixes() {
        LOG.info("DNS64: {} clear networkPrefixes", connectionType);
        synchronized (prefixes) {
            state = DiscoveryState.DISCOVERED;
            prefixes.clear();
            // Cancelling keeps a refresh that is still pending from starting a new round after the
            // prefixes were cleared.
            if (refreshTask != null) {
                refreshTask.cancel();
                refreshTask = null;
            }
            retryCount = 0;
        }
    }

    /**
     * Start discovery if it hasn't already started.
     *
     * @return if discovery started
     */
    private boolean startDiscoveryIfNeeded(NetworkService context) {
        // start becomes true only when DNS64 support is enabled and the interface has an IPv6
        // address but no IPv4 address; a dual-stack or IPv4-only interface clears the prefixes
        // instead.
        boolean start = false;
        synchronized (prefixes) {
            if (state != DiscoveryState.DISCOVERING) {
                if (preferences.getBooleanValue(SettingKey.DNS64_SUPPORTED)) {
                    // synthesizing also needs blocking to be active, domain capture rules or a
                    // metered network. listener is asked only when blocking is inactive, so
                    // setCallbackHandler must have run before that case is reached.
                    IpAddressInfo validAddrs = context.getValidAddress(true, connectionType);
                    start = validAddrs.hasIpv6Address() && !validAddrs.hasIpv4Address();
                    // Synthesize only on IPv6-only networks
                    synthesizing = start && (connectivity.isBlockActive()
                            || listener.hasDomainCaptureRules() || networkMonitor.isMetered());
                }
                // Marking DISCOVERING inside the lock means that a second caller arriving before
                // the replies come back only logs and returns.
                if (start) {
                    state = DiscoveryState.DISCOVERING;
                } else {
                    LOG.warn("DNS64: prefixes not used");
                    clearPrefixes();
                }
            } else {
                LOG.warn("DNS64: {} discovery already in progress", connectionType);
            }
        }

        // The query is sent outside the lock; its results arrive on the resolver's callback into
        // PrefixDiscoveryListener.
        if (start) {
            // found collects prefixes from every server tried in this round and keeps their
            // insertion order.
            Set<Inet6Address> found = new LinkedHashSet<>();
            List<String> dnsStrings = getDnsAddressStrings();
            // Without known DNS servers no query is sent and the state goes back to UNKNOWN, so
            // the servers' arrival (onConnected) starts discovery.
            if (!dnsStrings.isEmpty()) {
                LOG.warn("DNS64: {} starting discovery", connectionType);
                // minTtl starts at -1, meaning no TTL seen yet, and attempt 0 marks that no query
                // of this round has failed yet.
                queryServers(dnsStrings.iterator(), found, new AtomicLong(-1), 0, context);
                return true;
            } else {
                state = DiscoveryState.UNKNOWN;
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Query all servers for IPv6 prefixes and update {@code #discovered}, {@code minTtl} and
     * {@code state} with the results.
     */
    private void queryServers(
            final Iterator<String> it,
            final Set<Inet6Address> discovered,
            final AtomicLong minTtl,
            final int attempt,
            final NetworkService context) {
        // We must be able to run discovery
        if (it.hasNext()) {
            // Only one server is queried at a time; the listener moves on to the next server of
            // the same iterator only when this query fails.
            final String next = it.next();
            PrefixDiscoveryListener listener;
            try {
                Resolver resolver =
                        resolverFactory.makeResolver(connectionType, next,
                                networkMonitor, timeoutMillis, preferences);
                // Name.root makes the name absolute, so the query is for ipv4only.arpa with no
                // search suffix added.
                Name name = Name.fromString("ipv4only.arpa", Name.root);
                Message query = Message.newQuery(Record.newRecord(name, Type.AAAA, DClass.IN));
                // The listener carries the shared state of the whole round, so later servers add
                // to the same discovered set and minTtl.
                listener = new PrefixDiscoveryListener(this, next, minTtl, discovered, it,
                        attempt, context);
                // sendAsync returns at once; the outcome arrives later through receiveMessage or
                // handleException.
                Object id = resolver.sendAsync(query, listener);
                LOG.debug("DNS64: {} enqueued id={}", connectionType, id);
            } catch (UnknownHostException e) {
                Asserts.assertWithMessage(false,
                        "Invalid DNS address" + e.getMessage());
                LOG.warn("DNS64: {} invalid DNS address {}", connectionType, e.getMessage());

                // Try next address
                if (it.hasNext()) {
                    // A bad server address skips to the next one at the same attempt number,
                    // without waiting for any network reply.
                    queryServers(it, discovered, minTtl, attempt, context);
                } else if (attempt == 0) {
                    // The state goes back to UNKNOWN here only when attempt is 0, that is, when no
                    // query of this round has failed through the listener yet.
                    LOG.error("DNS64: all DNS addresses bad");
                    state = DiscoveryState.UNKNOWN;
                }
            } catch (TextParseException e) {
                Asserts.assertWithMessage(false,
                        "Invalid WKN " + e.getMessage());
                LOG.error("DNS64: {} invalid WKN {}", connectionType,
                        e.getMessage());
                // A parse failure of the fixed query name ends the round in UNKNOWN without trying
                // further servers.
                state = DiscoveryState.UNKNOWN;
            }
        } else {
            // Each caller checks for an empty server list or calls hasNext first, so this branch
            // only asserts.
            Asserts.assertWithMessage(false,
                    "DNS64: No servers to run discovery");
        }
    }

    /**
     * Rewrites responses of rerouted queries, synthesizing AAAA answers for A responses.
     */
    @Override
    public ByteBuffer resolve(
            int[] queryId,
            ByteBuffer response,
            boolean fromClient,
            Message msg,
            CaptureHandler captureHandler) throws NotFoundException {

        // Nothing is rewritten unless synthesis was enabled when discovery started and prefixes
        // exist; in that case the buffer is returned as given.
        if (!shouldHandle("onBeforeHandleDns")) {
            return response;
        }

        // Get route for query
        Route route = pendingQueries.getRoute(queryId[0]);
        // A null route means the reply's ID was not issued by buildIpPacket, so the reply passes
        // through.
        if (route != null) {
            // Only a route with no receive recorded for this direction is rewritten; any other
            // reply falls through unchanged.
            boolean recordValid = isRecordValid(route, fromClient);
            if (!recordValid) {
                // The route is removed before parsing, so it is gone even when parsing fails
                // below.
                pendingQueries.removeRoute(queryId[0]);
                try {
                    if (msg == null) {
                        // Parse only when no parsed message was passed in
                        msg = new Message(response.array());
                    }

                    // Only A or AAAA records count as an answer, so a reply that holds only a
                    // CNAME or SOA is treated as empty.
                    boolean noAnswer = !hasAddressRecords(msg.getSectionArray(Section.ANSWER));

                    // Drop empty pending responses
                    if (noAnswer && pendingQueries.hasPending(route.localId)) {
                        // Worked case: a client AAAA query with ID 7 is split into an A query and
                        // an AAAA query, both with local ID 7. If the AAAA reply reaches this
                        // check empty while the route map still reports a pending query for ID 7,
                        // it is dropped by throwing NotFoundException, and the A reply answers ID
                        // 7.
                        LOG.info("DNS64: {} lid={} rid={} dropping {}",
                                connectionType, route.localId, route.remoteId, msg);
                        throw new NotFoundException("No address, drop it");
                    }

                    // We must receive only a single question
                    Record[] questions = msg.getSectionArray(Section.QUESTION);
                    // Only single-question messages are expected; the assertion reports any other
                    // message, and the code below reads questions[0].
                    Asserts.assertFormatted(questions.length == 1,
                            "Unexpected msg: {}", msg);

                    try {
                        // An A reply here comes from the A query added by splitPackets, so it goes
                        // back to the client as a synthesized AAAA reply under the original ID.
                        if (questions[0].getType() == Type.A) {
                            // Send synthesized AAAA
                            response = synthesizeResponse(msg, response, captureHandler);
                            // Writing localId into the buffer and into queryId[0] gives the caller
                            // the client's ID for the reply.
                            DnsRouteMap.setQueryIdInBuffer(response, route.localId);
                            queryId[0] = route.localId;
                            LOG.info("DNS64: {} lid={} rid={} returning synthesized {}",
                                    connectionType, queryId[0], route.remoteId, msg);
                            return response;
                        } else {
                            // Other than A queries, let it through
                            DnsRouteMap.setQueryIdInBuffer(response, route.localId);
                            queryId[0] = route.localId;
                            LOG.info("DNS64: {} lid={} rid={} returning original {}",
                                    connectionType, queryId[0], route.remoteId, msg);
                        }
                    } finally {
                        // Runs on both paths, including when synthesis throws, so the route map
                        // records this direction as done.
                        pendingQueries.onRouteComplete(route, fromClient);
                    }
                    return response;
                } catch (IOException e) {
                    // A reply that cannot be parsed is returned as received, still carrying its
                    // wire ID.
                    LOG.warn("DNS64: {} unable to parse response {}",
                            connectionType, e.getMessage());
                }
            }
        }

        LOG.debug("DNS64: {} passing through rid={}", connectionType, queryId[0]);
        return response;
    }

    /**
     * Returns the server addresses as text for resolverFactory; the list is empty when onConnected
     * has not supplied servers or after reset.
     */
    private List<String> getDnsAddressStrings() {
        if (dnsAddresses != null) {
            List<String> strings = new LinkedList<>();
            for (InetAddress addr : dnsAddresses) {
                strings.add(addr.getHostAddress());
            }
            return strings;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Only a disconnect of this instance's connection type resets its state, and reset also
     * cancels any pending refresh.
     */
    @Override
    public void onDisconnected(ConnectionType connectionType) {
        if (connectionType == this.connectionType) {
            LOG.warn("DNS64: {} disconnected", connectionType);
            reset();
        }
    }

    /**
     * Builds the network prefix by copying the first 12 bytes of {@code network} and leaving the
     * last 4 bytes zero.
     *
     * @param network an IPv6 address which contains {@code address}
     * @param address the IPv4 address found in {@code network}
     * @return the IPv6 network prefix
     * @throws NotFoundException    if the last 4 bytes of {@code network} are not {@code address}
     * @throws UnknownHostException if the prefix bytes are not a valid address
     */
    static Inet6Address buildPrefixAddress(
            Inet6Address network,
            Inet4Address address)
            throws NotFoundException, UnknownHostException {
        if (hasPrefix(network, address)) {
            byte[] bytes = network.getAddress();
            byte[] prefixBytes = new byte[bytes.length];
            Asserts.assertCondition(prefixBytes.length == 16
                    && address.getAddress().length == 4);
            // The loop stops at 16 minus 4, so the last four bytes keep the zero value Java gives
            // new arrays.
            for (int i = 0; i < prefixBytes.length - address.getAddress().length; i++) {
                prefixBytes[i] = (byte) (bytes[i] & 0xff);
            }
            // getByAddress with 16 bytes yields an Inet6Address, which is why the cast holds.
            return (Inet6Address) Inet6Address.getByAddress(prefixBytes);
        } else {
            throw new NotFoundException(network + " does not have prefix for " + address);
        }
    }

    /**
     * Compares the four IPv4 bytes, as unsigned values, with bytes 12 to 15 of the IPv6 address
     * and returns false at the first difference.
     */
    private static boolean hasPrefix(Inet6Address network, Inet4Address address) {
        byte[] bytes = network.getAddress();
        byte[] addrBytes = address.getAddress();
        Asserts.assertCondition(bytes.length == 16 && addrBytes.length == 4);
        for (int i = 0; i < 4; i++) {
            // The byte must match starting at END -4
            if ((addrBytes[i] & 0xff) != (bytes[i + 16 - 4] & 0xff)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks for records of type {@link Type#A} or {@link Type#AAAA}.
     */
    private boolean hasAddressRecords(Record[] records) {
        // Returns at the first A or AAAA record; an empty array gives false.
        for (Record val : records) {
            if (val.getType() == Type.AAAA || val.getType() == Type.A) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ignored; only onConnected and onDisconnected change the state of this instance.
     */
    @Override
    public void onPrimaryConnectionChanged(ConnectionType state) {
        // Not used
    }

    /**
     * operation only labels the trace log. The prefix set is read here without taking its lock.
     */
    private boolean shouldHandle(String operation) {
        boolean shouldHandle = synthesizing && !prefixes.isEmpty();
        if (!shouldHandle) {
            LOG.trace("DNS64: {} {} not handling (synthesizing={} prefixes={})",
                    connectionType, operation, synthesizing, prefixes);
        }
        return shouldHandle;
    }

    /**
     * Checks if {@code msg} has a question of the given record type.
     */
    private boolean hasRecordType(Message msg, int type) {
        // Scans every question, so a message that asks for both A and AAAA reports true for each
        // type.
        Record[] questions = msg.getSectionArray(Section.QUESTION);
        boolean has = false;
        for (Record record : questions) {
            if (record.getType() == type) {
                has = true;
                break;
            }
        }
        return has;
    }

    /**
     * Checks the route's receive state for the given direction.
     */
    private boolean isRecordValid(Route route, boolean fromClient) {
        // fromClient selects which receive flag of the route is checked; the other flag is not
        // looked at.
        return ((fromClient && route.hasPathRecv())
                || (!fromClient && route.hasServerRecv()));
    }

    /**
     * Build an {@link IPPacket} wrapping the provided {@link Message} after registering a route
     * that maps its ID to a new remote ID.
     */
    private IPPacket buildIpPacket(Message message) {
        // The incoming ID becomes the route's local ID and the route's remote ID replaces it on
        // the wire, so resolve can map the reply back.
        int localRequestId = message.getHeader().getID();
        Route route = pendingQueries.createRoute(localRequestId);

        // Rewrite header
        message.getHeader().setID(route.remoteId);

        // Serialised after the ID change so that the packet carries the remote ID.
        byte[] data = message.toWire();
        UDPHeader header = new UDPHeader(localAddress.getAddress(), remoteAddress.getAddress());
        // The UDP header is built from the fixed endpoints over the serialised message; the header
        // bytes are then copied first and the DNS bytes after them.
        header.build(1, localAddress, remoteAddress, ByteBuffer.wrap(data),
                false);
        // Sized to hold exactly the header plus the payload; flip then readies the buffer for
        // reading from position zero.
        ByteBuffer buffer = ByteBuffer.allocate(header.getBuffer().limit() + data.length);
        buffer.put(header.getBuffer());
        buffer.put(data);

        ByteBufferHelper.flip(buffer);
        LOG.debug("DNS64: {} lid={} rid={} {}",
                connectionType, route.localId, route.remoteId, message);
        return new IPPacket(buffer);
    }

    /**
     * Drops the pending remote IDs filed under the route's remote ID and logs them when there were
     * any.
     */
    @Override
    public void setListener(Route route) {
        List<Integer> dropped = pendingQueries.removePending(route.remoteId);
        if (dropped != null) {
            LOG.debug("DNS64: {} dropping remoteIds {} for {}",
                    connectionType, dropped, route.remoteId);
        }
    }

    /**
     * Called when network prefix discovery completes successfully.
     */
    private void scheduleRefreshTask(long ttlSeconds, final NetworkService context) {
        // A refresh that is still pending when a new one is scheduled is cancelled first, so
        // refreshTask holds at most one live timer.
        synchronized (prefixes) {
            if (refreshTask != null && !refreshTask.isDone()) {
                Asserts.assertWithMessage(refreshTask.cancel(),
                        "Do not enqueue multiple refreshes");
            }

            // Bound the refresh time
            long seconds = ttlSeconds > 10 ? ttlSeconds - 10 : ttlSeconds;
            // Worked case: a minimum TTL of 300 s refreshes after 290 s, that is 290000 ms; a TTL
            // of 10 s or less is used as it is, so a TTL of 0 refreshes at once.
            long millis = TimeUnit.SECONDS.toMillis(seconds);
            LOG.debug("DNS64: {} scheduling network prefix refresh in {} MS",
                    connectionType, millis);
            // The refresh runs a whole discovery round with the context captured here.
            refreshTask = TaskScheduler.INSTANCE.scheduleAfter(new Runnable() {
                @Override
                public void run() {
                    triggerDiscovery(Dns64Synthesizer.this, context);
                }
            }, millis);
        }
    }

    @Override
    public IPPacket[] splitPackets(IPPacket packet) {
        // Without active synthesis the packet is forwarded as the only element.
        if (!shouldHandle("onBeforeSendDns")) {
            return new IPPacket[]{packet};
        }

        try {
            ByteBuffer payload = IPPacket.getDnsRequestPayload(packet);
            // Wraps the same backing array and moves to the payload's position so that Message
            // parses from the DNS header onward.
            ByteBuffer dnsInput = ByteBuffer.wrap(payload.array());
            dnsInput.position(payload.position());
            Message message = new Message(dnsInput);

            // Store query ID, then add an A request for single AAAA requests
            int queryId = message.getHeader().getID();
            Record[] questions = message.getSectionArray(Section.QUESTION);

            // Create a new route only for AAAA requests
            boolean isAAAA = hasRecordType(message, Type.AAAA);
            boolean isA = hasRecordType(message, Type.A);
            // Only a query asking for AAAA without A is split; one asking for both, or for
            // neither, passes through. Worked case: an AAAA query with ID 7 yields an A query and
            // the original AAAA query, each with a fresh remote ID and both routed back to ID 7.
            if (isAAAA && !isA && questions.length > 0) {
                Asserts.assertFormatted(questions.length == 1,
                        "Unexpected DNS query: {}", message);

                // Forward the original AAAA request under a new remote ID
                IPPacket aaaaPacket = buildIpPacket(message);

                // Build the A request with the original ID
                Name name = questions[0].getName();
                // Only the name is taken from the original question; the class is fixed to IN.
                Message aRequest = Message.newQuery(Record.newRecord(name, Type.A, DClass.IN));
                // Giving the A query the original ID makes buildIpPacket file its route under the
                // same local ID as the AAAA query.
                aRequest.getHeader().setID(queryId);
                IPPacket aPacket = buildIpPacket(aRequest);
                // The A query comes first in the returned array.
                return new IPPacket[]{aPacket, aaaaPacket};
            } else {
                // Otherwise pass the packet through unchanged
                return new IPPacket[]{packet};
            }
        } catch (IOException e) {
            // A request that cannot be parsed is forwarded unchanged.
            LOG.warn("DNS64: {} unable to parse request {}", connectionType, e.getMessage());
            return new IPPacket[]{packet};
        }
    }

    /**
     * Handles A response, synthesizing AAAA if appropriate.
     *
     * @return the response buffer
     */
    private ByteBuffer synthesizeResponse(
            Message message,
            ByteBuffer recycleable,
            CaptureHandler captureHandler) {
        // Update message
        synthesizeAnswers(message, captureHandler);

        // Convert A question to AAAA
        Record[] questions = message.getSectionArray(Section.QUESTION);
        // Swaps the single A question for an AAAA question on the same name, so the reply matches
        // what the client asked.
        if (questions.length == 1 && questions[0].getType() != Type.AAAA) {
            message.addRecord(
                    Record.newRecord(questions[0].getName(), Type.AAAA, DClass.IN),
                    Section.QUESTION);
            message.removeRecord(questions[0], Section.QUESTION);
        }

        LOG.trace("DNS64: {} returning synthesized {}", connectionType, message);

        // Recycle buffer if possible
        byte[] wire = message.toWire();
        // Each 4-byte A address becomes 16 bytes per prefix, so the message usually grows. When
        // the original buffer still has room it is reused: cleared, filled with the new wire form
        // and flipped. Otherwise a new buffer wraps a fresh serialisation.
        if (recycleable.capacity() >= wire.length) {
            ByteBufferHelper.clear(recycleable);
            recycleable.put(wire);
            ByteBufferHelper.flip(recycleable);
            return recycleable;
        } else {
            return ByteBuffer.wrap(message.toWire());
        }
    }

    /**
     * Replaces IPv4 answers with synthesized IPv6 versions
     *
     * @param message answer section containing A records
     * @return if synthesized
     */
    public boolean synthesizeAnswers(Message message, CaptureHandler captureHandler) {
        // Works on a copy so that prefix changes during the loop do not affect this message. With
        // no prefixes, or with synthesis off, the message is left untouched and false is returned.
        Set<Inet6Address> current = new LinkedHashSet<>(prefixes);
        if (!current.isEmpty() && shouldHandle("updateAnswers")) {
            // The answer section is emptied and rebuilt. Each A record becomes one AAAA record per
            // prefix, existing AAAA records are dropped, and other records such as CNAME are put
            // back in their original order relative to the new records.
            Record[] answers = message.getSectionArray(Section.ANSWER);
            message.removeAllRecords(Section.ANSWER);

            // Synthesize AAAA versions of each A
            for (Record val : answers) {
                if (val instanceof ARecord) {
                    // Embed IPv4 into IPv6 prefixes
                    ARecord aRecord = (ARecord) val;
                    InetAddress a4Type = aRecord.getAddress();
                    // embedIpv4InIpv6 returns one byte array per prefix it can use, and the set is
                    // iterated in the order it gives.
                    Set<byte[]> aaaaTypes =
                            InetHelper.embedIpv4InIpv6(a4Type.getAddress(), current);

                    // Add synthesized records
                    for (byte[] bytes : aaaaTypes) {
                        try {
                            // The synthesized record keeps the A record's owner name, class and
                            // TTL.
                            Record record = new AAAARecord(
                                    val.getName(),
                                    val.getDClass(),
                                    val.getTTL(),
                                    InetAddress.getByAddress(bytes));
                            message.addRecord(record, Section.ANSWER);
                            String from = val.rdataToString();
                            String to = record.rdataToString();
                            LOG.info("DNS64: {} synthesized AAAA {} -> {}",
                                    connectionType, from, to);

                            // Rewrite IPv4 to synthesized IPv6 for log
                            if (captureHandler != null) {
                                // The capture handler, when one is given, receives the
                                // IPv4-to-IPv6 mapping together with the TTL.
                                captureHandler.recordEvent(from, to, val.getTTL());
                            }
                        } catch (UnknownHostException e) {
                            // A byte array that is not a valid address is skipped, and the other
                            // synthesized records stay in place.
                            Asserts.assertWithMessage(false,
                                    "Error synthesizing address " + e.getMessage());
                            LOG.error("DNS64: {} error synthesizing address {}: rec={}",
                                    connectionType, e.getMessage(), val);
                        }
                    }
                } else if (!(val instanceof AAAARecord)) {
                    // Don't drop non-host records
                    message.addRecord(val, Section.ANSWER);
                }
            }
            // true means the answer section was rebuilt, even when it held no A record.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called when DNS servers reachable over this interface change.
     *
     * @param dnsAddrs servers reachable over {@code connectionType}
     */
    @Override
    public void onConnected(
            ConnectionType type,
            List<InetAddress> dnsAddrs) {
        if (type == connectionType) {
            // A list equal to the stored one element by element, in the same order, counts as a
            // duplicate and starts nothing.
            if (dnsAddrs.equals(dnsAddresses)) {
                LOG.warn("DNS64: {} ignoring duplicate connected (incoming={} existing={})",
                        type, dnsAddrs, dnsAddresses);
                return;
            }

            // Update servers and perform discovery
            LOG.warn("DNS64: {} connected dnsAddrs {}", type, dnsAddrs);
            // The servers are stored before the context lookup, so they are kept even when no
            // context is registered.
            this.dnsAddresses = dnsAddrs;
            try {
                // When ResolverContextHolder has no context, the NotFoundException is caught and
                // discovery waits for another trigger.
                NetworkService context = ResolverContextHolder.getContext();
                // validAddress is refreshed for every new server list, whereas setNetwork fills it
                // only when it is empty.
                validAddress = context.getValidAddress(true, type);
                LOG.warn("DNS64: {} validAddress {}", type, validAddress);
                discover(context);
            } catch (NotFoundException e) {
            }
        }
    }

    @Override
    public boolean canReach(Inet6Address address) {
        // Checks a copy of the prefixes and returns true as soon as one prefix matches the address
        // under InetHelper.prefixMatches6 with the argument 12; with no prefixes it returns false.
        Set<Inet6Address> current = new LinkedHashSet<>(prefixes);
        if (current.isEmpty()) {
            return false;
        } else {
            for (Inet6Address prefix : current) {
                if (InetHelper.prefixMatches6(prefix, address, 12)) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public InetAddress mapToIpv6(Inet4Address addr) throws NotFoundException {
        // Uses a copy of the field, which this local variable shadows.
        Set<Inet6Address> prefixes = new LinkedHashSet<>(this.prefixes);
        if (prefixes.isEmpty()) {
            throw new NotFoundException("No network prefixes for " + connectionType);
        }

        // Embed IPv4 in first usable prefix
        Set<byte[]> addresses = InetHelper.embedIpv4InIpv6(addr.getAddress(), prefixes);
        if (!addresses.isEmpty()) {
            // Takes the first array that the helper's set yields, so with several prefixes the
            // choice follows that set's order.
            byte[] bytes = addresses.toArray(new byte[0][])[0];
            try {
                InetAddress ipv6 = InetAddress.getByAddress(bytes);
                LOG.debug("DNS64: {} updated {} -> {}", connectionType, addr, ipv6);
                return ipv6;
            } catch (UnknownHostException e) {
                Asserts.assertWithMessage(false,
                        "Invalid input address " + addr);
            }
        }

        // Reached when the helper returns no address or the bytes do not form one.
        throw new IllegalStateException("IPv6 prefix unexpectedly failed for " + addr);
    }

    /**
     * Returns whether the IPv6 prefix discovery has finished.
     */
    public boolean isEnabled() {
        // Read under the lock; returns true once a round has ended with or without prefixes, and
        // also after clearPrefixes.
        synchronized (prefixes) {
            return state == DiscoveryState.DISCOVERED || state == DiscoveryState.NOTFOUND;
        }
    }

    /**
     * Starts the network prefix discovery for this connection.
     */
    @Override
    public void setNetwork(NetworkService context) {
        LOG.warn("DNS64: {} start", connectionType);
        // The address information is fetched only when it is not cached; reset clears it and
        // onConnected refreshes it.
        if (validAddress == null) {
            validAddress = context.getValidAddress(true, connectionType);
            LOG.warn("DNS64: {} validAddress {}", connectionType, validAddress);
        }
        discover(context);
    }

    @Override
    public void onNetworkTrafficRedirectingStateChange(NetworkTrafficRedirectingState state) {
        // Only STARTED republishes the prefixes, copied under the lock, to the context; an empty
        // set publishes nothing.
        if (state == NetworkTrafficRedirectingState.STARTED) {
            Set<Inet6Address> prefixCpy;
            synchronized (prefixes) {
                prefixCpy = new HashSet<>(prefixes);
            }

            if (!prefixCpy.isEmpty()) {
                try {
                    NetworkService vpnPlatform = ResolverContextHolder.getContext();
                    vpnPlatform.onDns64PrefixesDiscovered(prefixCpy, connectionType);
                } catch (NotFoundException e) {
                    // When no context is registered at this point, the assertion trips and nothing
                    // is published.
                    Asserts.assertWithMessage(false,
                            "SharedVpnPlatformProvider.setSharedVpnPlatform() must be called "
                                    + "before VPN started");
                }
            }
        }
    }

    /**
     * Trigger discovery.
     */
    private void discover(NetworkService context) {
        // Every trigger goes through this single entry, so the DISCOVERING check applies to each
        // of them.
        startDiscoveryIfNeeded(context);
    }

    /**
     * Helper method to trigger discovery.
     */
    private static void triggerDiscovery(Dns64Synthesizer synthesizer, NetworkService context) {
        // Static entry used by the scheduled tasks, which hold the synthesizer only as a field.
        synthesizer.discover(context);
    }

    @Override
    public void stop() {
        // Has the same effect as reset: prefixes, servers and the address cache are cleared and
        // any refresh is cancelled.
        LOG.warn("DNS64: {} stop", connectionType);
        reset();
    }

    @Override
    public void setCallbackHandler(VpnController listener) {
        this.listener = listener;
    }

    @Override
    public boolean isRoutable(InetAddress destination) {
        // Until address information is known, every destination is reported as not routable.
        if (validAddress != null) {
            return InetHelper.isAllowedFamily(destination, validAddress);
        } else {
            return false;
        }
    }

    @Override
    public boolean isAvailable() {
        // True only while the current prefix set is non-empty; the set is read without its lock.
        return !prefixes.isEmpty();
    }

    /**
     * Task which retries IPv6 prefix discovery.
     */
    private static class RetryTask implements Runnable {
        private final PrefixDiscoveryListener listener;

        RetryTask(PrefixDiscoveryListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            // Starts a fresh round from the first server, using the synthesizer and context of the
            // failed round's listener.
            triggerDiscovery(listener.synthesizer, listener.networkService);
        }
    }

    /**
     * Task which retries IPv6 prefix discovery after repeated failures.
     */
    private static class DelayedRetryTask implements Runnable {
        private final PrefixDiscoveryListener listener;

        DelayedRetryTask(PrefixDiscoveryListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            // Has the same effect as RetryTask; only the delay with which it is scheduled differs.
            Dns64Synthesizer synthesizer = listener.synthesizer;
            NetworkService networkService = listener.networkService;
            triggerDiscovery(synthesizer, networkService);
        }
    }

    /**
     * Listens for prefix discovery responses.
     */
    private static class PrefixDiscoveryListener implements ResolverListener {
        private final Dns64Synthesizer synthesizer;
        private final String server;
        /**
         * minTtl and discovered are shared by every listener of one round, so each server attempt
         * adds to the same values.
         */
        private final AtomicLong minTtl;
        private final Set<Inet6Address> discovered;
        /**
         * The iterator of the round's servers; advancing it moves later attempts past this server.
         */
        private final Iterator<String> it;
        /**
         * Number of failed queries in this round before this one.
         */
        private final int attempt;
        private final NetworkService networkService;

        PrefixDiscoveryListener(
                Dns64Synthesizer synthesizer,
                String server,
                AtomicLong minTtl,
                Set<Inet6Address> discovered,
                Iterator<String> it,
                int attempt,
                NetworkService networkService) {
            this.synthesizer = synthesizer;
            this.server = server;
            this.minTtl = minTtl;
            this.discovered = discovered;
            this.it = it;
            this.attempt = attempt;
            this.networkService = networkService;
        }

        @Override
        public void receiveMessage(Object id, Message m) {
            try {
                // Try to find an AAAA record in the response
                Record[] response = m.getSectionArray(Section.ANSWER);
                // Any received message counts as success, even one with no answers, and such a
                // round ends with an empty prefix set.
                if (response.length > 0) {
                    for (Record val : response) {
                        LOG.info("DNS64: {} {} discovered {}",
                                synthesizer.connectionType, server, val);
                        if (val instanceof AAAARecord) {
                            // Track TTL and IPv6 prefix
                            AAAARecord aaaaRecord = (AAAARecord) val;
                            byte[] address = aaaaRecord.getAddress().getAddress();
                            long ttl = aaaaRecord.getTTL();
                            // Keeps the lowest TTL across all AAAA answers, with -1 meaning none
                            // seen yet. Worked case: TTLs of 600 and then 300 leave 300.
                            if (minTtl.get() == -1 || minTtl.get() > ttl) {
                                minTtl.set(ttl);
                            }

                            // Try each reserved IPv4 address
                            Inet4Address[] reserved = getWellKnownAddresses();
                            // The first well-known IPv4 address whose bytes end the answer
                            // supplies the prefix and the loop breaks there; an address that does
                            // not match only logs at debug level.
                            for (Inet4Address prefix : reserved) {
                                try {
                                    // Extract subnet prefix from returned address
                                    Inet6Address aaaa = (Inet6Address) Inet6Address.getByAddress(address);
                                    Inet6Address prefixAddress = Dns64Synthesizer.buildPrefix(aaaa, prefix);
                                    discovered.add(prefixAddress);
                                    LOG.info("DNS64: {} added prefix {} found for {}",
                                            synthesizer.connectionType, prefixAddress, prefix);
                                    break;
                                } catch (UnknownHostException e) {
                                    LOG.warn("DNS64: {} Invalid address returned: {}",
                                            synthesizer.connectionType, e.getMessage());
                                } catch (NotFoundException e) {
                                    LOG.debug("DNS64: {} not an IPv6 prefix: {}",
                                            synthesizer.connectionType, e.getMessage());
                                }
                            }
                        }
                    }
                } else {
                    LOG.warn("DNS64: {} {} returned no records rcode={}",
                            synthesizer.connectionType, server, m.getRcode());
                }
            } finally {
                // Placed in finally, so an exception thrown while reading the answers still ends
                // the round as a success.
                handleResult(null);
            }
        }

        public void messageCreated(Message m) {
            LOG.debug("DNS64: {} created {}", synthesizer.connectionType, m);
        }

        @Override
        public void handleException(Object id, Exception e) {
            LOG.warn("DNS64: {} id={} exception={}", synthesizer.connectionType, id, e);
            handleResult(e);
        }

        /**
         * A null exception means a reply arrived. An exception moves on to the next server of the
         * same round when one remains; otherwise the round fails.
         */
        private void handleResult(Exception exception) {
            if (exception != null) {
                // Continue if any servers remain
                if (it.hasNext()) {
                    LOG.warn("DNS64: discovery trying next server");
                    continueDiscovery(synthesizer, it, discovered, minTtl, attempt + 1, networkService);
                } else {
                    onFailure();
                }
            } else {
                onSuccess();
            }
        }

        /**
         * Swaps in the round's prefixes under the lock, replacing the old set whole rather than
         * merging into it.
         */
        private void onSuccess() {
            synchronized (synthesizer.prefixes) {
                synthesizer.state = DiscoveryState.DISCOVERED;
                synthesizer.retryCount = 0;
                synthesizer.prefixes.clear();
                synthesizer.prefixes.addAll(discovered);
            }

            // Schedule a refresh
            if (minTtl.get() != -1) {
                // A round without an AAAA answer has no TTL, so no refresh is scheduled for it.
                scheduleRefresh(synthesizer, minTtl.get(), networkService);
            }

            // discovered reflects all prefixes since they're only ever added to, never removed
            networkService.onDns64PrefixesDiscovered(discovered, synthesizer.connectionType);
            LOG.warn("DNS64: {} new network prefixes: {} TTL: {}",
                    synthesizer.connectionType, discovered, minTtl);
        }

        /**
         * Worked case: the first and second failures raise retryCount to 1 and 2 and rerun at
         * once. The third raises it to 3 and, on an IPv6-only interface, schedules a rerun after
         * 10000 ms. retryCount is not reset there, so each later failure also waits 10000 ms until
         * a success or clearPrefixes resets it.
         */
        private void onFailure() {
            synchronized (synthesizer.prefixes) {
                synthesizer.state = DiscoveryState.UNKNOWN;
                synthesizer.retryCount++;
                if (synthesizer.retryCount < 3) {
                    TaskScheduler.INSTANCE.execute(new RetryTask(this));
                } else {
                    // The IPv6-only check uses the cached validAddress; when that is null the
                    // round gives up with NOTFOUND.
                    IpAddressInfo validAddrs = synthesizer.validAddress;
                    boolean ipv6Only = validAddrs != null
                            && validAddrs.hasIpv6Address() && !validAddrs.hasIpv4Address();
                    if (ipv6Only) {
                        // Schedule a retry if endpoint is IPv6 only
                        LOG.warn("DNS64: {} network discovery failed, retrying in {} MS",
                                synthesizer.connectionType, getRetryDelay());
                        TaskScheduler.INSTANCE.scheduleAfter(new DelayedRetryTask(this),
                                getRetryDelay());
                    } else {
                        // Give up since endpoint isn't IPv6 only
                        synthesizer.retryCount = 0;
                        LOG.warn("DNS64: {} network discovery failed",
                                synthesizer.connectionType);
                        synthesizer.state = DiscoveryState.NOTFOUND;
                    }
                }
            }
        }
    }

    /**
     * Lets the nested listener reach buildPrefixAddress.
     */
    private static Inet6Address buildPrefix(Inet6Address network, Inet4Address addr)
            throws NotFoundException,
            UnknownHostException {
        return buildPrefixAddress(network, addr);
    }

    /**
     * Continues discovery using the specified iterator.
     */
    private static void continueDiscovery(
            Dns64Synthesizer synthesizer, Iterator<String> it, Set<Inet6Address> discovered,
            AtomicLong minTtl, int attempt, NetworkService networkService) {
        // Continues the same round with the same iterator, prefix set and minTtl.
        synthesizer.queryServers(it, discovered, minTtl, attempt, networkService);
    }

    private static long getRetryDelay() {
        return retryDelayMillis;
    }

    private static void scheduleRefresh(Dns64Synthesizer synthesizer, long minTtl,
                                        NetworkService context) {
        synthesizer.scheduleRefreshTask(minTtl, context);
    }

    /**
     * Returns the static array itself, not a copy.
     */
    static Inet4Address[] getWellKnownAddresses() {
        return wellKnownIpv4Addresses;
    }

    static Logger getLogger() {
        return LOG;
    }

    static ConnectionType getConnectionType(Dns64Synthesizer synthesizer) {
        return synthesizer.connectionType;
    }

    /**
     * Returns the count as it was before the increment.
     */
    static int incrementRetryCount(Dns64Synthesizer synthesizer) {
        return synthesizer.retryCount++;
    }

    static int setRetryCount(Dns64Synthesizer synthesizer, int i) {
        synthesizer.retryCount = i;
        return i;
    }

    static int getRetryCount(Dns64Synthesizer synthesizer) {
        return synthesizer.retryCount;
    }

    /**
     * Sets the state without taking the prefixes lock.
     */
    static DiscoveryState setState(Dns64Synthesizer synthesizer, DiscoveryState state) {
        synthesizer.state = state;
        return state;
    }

    /**
     * Returns the live set, which is also the monitor that guards state and retryCount.
     */
    static Set<Inet6Address> getPrefixes(Dns64Synthesizer synthesizer) {
        return synthesizer.prefixes;
    }

    static IpAddressInfo getValidAddress(Dns64Synthesizer synthesizer) {
        return synthesizer.validAddress;
    }
}
