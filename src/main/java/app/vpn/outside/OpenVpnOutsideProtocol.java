/*
 * Registers an OpenVpnContext as the traffic forwarder for captured IP-mode traffic and rebuilds
 * it when the handler or config changes. A context can exist only after setHandler has supplied
 * the router and SocketManager and CaptureHandler holds an OpenVPN config with its remote set.
 * initContext checks both, builds and starts the context, and then notifyAll wakes callers blocked
 * in waitForContext. sessionListener relays session events into VpnController. Byte and uptime
 * queries go to the context or, when there is none, to the values stored in SettingsStore2.
 */
package app.vpn.outside;

import com.velledex.common.config.CaptureRuleConfig;
import com.velledex.common.config.MoboConfigBase;
import com.velledex.common.config.OpenVpnOutsideProtocolConfig;
import com.velledex.common.config.OutsideProtocolConfig;
import com.velledex.common.crypto.CryptoHelperAPI;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.account.lookup.VpnController;
import app.billing.product.DeviceInfo;
import app.capture.CaptureHandler;
import app.inject.FeatureManager;
import app.net.connection.DcpRequestRouter;
import app.net.connection.ForwarderRegistry;
import app.net.connection.TrafficForwarder;
import app.settings.Asserts;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import net.melroro.SocketManager;

import java.net.InetAddress;

import org.slf4j.Logger;

public class OpenVpnOutsideProtocol implements ForwarderRegistry, IfconfigOptions.IfconfigListener {
    
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(OpenVpnOutsideProtocol.class.getSimpleName());
    /**
     * A fixed MTU passed along with the local address in onIfconfigOptions; nothing in the push
     * reply changes it.
     */
    private static final int IP_SIZE_MTU = 1500;
    public final VpnController networkSettings;
    public final CryptoHelperAPI cryptoHelper;
    public final CaptureHandler configProvider;
    public final DeviceInfo networkState;
    public final SettingsStore2 prefStore;
    public OpenVpnContext context;
    public DcpRequestRouter appContext;
    public SocketManager vpnService;
    public final FeatureManager connectionState;

    public OpenVpnOutsideProtocol(CryptoHelperAPI cryptoHelper, CaptureHandler configProvider,
                                   VpnController networkSettings,
                                   DeviceInfo networkState,
                                  SettingsStore2 prefStore,
                                  FeatureManager connectionState) {
            
        super();
        this.cryptoHelper = cryptoHelper;
        this.configProvider = configProvider;
        this.networkSettings = networkSettings;
        this.networkState = networkState;
        this.prefStore = prefStore;
        this.connectionState = connectionState;
    }

    /**
     * Each session event goes straight to the matching VpnController call; setCryptoReady passes
     * its flag to setPaused unchanged.
     */
    public final ControlSession.VpnStateListener sessionListener = new ControlSession.VpnStateListener() {
        @Override
        public void setProtocol(OutsideProtocolConfig.OutsideProtocol protocol) {
            networkSettings.enableOutsideProtocol(protocol);
        }
        
        @Override
        public void setConnected(boolean isConnected) {
            networkSettings.setOutsideProtocolConnected(isConnected);
        }

        @Override
        public void setRemoteAddress(String host) {
            networkSettings.addExcludedHost(host);
        }

        @Override
        public void setAuthResult(int result) {
            networkSettings.setAuthServerStatus(result);
        }

        @Override
        public void setCryptoReady(boolean isReady) {
            networkSettings.setPaused(isReady);
        }
    };

    public static VpnController getNetworkSettings(OpenVpnOutsideProtocol protocol) {
        return protocol.networkSettings;
    }

    @Override
    public synchronized TrafficForwarder getForwarder(String uid, CaptureRuleConfig.ForwardMode mode) throws NotFoundException {
        // Only IP mode for a captured uid gets a forwarder; everything else throws
        // NotFoundException.
        if (mode != CaptureRuleConfig.ForwardMode.IP || !configProvider.hasRule(uid, 0))
            throw new NotFoundException("not captured");
        // Blocks until a context exists; the wait inside releases this monitor so that setHandler,
        // configure and initContext can run.
        return waitForContext();
    }

    @Override
    public synchronized void setHandler(DcpRequestRouter appContext, SocketManager vpnService) {
        // The first handler builds the context. Later ones only re-protect the live session's
        // socket, and the stored appContext and vpnService keep their first values.
        if (context == null) {
            this.appContext = appContext;
            this.vpnService = vpnService;
            initContext();
        } else {
            context.updateSettings(vpnService);
        }
    }

    @Override
    public synchronized void configure(MoboConfigBase config) {
        if (!(config instanceof OpenVpnOutsideProtocolConfig))
            return; // ignore
        // Before setHandler there is no router or SocketManager, so the rebuild waits for
        // setHandler, which calls initContext itself.
        if (appContext != null) {
            Asserts.assertCondition(vpnService != null && configProvider !=null);
            if (context != null) {
                // The old context is stopped before the new one is built, so its session is shut
                // down and its prefs task cancelled.
                context.stop();
                context = null;
            }
            // initContext reads the config back from configProvider, not from the argument.
            initContext();
        } // else wait for setHandler
    }

    @Override
    public boolean isEnabled() {
    	// With ZTNA off in prefs this reports disabled; otherwise it stays enabled until a context
    	// exists whose session is ready.
    	if (!FeatureManager.isZtnaEnabled(prefStore)) {
    		return false;
        }
        // Read once into a local because this method is not synchronized and stop can null the
        // field in the meantime.
        OpenVpnContext ctx = this.context;
        return ctx == null || ctx.shouldWaitForVpn();
    }

    @Override
    public synchronized TrafficForwarder getForwarderFor(InetAddress address, int port, CaptureRuleConfig.ForwardMode mode) throws NotFoundException {
        if (mode != CaptureRuleConfig.ForwardMode.IP || !configProvider.hasRule(address, port))
            throw new NotFoundException("not captured");
        return waitForContext();
    }

    @Override
    public void onIfconfigOptions(IfconfigOptions opt) {
        LOG.warn("onIfconfigOptionsChanged={}", opt );
        try {
            String ipv4Addr = opt.getIp();

            // Only the address is used; the mask, gateway and topology from the push reply are not
            // applied here.
            networkSettings.setLocalAddressAndMtu(ipv4Addr, IP_SIZE_MTU);
        } catch (NotFoundException e) {
            Asserts.assertWithMessage(false, "Failed to setIfconfigOptions");
        }
    }

    /**
     * Callers must hold this object's monitor, as getForwarder and getForwarderFor do, because
     * wait() requires it. The loop ends only when context is non-null; an interrupt is logged and
     * the wait resumes.
     */
    public final TrafficForwarder waitForContext() {
        for(;;) {
            OpenVpnContext ctx = context;
            if (ctx != null)
                return ctx;
            try {
                wait();
            } catch (InterruptedException e) {
                LOG.warn("Interrupted waiting for OPC, ignoring");
            }
        }
    }

    public final synchronized void initContext() {
        LOG.debug("init: context={}", context);
        try {
            OpenVpnOutsideProtocolConfig config = (OpenVpnOutsideProtocolConfig)
                    this.configProvider.getOutsideProtocolConfig(OutsideProtocolConfig.OutsideProtocol.OPENVPN);
            // Without a remote server no context is built; a later configure runs initContext
            // again.
            if (!config.isOption_remoteSet()) {
                LOG.debug("Waiting for ovpn server config");
                return; // we will be updated when that happens
            }
            sessionListener.setProtocol(OutsideProtocolConfig.OutsideProtocol.OPENVPN);
            // This instance is passed as the ifconfig listener, so pushed addresses reach
            // onIfconfigOptions.
            this.context = new OpenVpnContext(appContext, vpnService, this.cryptoHelper, networkState, this, sessionListener,prefStore,  connectionState);
            this.context.start(config);
            // Wakes the threads blocked in waitForContext now that context is set.
            notifyAll();
        } catch (NotFoundException | ClassCastException e) {
            LOG.error("No OpenVPN outside protocol config defined for {}", this.configProvider);
        }
    }
    
    @Override
    public long getBytesTransferred() {
        long bytes;
        // Without a context, only the stored total is available.
        if (context == null) {
            bytes = prefStore.getLongValue(SettingKey.OUTSIDEPROTOCOL_BYTES);
        } else {
            bytes = context.getBytesTransferred();
        }
        LOG.debug("Bytes from enable, _outsideProtocolContext={}, bytes={}", context, bytes);
        return bytes;
    }

    @Override
    public void stop() {
        LOG.debug("Stopping: context={}", context);
        OpenVpnContext ctx;
        // The field is cleared under this monitor, but ctx.stop runs outside it, so closing the
        // session does not hold this object's lock. A second stop finds null and returns.
        synchronized (this) {
            ctx = this.context;
            if (ctx == null)
                return; // cleared already
            this.context = null; // reset
        }
        ctx.stop();
    }

    @Override
    public long getUptime() {
        long uptimeMillis;
        // Same fallback as getBytesTransferred, applied to the stored session duration.
        if (context == null) {
            uptimeMillis = prefStore.getLongValue(SettingKey.OUTSIDEPROTOCOL_SESSION_DURATION);
        } else {
            uptimeMillis = context.getSessionDuration();
        }
        LOG.debug("Current session duration: _outsideProtocolContext={}, duration={}", context, uptimeMillis);
        return uptimeMillis;
    }
}
