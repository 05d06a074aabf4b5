/*
 * Adds reuse of TCP handlers and UDP readers to the packet manager. Closed TCP handlers go into a
 * recycle queue, and createHandler takes one from it before building a new one, so a handler
 * object outlives individual connections. UDP readers are likewise taken from a pool before a new
 * one is created and started. stopManager stops the pooled readers and empties both pools, so the
 * next run builds fresh objects.
 */
package app.dns.resolver;

import com.velledex.common.config.GlobalConfig;
import com.velledex.utilities.exceptions.NotFoundException;

import app.account.lookup.VpnController;
import app.api.SystemStatsTracker;
import app.auth2.AgentFeatures;
import app.billing.product.DeviceInfo;
import app.capture.CaptureHandler;
import app.inject.FeatureManager;
import app.net.connection.CacheIndex;
import app.net.connection.ConnectionManager;
import app.net.connection.ProxyConnectionFactory;
import app.net.connection.ProxyController;
import app.settings.Asserts;
import app.vpn.control.ByteTransformer;
import app.vpn.control.VpnBase;
import net.melroro.ConnectionDispatcher;
import net.melroro.SocketManager;
import net.jalreria.socket.OutsideProtocolManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;

public class PoolingPacketManager extends PacketManager {

    /**
     * Counts only handlers built from scratch; each new value becomes the new handler's number,
     * and stopManager does not reset it.
     */
    public final AtomicInteger handlerCount = new AtomicInteger();

    /**
     * Handlers waiting for reuse, filled by closeHandler and drained by createHandler.
     */
    public final Queue<TcpHandler> recycledHandlers =
            new LinkedBlockingDeque<>();

    /**
     * Readers ready for reuse; createUdpReader polls it, and stopManager stops and clears it.
     */
    public final ConcurrentLinkedQueue<UdpChannelReader> readerPool =
            new ConcurrentLinkedQueue<>();
    public final AgentFeatures agentFeatures;

    public PoolingPacketManager(SocketManager socketManager, ProxyController proxyConfig, NetworkService networkService, ProxyConnectionFactory connectionFactory, ConnectionDispatcher connectionDispatcher, CacheIndex cacheIndex, GlobalConfig captureConfig, ConnectionManager onNetworkChangeEventListener, DnsManager dnsManager, AgentFeatures AgentFeatures, VpnBase vpnBase, FeatureManager appConfig, VpnController callbackHandler, OutsideProtocolManager dcpService2, DeviceInfo deviceInfo, ByteTransformer byteTransformer) {
        super(proxyConfig,networkService, connectionFactory, connectionDispatcher,cacheIndex,captureConfig, onNetworkChangeEventListener, dnsManager, vpnBase, appConfig, callbackHandler, socketManager, dcpService2, deviceInfo, byteTransformer);
        this.agentFeatures = AgentFeatures;
    }

    @Override
    public int getRecycledHandlerCount() {
        return recycledHandlers.size();
    }


    @Override
    public UdpChannelReader createUdpReader(InetSocketAddress address, InetSocketAddress socketAddress) throws IOException {
        // A pooled reader is returned as is, whatever addresses are requested; only a newly
        // created reader is started here.
        UdpChannelReader udpChannelReader = readerPool.poll();
        if (udpChannelReader == null) {
            udpChannelReader = platformService.createUDPReader(address, socketAddress);
            udpChannelReader.start();
            LOGGER.debug("Adding new UDPReader, port: {}", udpChannelReader.getOutsidePort());
        }
        else
            LOGGER.debug("Reusing UDPReader, port: {}", udpChannelReader.getOutsidePort());
        return udpChannelReader;
    }


    @Override
    public void closeHandler(TcpHandler remove, Map<Integer,TcpHandler> handlerMap) {
        // The superclass closes the handler first, then it is queued for reuse. The contains check
        // stops one handler from being queued twice, which would let two polls hand out the same
        // object.
        super.closeHandler(remove, handlerMap);
        if (recycledHandlers.contains(remove))
            LOGGER.warn("Already recycled: "+remove);
        else
            recycledHandlers.add(remove);
        // The state dump walks every handler, so it runs only when debug logging is on.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("TcpHandlers created:{}, tcpQ:{}", handlerCount, recycledHandlers.size());
            logHandlerStates(handlerMap.values());
        }
    }

    @Override
    public void stopUdpReader(Expirable stale) {
        super.stopUdpReader(stale);
    }

    @Override
    public boolean shouldKeepHandlers() {
        return true;
    }

    @Override
    public void startManager() {
        super.startManager();
    }

    /**
     * Stops reader thread
     */
    @Override
    public void stopManager() {
        super.stopManager();
        // Pooled readers are stopped before the pool is cleared; otherwise they would be dropped
        // without being stopped.
        for (Expirable expirable : readerPool)
            expirable.stop();
        readerPool.clear();
        recycledHandlers.clear();
    }
    
    @Override
    public TcpHandler createHandler(int cpuCount, ProxyController proxyConfig, NetworkService networkService, ProxyConnectionFactory connectionFactory, CacheIndex cacheIndex, SystemStatsTracker altImpl) {
        // A recycled handler is returned without using the passed arguments; proxyConfig,
        // networkService and the rest apply only to a newly built handler.
        TcpHandler https = recycledHandlers.poll();

        if (https == null) {
            int count = handlerCount.incrementAndGet();

            try {
                // Reads the "DCP" session from the proxyConfig field, not from the parameter of
                // the same name.
                CaptureHandler captureHandler =   this.proxyConfig.getSessionFor("DCP");
                https = new TcpHandler(count, proxyConfig,networkService, connectionFactory, this.captureConfig, cacheIndex, altImpl, this.networkMonitor, this.tcpSink, captureHandler, vpnBase, this.handlerListener);
            } catch (OutOfMemoryError OME) {
                Runtime runtime = Runtime.getRuntime();
                LOGGER.error("OutOfMemory Error ***********");
                LOGGER.error("VM max heap size: " + runtime.maxMemory());
                LOGGER.error("VM current heap size: " + runtime.totalMemory());
                LOGGER.error("Free memory: " + runtime.freeMemory());
                LOGGER.error("Used VM memory: " + (runtime.totalMemory() - runtime.freeMemory()));
                LOGGER.error("TcpHandlers created:{}, tcpQ:{}", handlerCount, recycledHandlers.size());
                throw new IllegalStateException();
            } catch (NotFoundException e) {
                LOGGER.error("PoolingPacketManager Dcp auth not found, check YML config");
                Asserts.assertWithMessage(false,"PoolingPacketManager: DCP auth not available");
            }
        }
        else {
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("Reusing "+https);
        }

        return https;
    }
}
