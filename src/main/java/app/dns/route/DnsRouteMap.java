/*
 * Keeps a table of in-flight DNS queries keyed by a 16-bit remote id, and reads or rewrites the
 * DNS transaction id inside raw UDP packets. addRoute picks a free id through nextRouteId and
 * stores a Route, which callers then look up with getRoute. The routes are deleted through
 * removeRoute, removeIfComplete, or expireRoutes once they have waited more than 30 seconds. Each
 * Route records send and receive timestamps for the client, server and path legs, and its queries
 * about completion and waiting are worked out from which of those timestamps are still zero.
 * Access to the map goes through `lock`.
 */
package app.dns.route;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.net.packets.IPPacket;
import com.velledex.utilities.Platform;
import com.velledex.utilities.exceptions.InvalidInputException;
import com.velledex.utilities.logging.MoboLogger;
import com.velledex.web.net.InetHelper;

import app.net.connection.UidResolver;
import app.settings.Asserts;
import app.settings.ByteBuffers;
import app.dns.resolver.DnsManager;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.xbill.DNS.Message;

public class DnsRouteMap {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(DnsRouteMap.class.getSimpleName());
    /**
     * Static, so one counter is shared by every DnsRouteMap instance; only its low 16 bits are
     * used as an id.
     */
    public static int routeCounter = 0;
    /**
     * Guards `routes` in every method that reads or changes the map.
     */
    public final Object lock = new Object();
    /**
     * Keyed by the remote id handed out by nextRouteId, which is the route's `remoteId`, not the
     * caller's local id.
     */
    public final Map<Integer, Route> routes = new HashMap<>();

    public DnsRouteMap() {
        Asserts.assertWithMessage(
                true,
                "Route timeout must be greater than PathManager DNS timeout to allow PathManager to evaluate DNS responsiveness"
        );
    }

    /**
     * Reads four bytes at the DNS header and shifts away the low 16 bits, leaving the first two
     * bytes as an unsigned value from 0 to 65535; for a 20-byte IPv4 header the bytes read start
     * at offset 28.
     */
    public static int getQueryId(IPPacket packet) throws InvalidInputException {
        int dnsOffset = getDnsOffset(packet);
        if (packet.getBuffer().limit() < dnsOffset) {
            LOG.error("Bad DNS query packet: limit={} headerlen={} payloadlen={}", packet.getBuffer().limit(), packet.getHeaderLen(), packet.getPayloadLen());
            throw new InvalidInputException("No DNS query found");
        }
        // the DNS transaction id is the first 16 bits of the DNS header
        return packet.getBuffer().getInt(dnsOffset) >>> 16;
    }

    /**
     * Same extraction as getQueryId, for a buffer that already starts at the DNS header.
     */
    public static int getQueryIdFromBuffer(ByteBuffer buffer) {
        return buffer.getInt(0) >>> 16;
    }

    // IP header followed by the 8-byte UDP header
    public static int getDnsOffset(IPPacket packet) {
        return packet.getHeaderLen() + 8;
    }

    /**
     * The cast keeps only the low 16 bits of `id`, so 0x12345 is written as 0x2345.
     */
    public static void setQueryId(IPPacket packet, int id) {
        int dnsOffset = getDnsOffset(packet);
        packet.getBuffer().putShort(dnsOffset, (short) id);
    }

    public static void setQueryIdInBuffer(ByteBuffer buffer, int id) {
        buffer.putShort(0, (short) id);
    }

    /**
     * The route id is taken and the route stored under one hold of `lock`, so a concurrent
     * addRoute sees the id as used. With debug logging on, every stored route is walked to total
     * the backing-array sizes of the packets they still hold.
     */
    public DnsRouteMap.Route addRoute(int localId, InetSocketAddress src, InetSocketAddress dst, DnsManager.HeartbeatTask sourceType, IPPacket packet) {
        synchronized (this.lock) {
            int id = this.nextRouteId();
            DnsRouteMap.Route route = new DnsRouteMap.Route(localId, id, src, dst, sourceType, packet);
            this.routes.put(id, route);
            if (LOG.isDebugEnabled()) {
                long byteCount = 0L;

                for (Route r : this.routes.values()) {
                    IPPacket p = r.packet;
                    // Counts the whole backing array, not just its limit; routes whose packet was
                    // already released count as zero.
                    byteCount += p == null ? 0L : p.getBuffer().array().length;
                }

                LOG.debug("DNS: routemap entries {} total packet size {}", this.routes.size(), byteCount);
            }

            return route;
        }
    }

    public void logRoutes() {
        if (LOG.isDebugEnabled()) {
            synchronized (this.lock) {
                LOG.debug("dnsMap entries: {}", Arrays.toString(this.routes.keySet().toArray(new Integer[0])));
            }
        }
    }

    public DnsRouteMap.Route getRoute(int id) {
        Route r;
        synchronized (this.lock) {
            r = this.routes.get(id);
        }

        return r;
    }

    /**
     * Masks the counter to 16 bits and skips any id still in the map; a counter of 65536 yields 0,
     * or 1 if 0 is taken. It is synchronized on this object, not on `lock`.
     */
    public final synchronized int nextRouteId() {
        int id;
        do {
            id = routeCounter++ & '\uffff';
        } while (this.routes.containsKey(id));

        return id;
    }

    public DnsRouteMap.Route removeRoute(int id) {
        synchronized (this.lock) {
            return this.routes.remove(id);
        }
    }

    /**
     * A route counts as complete only when it is answered and neither the client timer nor the
     * server timer is still running; it is removed by `remoteId`, the key it was stored under.
     */
    public boolean removeIfComplete(Route route) {
        if (route.isAnswered() && route.isClientTimed() && route.isPathComplete()) {
            this.removeRoute(route.remoteId);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Drops every route whose getWaitTime exceeds 30000 ms and returns the dropped routes to the
     * caller. Routes with no send time recorded have a wait of 0 and are never dropped here.
     */
    public Set<DnsRouteMap.Route> expireRoutes(long now) {
        Set<Route> timedOut = new HashSet<>();
        synchronized (this.lock) {
            Iterator<Map.Entry<Integer, Route>> iter = this.routes.entrySet().iterator();

            while(iter.hasNext()) {
                Route r = iter.next().getValue();
                if (r.getWaitTime(now) > 30000L) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("DNS: removing unanswered route lid={} rid={} wait={}", r.localId, r.remoteId, r.getWaitTime(now));
                    }

                    timedOut.add(r);
                    iter.remove();
                }
            }

            return timedOut;
        }
    }

    /**
     * Per-query record. The timestamps are epoch milliseconds, and 0 means the event has not
     * happened. The getters and `is`/`has` methods work out durations and states from which fields
     * are set.
     */
    public static class Route {
        public final long createdAt;
        /**
         * Holds whatever map the caller passes to setDnsQueryTypes, stored by reference.
         */
        public Map<String, InetHelper.DnsQueryType> dnsQueryTypes;
        public boolean unusedFlag;
        /**
         * Bit set changed through addFlag and tested through hasFlag; getServerMessage reads the
         * bit with value 4.
         */
        public int flags;
        public int localId;
        public int remoteId;
        public InetSocketAddress clientAddress;
        public InetSocketAddress serverAddress;
        public UidResolver.AppInfo queryMode;
        public boolean flagged;
        public boolean done = false;
        /**
         * startTime and endTime are the pair used by markServerRecv, markServerRecvDelay,
         * getServerTime and isServerTimed.
         */
        public long startTime;
        public long endTime;
        public long clientSendTime;
        public long clientRecvTime;
        public long pathSendTime;
        public long pathRecvTime;
        public boolean reuse;
        public boolean clientCompressed;
        public boolean serverCompressed;
        public Message serverMessage;
        public Message clientMessage;
        public ByteBuffer serverBuffer;
        public ByteBuffer clientBuffer;
        public long serverSendTime;
        public long serverRecvTime;
        public boolean answered = false;
        public DnsManager.HeartbeatTask sourceType;
        /**
         * Released (set to null) by markClientRecv and markServerRecvDone, so addRoute's debug
         * total only counts routes still waiting.
         */
        public IPPacket packet;
        public long completeTime;

        public Route(int localId, int remoteId, InetSocketAddress client, InetSocketAddress server, DnsManager.HeartbeatTask sourceType, IPPacket packet) {
            this.flags = 0;
            this.localId = localId;
            this.remoteId = remoteId;
            this.clientAddress = client;
            this.serverAddress = server;
            this.sourceType = sourceType;
            this.packet = packet;
            // createdAt is the base for getCompleteTime.
            this.createdAt = System.currentTimeMillis();
        }

        /**
         * True if any bit of `f` is set, so a mask with several bits passes when just one of them
         * is on.
         */
        public boolean hasFlag(int f) {
            return (f & this.flags) != 0;
        }

        /**
         * Reports whether the leg tied to the connection type is in flight, meaning it was sent
         * and not yet received. CELLULAR checks the client timestamps and WIFI checks the server
         * timestamps. Any other type throws.
         */
        public boolean isOnNetwork(ConnectionType c) {
            switch(c) {
                case CELLULAR:
                    return this.clientSendTime > 0L && this.clientRecvTime == 0L;
                case WIFI:
                    return this.serverSendTime > 0L && this.serverRecvTime == 0L;
                default:
                    throw new IllegalStateException("Unsupported type");
            }
        }

        /**
         * Uses the server send and receive times, so it is true before any server send and after
         * the server receive, and false only while that leg is waiting.
         */
        public boolean isPathComplete() {
            return this.hasTimes(this.serverSendTime, this.serverRecvTime);
        }

        /**
         * Returns the client round trip in ms, for example 1500 − 1200 = 300. The assertion
         * requires markClientSend to have been called first.
         */
        public long markClientRecv() {
            this.packet = null;
            this.clientRecvTime = System.currentTimeMillis();
            Asserts.assertCondition(this.clientSendTime != 0L);
            return this.clientRecvTime - this.clientSendTime;
        }

        public long markClientSend() {
            this.clientSendTime = System.currentTimeMillis();
            return this.clientSendTime;
        }

        public long markPathRecv() {
            this.pathRecvTime = System.currentTimeMillis();
            return this.pathRecvTime - this.pathSendTime;
        }

        public long markPathSend() {
            this.pathSendTime = System.currentTimeMillis();
            return this.pathSendTime;
        }

        /**
         * Returns endTime − startTime, so markServerRecv must run first; otherwise the result is
         * the full epoch time.
         */
        public long markServerRecvDelay() {
            this.endTime = System.currentTimeMillis();
            return this.endTime - this.startTime;
        }

        public long markServerRecv() {
            this.startTime = System.currentTimeMillis();
            return this.startTime;
        }

        public void markComplete() {
            this.completeTime = System.currentTimeMillis();
        }

        /**
         * Server-leg counterpart of markClientRecv. It releases the packet, stamps serverRecvTime,
         * and returns the round trip measured from markServerSend.
         */
        public long markServerRecvDone() {
            this.packet = null;
            this.serverRecvTime = System.currentTimeMillis();
            Asserts.assertCondition(this.serverSendTime != 0L);
            return this.serverRecvTime - this.serverSendTime;
        }

        public long markServerSend() {
            this.serverSendTime = System.currentTimeMillis();
            return this.serverSendTime;
        }

        public void setAnswered(boolean value) {
            this.answered = value;
        }

        /**
         * With `copy` false the caller's buffer is kept by reference, so later changes to it show
         * through getClientBuffer.
         */
        public void setClientBuffer(ByteBuffer buffer, boolean isCompressed, boolean copy) {
            if (copy) {
                this.clientBuffer = ByteBuffers.copyBuffer(buffer);
            } else {
                this.clientBuffer = buffer;
            }

            this.clientCompressed = isCompressed;
        }

        public void setFlagged(boolean flagged) {
            this.flagged = flagged;
        }

        public void setReuse(boolean reuse) {
            this.reuse = reuse;
        }

        public void setServerBuffer(ByteBuffer buffer, boolean isCompressed, boolean copy) {
            if (copy) {
                this.serverBuffer = ByteBuffers.copyBuffer(buffer);
            } else {
                this.serverBuffer = buffer;
            }

            this.serverCompressed = isCompressed;
        }

        public void addFlag(int flag) {
            this.flags |= flag;
        }

        public void setDnsQueryTypes(Map<String, InetHelper.DnsQueryType> dnsQueryTypes) {
            this.dnsQueryTypes = dnsQueryTypes;
        }

        /**
         * Logs a warning when this side already has a message while either send time is still 0.
         */
        public void setMessage(Message message, boolean server) {
            Message actual = server ? this.serverMessage : this.clientMessage;
            if (actual != null && (this.clientSendTime == 0L || this.serverSendTime == 0L)) {
                DnsRouteMap.LOG.warn(
                        "Unexpected multiple responses: lid={} rid={} client={} server={} prev={} new={}", this.localId, this.remoteId, this.clientAddress, this.serverAddress, server ? this.serverMessage : this.clientMessage, message
                );
            }

            if (server) {
                // When info logging is off on a packet-tunnel platform, null is stored in place of
                // the message, so getMessage returns null there.
                this.serverMessage = !DnsRouteMap.LOG.isInfoEnabled() && Platform.isPacketTunnel() ? null : message;
            } else {
                this.clientMessage = !DnsRouteMap.LOG.isInfoEnabled() && Platform.isPacketTunnel() ? null : message;
            }
        }

        public void setDone(boolean done) {
            this.done = done;
        }

        public void setQueryMode(UidResolver.AppInfo geoLocationProxy) {
            this.queryMode = geoLocationProxy;
        }

        /**
         * Milliseconds since the client send while still waiting for the reply; 0 before the send
         * and after the receive.
         */
        public long getClientWaitTime() {
            return this.clientSendTime > 0L && this.clientRecvTime == 0L ? System.currentTimeMillis() - this.clientSendTime : 0L;
        }

        public long getClientSendTime() {
            return this.clientSendTime;
        }

        public ByteBuffer getClientBuffer() {
            return this.clientBuffer;
        }

        /**
         * Returns −1 unless both path timestamps are set.
         */
        public long getPathTime() {
            return this.pathSendTime > 0L && this.pathRecvTime > 0L ? this.pathRecvTime - this.pathSendTime : -1L;
        }

        public ByteBuffer getServerBuffer() {
            return this.serverBuffer;
        }

        public long getServerTime() {
            return this.startTime > 0L && this.endTime > 0L ? this.endTime - this.startTime : -1L;
        }

        public Map<String, InetHelper.DnsQueryType> getDnsQueryTypes() {
            return this.dnsQueryTypes;
        }

        public Message getServerMessage() {
            // Selects the server message when the flag bit with value 4 is set, otherwise the
            // client message.
            return this.getMessage(this.hasFlag(4));
        }

        public Message getMessage(boolean server) {
            return server ? this.serverMessage : this.clientMessage;
        }

        public UidResolver.AppInfo getQueryMode() {
            // A null query mode is reported as UNKNOWN, so callers never get null.
            return this.queryMode == null ? UidResolver.AppInfo.UNKNOWN : this.queryMode;
        }

        /**
         * Before markComplete is called, completeTime is 0 and the result is a large negative
         * number.
         */
        public long getCompleteTime() {
            return this.completeTime - this.createdAt;
        }

        /**
         * Measures from the server send if there is one, otherwise from the client send. For
         * example, with serverSendTime 1000 and now 31500 the wait is 30500, which is over the
         * 30000 ms limit in expireRoutes. With neither send time set the wait is 0.
         */
        public long getWaitTime(long now) {
            long wait = 0L;
            long startTime = 0L;
            if (this.serverSendTime > 0L) {
                startTime = this.serverSendTime;
            } else if (this.clientSendTime > 0L) {
                startTime = this.clientSendTime;
            }

            if (startTime > 0L) {
                wait = now - startTime;
            }

            return wait;
        }

        public long getServerSendTime() {
            return this.serverSendTime;
        }

        public long getServerWaitTime() {
            // Server-leg counterpart of getClientWaitTime.
            return this.serverSendTime > 0L && this.serverRecvTime == 0L ? System.currentTimeMillis() - this.serverSendTime : 0L;
        }

        public boolean isAnswered() {
            return this.answered;
        }

        public boolean isClientTimed() {
            return this.hasTimes(this.clientSendTime, this.clientRecvTime);
        }

        // true when the timer was never started or has already stopped
        public final boolean hasTimes(long sendTime, long recvTime) {
            return sendTime == 0L || recvTime > 0L;
        }

        public boolean isPathTimed() {
            return this.hasTimes(this.pathSendTime, this.pathRecvTime);
        }

        public boolean isFlagged() {
            return this.flagged;
        }

        public boolean hasPathRecv() {
            return this.pathRecvTime > 0L;
        }

        public boolean isClientCompressed() {
            return this.clientCompressed;
        }

        public boolean isReuse() {
            return this.reuse;
        }

        public boolean isDone() {
            return this.done;
        }

        /**
         * Uses the startTime/endTime pair, not serverSendTime/serverRecvTime.
         */
        public boolean isServerTimed() {
            return this.hasTimes(this.startTime, this.endTime);
        }

        public boolean hasServerRecv() {
            return this.endTime > 0L;
        }

        public boolean isServerCompressed() {
            return this.serverCompressed;
        }
    }
}
