/*
 * Acts as the factory and policy hub for proxied connections. createConnection for a SocketChannel
 * hands out a pooled or new ProxyConnection3, while createConnection for an HTTP request uses
 * routeCacheRequest and obtainHandler to build a PassThroughHandler that passes through, serves
 * from cache, revalidates or writes to cache. shouldForward decides DCP forwarding from test
 * status, an error backoff window that onError opens and onSuccess closes, configuration and
 * address checks. Server quota state is refreshed per request, and host lists guarded by this
 * object's lock feed exclusions to the ProxyController.
 */
package app.net.connection;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.AuthProviderConfig;
import com.velledex.common.config.CaptureRuleConfig;
import com.velledex.common.config.OutsideProtocolConfig;
import com.velledex.common.config.DataCompressionProxyForwardingConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.crypto.CryptoHelperAPI;
import com.velledex.logger.MelvinorLogger;
import com.velledex.utilities.exceptions.DataCompressionProxyException;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.exceptions.ProxiedServerException;
import com.velledex.utilities.logging.MoboLogger;
import com.velledex.utilities.paths.MoboPaths;

import app.settings.SettingsStore2;
import app.settings.StringUtils;
import app.settings.DateUtils;
import app.cache.request.OpenCacheRequest;
import app.vpn.control.CallbacksProvider;
import app.vpn.control.CacheStatusStore;
import app.vpn.control.DcpLauncher;
import app.vpn.control.VpnBase;
import app.settings.Asserts;
import app.settings.CacheMode2;
import app.settings.ConnectionGate;
import app.settings.ServerRegion;
import app.settings.SettingKey;
import app.cache.engine.CacheAssetRules;
import app.cache.engine.CacheSession;
import app.cache.engine.Response2;
import app.cache.file.ConnectionInfoManager;
import app.cache.engine.ContextSource;
import app.capture.CaptureHandler;
import app.api.AgentSettings;
import app.api.SystemStatsTracker;
import app.billing.product.DeviceInfo;
import app.account.lookup.VpnController;
import app.auth2.AgentFeatures;
import app.inject.FeatureManager;
import net.melroro.ConnectionDispatcher;
import net.melroro.ConnectionHandler;
import net.melroro.SocketManager;
import net.jalreria.socket.OutsideProtocolManager;
import dns.transport.Headers;
import dns.transport.HttpRequest2;
import dns.transport.HttpResponse;

import java.io.FileNotFoundException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.channels.SocketChannel;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * creates ProxyConnectionHandlers
*/
public class DcpRequestRouter implements ProxyConnectionFactory, CacheIndex, ForwardingHandler2  {
    public static final MelvinorLogger log = MoboLogger.INSTANCE.getLogger(DcpRequestRouter.class.getSimpleName());

    /**
     * Socket manager handed to every handler this router creates.
     */
    public final SocketManager ioContext;
    public final ProxyController context;
    /**
     * Passed on as the cache status store to new PassThroughHandlers.
     */
    public final CacheStatusStore handlerFactory;

    public final AgentSettings proxyConfig;
    /**
     * Taken from the ProxyController in the constructor, not from its own parameter.
     */
    public final SystemStatsTracker transport;
    /**
     * Settings store read for forwarding, quota and region decisions. Like transport, it comes
     * from the ProxyController.
     */
    public final SettingsStore2 preferences;
    public final ConnectionGate forwardingRules;
    public final ConnectionManager protocolSelector;
    public final DeviceInfo serviceLocator;
    public final DcpLauncher proxyHelper;
    public final VpnBase sessionFactory;
    public final VpnController authRegistry;
    public final FeatureManager featureFlags;
    public final CryptoHelperAPI cryptoHelper;

    /**
     * Stays null until initCacheEngine succeeds. routeCacheRequest and obtainHandler check it for
     * null before use.
     */
    public CacheSession cacheEngine;
    public CallbacksProvider protocolFactory;
    public ContextSource cacheWriter;
    public AgentFeatures authHelper;
    public final OutsideProtocolManager outsideRouter;

    /**
     * Static, so one cache mode is shared by every router instance. PASSTHROUGH_ONLY skips the
     * cache entirely, and WRITE_TO_CACHE and READ_FROM_CACHE force routeCacheRequest branches.
     */
    public static CacheMode2 debugMode = CacheMode2.NORMAL;

    /**
     * Pool of released ProxyConnection3 objects. releaseConnection and createConnection lock on
     * the queue itself, so a contains-then-add or poll is one atomic step.
     */
    public final Queue<ProxyConnection3> idleConnectionHandlers = new ConcurrentLinkedQueue<>();
    /**
     * Pool of released PassThroughHandlers, refilled by setListener and drained by obtainHandler.
     */
    public final Queue<PassThroughHandler> passHandlerQueue = new ConcurrentLinkedQueue<>();
    /**
     * Filled only while trace logging is on, to follow handlers between obtainHandler and
     * setListener.
     */
    public final Queue<ProxyConnection> deployedHandlers = new ConcurrentLinkedQueue<>();
    /**
     * Also supplies the id of each new ProxyConnection3. The first handler gets 1, because
     * incrementAndGet runs before construction.
     */
    public final AtomicInteger createdHandlerCount = new AtomicInteger();
    public final AtomicInteger passHandlersCreated = new AtomicInteger();
    /**
     * Streak of non-ProxiedServerException errors since the last onSuccess. It is compared with
     * the configured backoff threshold in onError.
     */
    public final AtomicLong consecutiveDcpErrors = new AtomicLong(0);
    /**
     * Hostnames whose connections should tag the foreground app's hostname on the context. It is
     * checked when a new channel arrives.
     */
    public final ConcurrentSkipListSet<String> pendingHosts = new ConcurrentSkipListSet<>();
    /**
     * These plain HashSets are not synchronized themselves. The methods below that use them
     * hold this router's lock.
     */
    public final HashSet<String> whitelistHosts = new HashSet<>();
    /**
     * Takes precedence over whitelistHosts in contains, and setBlacklistHosts removes its entries
     * from the whitelist.
     */
    public final HashSet<String> blacklistHosts = new HashSet<>();
    /**
     * Epoch millis until which forwarding is vetoed, with 0 meaning no backoff. It is read and
     * written only under forwardingLock.
     */
    public long forwardingDisabledUntil = 0;
    public final Object forwardingLock = new Object();
    /**
     * Recomputed on each request in createConnection from the remaining server quota. When it is
     * false, the quota handlers do nothing.
     */
    public boolean serverQuotaActive = false;
    /**
     * Together with cellular forwarding and developer mode, it enables a per-URL forwarding log
     * line in shouldForward.
     */
    public boolean verboseLogging = true;

    public DcpRequestRouter(
            SocketManager ioc, CacheStatusStore cacheFactory, ProxyController ip,
            AgentSettings pc, ConnectionGate fp, ConnectionManager psh, CallbacksProvider fhf,
            DeviceInfo dl, DcpLauncher mh, ContextSource dcp, VpnBase vcf, AgentFeatures pah,
            VpnController ar, OutsideProtocolManager cr, CryptoHelperAPI cryptoHelper, FeatureManager featureManager)
    {
        // context must be assigned before transport and preferences, which are read from the same
        // ProxyController argument.
        context = ip;
        ioContext = ioc;
        handlerFactory = cacheFactory;
        proxyConfig = pc;
        transport = ip.getWorkerRegistry();
        preferences = ip.getSettings();
        forwardingRules = fp;
        protocolSelector = psh;
        protocolFactory = fhf;
        serviceLocator = dl;
        proxyHelper = mh;
        cacheWriter = dcp;
        sessionFactory = vcf;
        authHelper = pah;
        outsideRouter = cr;
        authRegistry = ar;
        this.cryptoHelper = cryptoHelper;
        featureFlags = featureManager;

        // Runs last, because it reads authRegistry, outsideRouter, cryptoHelper and
        // serviceLocator, which must already be set.
        loadAuthProviders();
    }

    public ProxyConnection serveFromCache(InetSocketAddress addr, HttpRequest2 r, Response2 openCacheResponse, CaptureRuleConfig.ForwardMode mode){

        // Picks a pooled or new handler and sets its traffic forwarder before the cached reader is
        // built from its callbacks.
        PassThroughHandler httpRequestHandler = obtainHandler(addr, r, "Serve from cache", mode);

        CachedResponseReader cachedResponseHandler = new CachedResponseReader(cacheEngine, r, openCacheResponse,
                httpRequestHandler.createCloseCallback(), httpRequestHandler.createResetCallback());

        // Only the third slot is filled: the cached body is read back, and no response writer is
        // installed.
        httpRequestHandler.setResponseHandlers(openCacheResponse.getHandle(), null, cachedResponseHandler);
        return httpRequestHandler;
    }

    public ProxyConnection writeToCache(InetSocketAddress addr, HttpRequest2 r, Response2 openCacheResponse, CaptureRuleConfig.ForwardMode mode){

        PassThroughHandler httpRequestHandler = obtainHandler(addr, r, "Write to cache", mode);

        // The content id given to the writer is the open cache handle, so the written response
        // lands in that cache entry.
        CacheWritingResponse httpResponseHandler = createCacheWriteHandler(r, httpRequestHandler, openCacheResponse.getHandle());

        // Only the writer slot is filled, so the server response streams through and is stored.
        httpRequestHandler.setResponseHandlers(openCacheResponse.getHandle(), httpResponseHandler, null);
        return httpRequestHandler;
    }

    public final void handleServerQuotaBytes(long bytesReceived) {
        if (serverQuotaActive) {
            try {
                // How much is left
                long remaining = context.getServerQuota().getServerQuotaRemaining();
                // Clamped at 0 so the logged value never goes negative. For example, 200 remaining
                // and 500 bytes gives 0, while 1000 remaining and 300 bytes gives 700.
                long after = Math.max(0, remaining - bytesReceived);
                log.debug("handleServerQuotaBytes: quotaRemaining={}, quotaAfter={}, bytes={}", remaining, after, bytesReceived);
                // Nothing is written when the quota is already used up or when the byte count is
                // zero, since then after equals remaining.
                if (remaining > 0 && after != remaining) {
                    // Update the database to new quota
                    long result = context.getServerQuota().offsetServerQuota(-bytesReceived);
                    if (result == 0) {
                        // Deactivate server quota
                        preferences.setLongIfChanged(SettingKey.SERVER_QUOTA_EXPIRATION_DATE, 0L);
                        context.getServerQuota().setServerQuota(0);
                        context.reset();
                    }
                }
            } catch (SQLException e) {
                log.warn("Error updating server quota", e);
            }
        }
    }

    public final void handleServerQuotaExpiration() {
        // Handle server quota expiration
        if (serverQuotaActive) {
            long expiration = preferences.getLongValue(SettingKey.SERVER_QUOTA_EXPIRATION_DATE);
            long now = System.currentTimeMillis();
            log.debug("handleServerQuotaExpiration: expirationDate={} now={}", expiration, now);
            // An expiration of 0 means none is set. Otherwise any time at or before now counts as
            // expired.
            if (expiration <= now && expiration != 0L) {
                // Deactivate quota expiration
                try {
                    // Read before zeroing, because the old remaining amount is handed to
                    // context.setTimeout afterwards.
                    long quotaRemaining = context.getServerQuota().getServerQuotaRemaining();
                    preferences.setLongIfChanged(SettingKey.SERVER_QUOTA_EXPIRATION_DATE, 0L);
                    context.getServerQuota().setServerQuota(0);
                    context.setTimeout(quotaRemaining);
                } catch (SQLException e) {
                    log.error("Unable to update server quota", e);
                }
            }
        }
    }

    /**
     * Returns true only when the open response has a source carrying an ETag or a Last-Modified
     * value, the validators a revalidation needs. routeCacheRequest uses this to choose between
     * revalidating and writing a fresh copy.
     */
    public final boolean hasCacheEntry(Response2 openCacheResponse) {

        boolean hasContentId = false;

        if (openCacheResponse.getSource() != null && (
                openCacheResponse.getSource().getEtag() != null || openCacheResponse.getSource().getLastModified() != null)){
            hasContentId = true;
        }

        return hasContentId;
    }

    /**
     * Creates the cache engine only once. On any failure, including non-Exception Throwables, the
     * error is logged and cacheEngine stays null, which the cache paths treat as caching
     * unavailable.
     */
    public void initCacheEngine() {

        if (cacheEngine == null) {

            try {
                cacheEngine = context.createCaptureFile(null, 1, true, true, MoboPaths.BIN_DIR.toString(), "PROXY");
            } catch (FileNotFoundException e) {
                log.error("getCacheEngine (FileNotFoundException) error initializing cacheEngine ", e);
            } catch (Throwable e) {
                log.error("getCacheEngine error getting cacheEngine", e);
            }

        }

    }

    /**
     * Builds an outside-protocol context for each configured auth provider's tunnel protocol, plus
     * one for each capture rule of that provider's session. A provider whose lookup throws
     * NotFoundException is logged and skipped, and the loop goes on with the rest.
     */
    public final void loadAuthProviders() {
        Map<String, AuthProviderConfig> authProviders = MoboConfigInstance.get().getGlobal().getAuthProviders();
        for (Map.Entry<String, AuthProviderConfig> entry : authProviders.entrySet()) {
            try {
                CaptureHandler sessionHandler = authRegistry.getSessionByName(entry.getKey());
                OutsideProtocolConfig.OutsideProtocol outsideProtocolName = entry.getValue().getTunnelProtocol();
                outsideRouter.createAndAddContext(outsideProtocolName, sessionHandler, cryptoHelper,
                        authRegistry, serviceLocator);

                // Also add outside protocol(s) for all capture rules
                for (CaptureRuleConfig captureRuleConfig : sessionHandler.getCaptureRulesConfig().getCaptureRules()) {
                    OutsideProtocolConfig.OutsideProtocol captureOutsideProtocolName = captureRuleConfig.getOutsideProtocol();
                    outsideRouter.createAndAddContext(captureOutsideProtocolName, sessionHandler, cryptoHelper,
                            authRegistry, serviceLocator);
                }
            } catch (NotFoundException e) {
                log.info("No outside protocol configured for {}: {}", entry.getKey(), e.getMessage());
            }
        }
    }

    /**
     * Flags a HEAD request whose Host has no dot, such as a bare single-label name, and whose
     * User-Agent matches the configured Chrome regular expression. Requests with a missing or
     * empty Host or User-Agent never match.
     */
    public final boolean isChromeHeadRequest(HttpRequest2 r) {
        if (r != null && r.getRequestLine() != null && r.getRequestLine().getMethod().equals("HEAD") && r.getHeaders() != null) {
            String host = StringUtils.nullToEmpty(r.getHeaders().getFirst(dns.transport.Headers.Name2.HOST));
            String ua = StringUtils.nullToEmpty(r.getHeaders().getFirst(dns.transport.Headers.Name2.USER_AGENT));
            if (!host.isEmpty() && !host.contains(".") && !ua.isEmpty() && ua.matches(MoboConfigInstance.get().getGlobal().getChromeUserAgentRegEx())) {
                if (log.isDebugEnabled()) {
                    log.debug("Excluding Chrome HEAD request\n" + r.getHeaderString());
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Allow probe or privacy config
     */
    public final boolean isForwardingAllowed(int id, String host, HttpRequest2 request, DataCompressionProxyForwardingConfig forwardingConfig, ConnectionType type) {

        // && binds tighter than ||, so this allows forwarding in four cases: compression effective for the request;
        // WIFI_PRIVACY set together with SSL forwarding; a DCP server region other than AUTO; or
        // cellular traffic forwarding on a connection that is not WIFI.
        return forwardingRules.isCompressionEffective(id, host, request)
                || preferences.getBooleanValue(SettingKey.WIFI_PRIVACY)
                && forwardingConfig.isUseSSL()
                || ServerRegion.fromApiName(preferences.getStringValue(SettingKey.DCP_SERVER_REGION)) != ServerRegion.AUTO
                || forwardingRules.isForwardingCellularTraffic() && type != ConnectionType.WIFI;
    }

    /**
     * Adds the context's blocked domains to the existing whitelist without clearing it first, so
     * repeated calls accumulate. Nothing is pushed to the context until applyHostLists runs.
     */
    public synchronized void loadWhitelistHosts() {
        whitelistHosts.addAll(context.getBlockedDomains());
    }

    /**
     * The same ConditionalResponseHandler later fills both the writer and reader slots, so it can
     * either stream a new response or replay the cached one.
     */
    public ConditionalResponseHandler createStreamHandler(HttpRequest2 r, PassThroughHandler origin, Response2 openCacheResponse) {
        ConditionalResponseHandler responseHandler  = new ConditionalResponseHandler(r, origin, cacheEngine, openCacheResponse, origin.createCloseCallback(),
                origin.createResetCallback(), origin.createCacheCallback());
        attachObserver(responseHandler);
        return responseHandler;
    }

    /**
     * Used for every plain pass-through response. It gets an observer only when the bond feature
     * is on.
     */
    public ObservableRequest createPassThroughHandler(HttpRequest2 r, PassThroughHandler origin) {
        ObservableRequest responseHandler = new ObservableRequest(r, origin);
        attachObserver(responseHandler);
        return responseHandler;
    }

    /**
     * Creates a handler that writes the response to the cache.
     */
    public CacheWritingResponse createCacheWriteHandler(HttpRequest2 request, PassThroughHandler origin, long contentId) {
        // The content id names the cache entry, taken from the open cache handle, that this writer
        // fills.
        CacheWritingResponse writeHandler = new CacheWritingResponse(request, origin, cacheEngine, contentId);
        attachObserver(writeHandler);
        return writeHandler;
    }

    /**
     * Trims the host and lower-cases it with Locale.US so the result does not depend on the device
     * locale, for example "  Example.COM " becomes "example.com". Callers must not pass null.
     */
    public String normalizeHost(String host) {
        return host.trim().toLowerCase(Locale.US);
    }

    public void resetOutsideRouter() {
        outsideRouter.stopAll();
    }

    /**
     * Informs manager that a successful connection just occurred.
     */
    public void onVpnEstablished() {
        onVpnEstablished(null);
    }

    /**
     * Returns early when ZTNA is disabled, leaving routing and the server host untouched.
     */
    public void onVpnEstablished(String protocol) {
        if (!FeatureManager.isZtnaEnabled(preferences)) {
            log.debug("onVpnEstablished() ZTNA not enabled");
            return;
        }

        // Reset and start any tunneling contexts for certain destinations
        outsideRouter.onRoutingUpdate(this, ioContext);

        // After routing is updated, the given value is passed on as the server host. A null or
        // empty one, as from onVpnEstablished, passes nothing.
        if (StringUtils.isNotEmptyString(protocol)) {
            authRegistry.setServerHost(protocol);
        }
    }

    /**
     * Locks on the queue itself so that the duplicate check and the add happen together. A handler
     * already in the queue is only logged, so it cannot be handed out twice.
     */
    public <T extends ProxyConnection> void recycleHandler(Queue<T> handlerQueue, T generatedHandler){
        synchronized (handlerQueue) {
            if (handlerQueue.contains(generatedHandler)) {
                log.warn("Handler already recycled: " + generatedHandler);
            } else {
                handlerQueue.add(generatedHandler);
            }
        }
    }

    public void removePendingHost(String host) {
        pendingHosts.remove(host);
    }

    /**
     * Pushes the whitelist to the context as its exclusion set. The blacklist is only logged,
     * because contains applies it locally.
     */
    public synchronized void applyHostLists() {
        context.setExclusions(whitelistHosts);
        log.warn("White: " + whitelistHosts);
        log.warn("Black: " + blacklistHosts);
    }

    /**
     * Replaces the blacklist with the given hosts. Any of them also on the whitelist is removed
     * there, and exclusions are re-applied only if the whitelist actually shrank.
     */
    public synchronized void setBlacklistHosts(String[] hosts) {
        blacklistHosts.clear();
        log.warn("Alternate connect blacklist hosts:");
        boolean changed = false;
        for (String host : hosts) {
            log.warn(host);
            blacklistHosts.add(host);
            if (whitelistHosts.contains(host)) {
                whitelistHosts.remove(host);
                changed = true;
            }
        }
        if (changed) {
            applyHostLists();
        }
    }

    /**
     * Adds hosts to the whitelist. Because HashSet.add returns false for duplicates, exclusions
     * are re-applied only when at least one host was new.
     */
    public synchronized void addWhitelistHosts(String[] hosts) {
        log.warn("Alternate connect hosts:");
        boolean changed = false;
        for (String host : hosts) {
            log.warn(host);
            if (whitelistHosts.add(host)) {
                changed = true;
            }
        }
        if (changed) {
            applyHostLists();
        }
    }

    public final boolean isDcpForwardingDefaultEnabled() {
        return MoboConfigInstance.get().getGlobal().getDcpForwardingEnabledDefaultUserSetting();
    }

    public final boolean isCellularForwardingOnly() {
        // The DCP config is fetched fresh on each call for the current profile and gate, so a
        // changed setting takes effect on the next check.
        DataCompressionProxyForwardingConfig dcpForwardingConfig = context.getDcpManager().getDcpConfig(context.getProfile(), preferences, context.getConnectionGate());
        return dcpForwardingConfig.isEnableForwardingCellularOnly();
    }

    @Override
    public InetSocketAddress resolveAddress(String host, int port) throws UnknownHostException {
        return context.resolveAddress(host, port);
    }

    @Override
    public void incrementServerBytes(long bytesReceived) {
        log.debug("incrementServerBytes: bytes={}", bytesReceived);
        // Each received byte count may reduce the server quota, as handleServerQuotaBytes does
        // when a quota is active.
        handleServerQuotaBytes(bytesReceived);
    }

    @Override
    public void releaseConnection(ConnectionHandler connectionHandler) {
        if (log.isDebugEnabled()) {
            log.debug("Recycling: " + connectionHandler);
        }

        synchronized (idleConnectionHandlers) {
            if (idleConnectionHandlers.contains(connectionHandler)) {
                log.warn("Handler already recycled: " + connectionHandler);
            } else {
                // The cast assumes that every handler released here was created by
                // createConnection as a ProxyConnection3.
                idleConnectionHandlers.add((ProxyConnection3) connectionHandler);
            }
        }
        if (log.isDebugEnabled()) {
            log.debug(String.format("HttpHandlers created: %d, queued: %d", createdHandlerCount.intValue(), idleConnectionHandlers.size()));
        }
    }

    /**
     * Determines if the request/response should be routed to a server for compression
     *
     * @return true if Forwarding appears possible
     */
    @Override
    public boolean shouldForward(
            int connectionId, InetAddress outsideAddress, String path, String host, HttpRequest2 r, String referrer,
            int port, DataCompressionProxyForwardingConfig dcpForwardingConfig, int remotePort, ConnectionType insideConnType,
            boolean isFixedAddr) {

        ConnectionType connectionState = context.getConnectionType();

        // First stage: every gate must hold. When isFixedAddr is true, the request must also have
        // a path, not be CONNECT and carry no bypass cookie. The connection type is read once and
        // reused for the cellular-only and switchability checks.
        boolean forwarding = isForwardingAllowed(connectionId)
                && dcpForwardingConfig.isEnableForwarding()
                && outsideAddress != null
                && (!isFixedAddr || (path != null && r != null && !r.getRequestLine().getMethod().equals("CONNECT")
                && !dcpForwardingConfig.requestHasBypassCookie(r)))
                && isDcpForwardingDefaultEnabled()
                && (!isCellularForwardingOnly() || connectionState != ConnectionType.WIFI)
                && !isChromeHeadRequest(r)
                && protocolSelector.canSwitchBetween(insideConnType, connectionState);

        // Left null when the second stage never runs, so the force path below can tell whether
        // isForwardingAllowed still needs calling and the debug log can show that the checks were
        // skipped.
        Boolean forwardingEffective = null;
        Boolean isBypassAddress = null;
        Boolean isExcluded = null;

        if (forwarding) {
            // The remote port is passed as the id argument of the five-argument
            // isForwardingAllowed.
            forwardingEffective = isForwardingAllowed(remotePort, host, r, dcpForwardingConfig, connectionState);
            forwarding &= forwardingEffective;

            if (forwarding) {
                boolean isBlockedAddress = false;
                // With safe DNS on, a destination whose textual address equals any configured
                // blocked address is refused. The loop stops at the first match.
                if (context.getSettings().getBooleanValue(SettingKey.DNS_USE_SAFE_DNS)) {
                    if (MoboConfigInstance.get().getGlobal().getBlockedAddresses() != null) {
                        for (String addr : MoboConfigInstance.get().getGlobal().getBlockedAddresses().values()) {
                            if (addr.equals(outsideAddress.getHostAddress())) {
                                isBlockedAddress = true;
                                log.warn("Blocked address: " + outsideAddress);
                                break;
                            }
                        }
                    }
                }

                isBypassAddress = dcpForwardingConfig.isProxyBypassAddress(outsideAddress);
                isExcluded = dcpForwardingConfig.isExcludedRequest(path, r, referrer);
                // Bypass addresses, excluded paths or referrers, and blocked addresses each veto
                // forwarding that the earlier checks allowed.
                forwarding = forwarding && !isBypassAddress && !isExcluded && !isBlockedAddress;
            }
        }

        // Check to see if we should force forwarding based on config
        if (!forwarding) {
            // A force-enable in the config can still turn forwarding on after the checks above
            // fail. It does so only if isForwardingAllowed agrees. The earlier result is reused
            // when it was already computed, so the side effects of isCompressionEffective are not
            // repeated.
            boolean force = dcpForwardingConfig.isForceEnable();
            if (force) {
                if (forwardingEffective == null) {
                    forwardingEffective = isForwardingAllowed(remotePort, host, r, dcpForwardingConfig, connectionState);
                }
                forwarding = force && forwardingEffective;
                log.warn("Force forwarding={} (force={}, forwardingEffective={})", forwarding, force, forwardingEffective);

            }
        }

        if (log.isDebugEnabled()) {
            log.debug("Forwarding allowed={}:\n\tid={}\n\tuseChromeDCPAllowed={}/{}\n\tisCompressionEnabled={}\n\tisWifiPrivacyEnabled={}\n\tconnectionType={}\n\tisBypass={}\n\tisExcluded={}",
                    forwarding, connectionId, isDcpForwardingDefaultEnabled(),
                    isCellularForwardingOnly(),
                    forwardingRules.isCompressionEffective(remotePort, host, r),
                    preferences.getBooleanValue(SettingKey.WIFI_PRIVACY),
                    connectionState, isBypassAddress, isExcluded);
        }

        // The per-URL line prints "NOT " before "Forwarding" when the result is false.
        if (verboseLogging && forwardingRules.isForwardingCellularTraffic() && preferences.isDeveloperModeUnlocked()) {
            log.warn("{}Forwarding URL: {}{} from {}", forwarding ? "" : "NOT ", host, path, referrer);
        }

        return forwarding;
    }

    @Override
    public void setListener(ProxyConnection connectionHandler) {
        if (log.isDebugEnabled()) {
            log.debug("Recycling: " + connectionHandler);
        }
        // Only PassThroughHandlers are returned to a pool here. A null or other handler type is
        // logged and dropped.
        if (connectionHandler instanceof PassThroughHandler) {
            recycleHandler(passHandlerQueue, (PassThroughHandler) connectionHandler);
        } else if (connectionHandler == null) {
            log.warn("Tried to recycle NULL handler! ");
        } else {
            log.warn("Tried to recycle UNKNOWN handler: " + connectionHandler.getClass().getName());
        }

        // Outside trace mode the handler is not tracked, so only the assertion runs. In trace mode
        // a failed removal is logged instead of asserting.
        if (!log.isTraceEnabled() || deployedHandlers.remove(connectionHandler)) {
            Asserts.assertCondition(deployedHandlers.size() == 0);
        } else {
            log.warn("Unable to remove handler from deployedRequestHandlers: " + connectionHandler);
        }
    }

    @Override
    public boolean isForwardingAllowed(int connectionId) {
        // Forwarding is only considered when the context reports the tests passed. An error backoff
        // can then veto it until forwardingDisabledUntil has passed.
        boolean secure = context.isTestsPassed();
        if (secure) {
            synchronized (forwardingLock) {
                // Worked cases: with until = now + 5000 forwarding is vetoed. With a nonzero until
                // in the past it is allowed, and the field is reset to 0 with a log line. With
                // until = 0 it is allowed without logging.
                boolean disabled = forwardingDisabledUntil > System.currentTimeMillis();
                secure = !(forwardingDisabledUntil != 0 && disabled);
                if (secure && forwardingDisabledUntil > 0) {
                    log.warn("DCP Forwarding disable expired, re-enabled: time={} {}", forwardingDisabledUntil, DateUtils.formatTimestamp(forwardingDisabledUntil));
                    forwardingDisabledUntil = 0;
                }
            }
        }
        log.debug("DCP Forwarding {} on {}: id={} isTestsPassed={}", (secure ? "allowed" : "not allowed"), context.getConnectionType(), connectionId, context.isTestsPassed());
        return secure;
    }

    @Override
    public synchronized boolean contains(String host) {
        if (host == null) {
            return false;
        }
        String key = normalizeHost(host);
        return !blacklistHosts.contains(key) && whitelistHosts.contains(key);
    }

    @Override
    public ProxyConnection createConnection(InetSocketAddress ia, String value, HttpRequest2 r, int id, CaptureRuleConfig.ForwardMode mode) {

        if(log.isDebugEnabled() && r != null){
            log.debug("REQUEST_URL:"+r.getHeaders().getFirst(dns.transport.Headers.Name2.HOST) + r.getRequestLine().getPath());
            if (cacheEngine != null) {
                cacheEngine.getCacheHandles().logWaitSet();
            }
            log.debug("passHandlers: created ("+ passHandlersCreated.get() +") in Queue ("+ passHandlerQueue.size() +")  deployedRequestHandlers: ("+deployedHandlers.size() +")  deployed handlers: "+ deployedHandlers);
        }

        // Server quota logic
        long quotaRemaining = 0;
        try {
            quotaRemaining = context.getServerQuota().getServerQuotaRemaining();
        } catch (SQLException e) {
            log.warn("Error getting server quota remaining", e);
        }
        if (quotaRemaining > 0) {
            log.debug("Server quota in effect, quotaRemaining={}", quotaRemaining);
            serverQuotaActive = true;
        } else {
            serverQuotaActive = false;
        }

        // Runs after serverQuotaActive is refreshed, because the expiration check does nothing
        // while the quota is inactive.
        handleServerQuotaExpiration();

        // A null request cannot take the cache path and falls to the default pass-through.
        if (debugMode == CacheMode2.PASSTHROUGH_ONLY) {
            return serveWithoutCache(ia, r, "DebugMode.PASSTHROUGH_ONLY", mode);
        }else if(r != null){
            try{
                // routeCacheRequest throws NotFoundException when the request has no request line
                // or headers, which drops through to the default pass-through below.
                return routeCacheRequest(ia, value, r, id, mode);
            }catch (NotFoundException e) {
                // Falls through to the default handler
            }
        }
        return serveWithoutCache(ia, r, "DEFAULT return", mode);
    }

    /**
     * Returns true if a server quota is active and has been used up.
     */
    @Override
    public boolean isServerQuotaReached() {
        boolean serverQuotaReached = false;
        try {
            // Requires both an active quota and a stored remaining amount of exactly 0. A failed
            // read leaves the result false.
            if (serverQuotaActive && context.getServerQuota().getServerQuotaRemaining() == 0) {
                serverQuotaReached = true;
            }
        } catch (SQLException e) {
            log.warn("Error getting server quota", e);
        }
        log.debug("reachedQuota={}", serverQuotaReached);
        return serverQuotaReached;
    }

    @Override
    public void onError(DataCompressionProxyException e) {
        // ProxiedServerException is excluded from the streak, so only other DCP failures count
        // toward the backoff.
        if (!(e instanceof ProxiedServerException)) {
            DataCompressionProxyForwardingConfig dcpForwardingConfig = context.getDcpManager().getDcpConfig(context.getProfile(), preferences, context.getConnectionGate());
            long errors = consecutiveDcpErrors.incrementAndGet();
            // Backoff starts only once the streak exceeds the threshold. For example, with a
            // threshold of 3 and a backoff of 60000 ms, the fourth consecutive error disables
            // forwarding for a minute.
            if (errors > dcpForwardingConfig.getConsecutiveErrorsForBackoff()) {
                synchronized (forwardingLock) {
                    // A window that is already open is not extended by further errors. It ends
                    // only when it expires or onSuccess clears it.
                    if (forwardingDisabledUntil == 0) {
                        forwardingDisabledUntil = System.currentTimeMillis() + dcpForwardingConfig.getForwardingErrorBackoffMS();
                    }
                }
                log.warn("DCP error, forwarding disabled: streak={} until={} {}", errors, forwardingDisabledUntil,
                    DateUtils.formatTimestamp(forwardingDisabledUntil));

                // Set context debug here
                context.setDebug(false);
            } else {
                log.debug("DCP not disabling, errors {} not > {}", errors, dcpForwardingConfig.getConsecutiveErrorsForBackoff());
            }
        }
    }

    @Override
    public void onSuccess() {
        // One success closes any backoff window and resets the streak, so the threshold must be
        // exceeded again before forwarding is disabled.
        synchronized (forwardingLock) {
            if (forwardingDisabledUntil > 0) {
                log.debug("DCP now good, forwarding re-enabled");
            }
            forwardingDisabledUntil = 0;
        }
        if (log.isDebugEnabled()) {
            log.debug("Success, clearing consecutiveDcpErrors, was=" + consecutiveDcpErrors.get());
        }
        consecutiveDcpErrors.set(0);
    }

    /**
     * Checks to see if forwarding should be retried on this connection
     */
    @Override
    public boolean isRetryableResponse(HttpResponse resp, DataCompressionProxyForwardingConfig dcpForwardingConfig) {
        // A null response or a missing status line never counts as retryable. Otherwise the config
        // decides by status code.
        return resp != null && resp.getStatusLine() != null && dcpForwardingConfig.isRetryableStatusCode(resp.getStatusLine().getStatusCode());
    }

    @Override
    public synchronized void store(long connectionId, String value, boolean isFallback) {
        // Acts only when the connection id is 0, which the log line treats as the client closing
        // after the connect response. A blacklisted host is left alone, and otherwise a fallback
        // removes the host from the whitelist while a non-fallback adds it.
        if (connectionId == 0) {
            log.warn("Client closed after connect response: " + value);
            if (blacklistHosts.contains(value)) {
                log.warn("Blacklisted: " + value);
            } else if (isFallback) {
                log.warn("Removing from whitelist: " + value);
                whitelistHosts.remove(value);
            } else {
                log.warn("Whitelisting: " + value);
                whitelistHosts.add(value);
            }
            // Exclusions are re-applied in all three cases, even when the whitelist did not
            // change.
            applyHostLists();
        }
    }

    public void addPendingHost(String host) {
        pendingHosts.add(host);
    }


    /**
     * Evaluates whether content is avail in cache.
     */
    public Response2 checkInCache(HttpRequest2 request) throws Throwable {

        if(log.isDebugEnabled()) {
            log.debug("checkInCache() BEGIN: ");
        }

        Response2 cacheResponse = null;
        String value = request.getRequestLine().getUrl();
        if(log.isDebugEnabled()) {
            log.debug("checkInCache() URI: " +value);
        }
        URL requestedHost = null;
        try {
            if(value.startsWith("/")) {
                throw new MalformedURLException("Not fully qualified URL");
            }
            requestedHost = new URL(value);
        }catch (MalformedURLException e) {
            String hostName = request.getHeaders().getFirst(dns.transport.Headers.Name2.HOST);

            if(hostName != null) {
                requestedHost = new URL("http",hostName ,value);
            }else {
                // Without a Host header there is no absolute URL to build, so the request cannot
                // be looked up and checkInCacheSafe will catch this.
                throw new MalformedURLException("No host for URL");
            }

        }
        if(log.isDebugEnabled()) {
            log.debug("targetUrl="+ requestedHost);
        }

        int port = requestedHost.getPort();
        // URL.getPort returns -1 when no port is given, so the cache connection defaults to port
        // 80.
        long connectionHandle = cacheEngine.connectCache(requestedHost.getHost(),( port < 0 ? 80 : port),null, null);

        if(log.isDebugEnabled()) {
            log.debug("checkInCache() connectionHandle = "+ connectionHandle + " URI: "+ requestedHost);
        }

        // Each lookup takes a fresh handle from the cache context's counter. That handle later
        // serves as the response's content id.
        long cacheHandle =  cacheEngine.getContext().nextCounter();

        if(log.isDebugEnabled()) {
            log.debug("checkInCache() cacheHandle = "+ cacheHandle + " URI: "+ requestedHost);
        }

        OpenCacheRequest openCacheRequest = new OpenCacheRequest(cacheHandle, connectionHandle, requestedHost.toString(), null, null,
                request.getHeaderString(), request.getBody(), 0);
        cacheResponse = cacheEngine.openCache(openCacheRequest);

        if(log.isDebugEnabled()) {
            log.debug( "END: checkInCache");
        }

        return cacheResponse;
    }

    public void clearPendingHosts() {
        pendingHosts.clear();
    }

    public ObservableRequest attachObserver(ObservableRequest responseHandler) {
        // The observer is attached only when the bond feature is enabled, and the same handler is
        // returned for chaining.
        if(FeatureManager.isBondEnabled(context.getSettings())) {
            responseHandler.addObserver(new TransferProgressObserver(protocolSelector.getUidCallback()));
        }
        return responseHandler;
    }

    /**
     * Passes this router's cacheEngine, cacheWriter and sessionFactory along with the given
     * arguments, so every handler shares the router's cache state.
     */
    public PassThroughHandler createCachingHandler(
            SocketManager sc, ProxyController pi, ConnectionInfoManager ic, CacheStatusStore cacheInfo, CacheIndex connectionQueue,
            ForwardingHandler2 handlerFactory, AgentSettings pConfig, ConnectionManager
            psh, CallbacksProvider fhf, DeviceInfo dl, FeatureManager featureManager) {

        return new PassThroughHandler(sc, pi, ic, cacheInfo, connectionQueue, handlerFactory, pConfig, psh, fhf, dl,
                cacheEngine, cacheWriter, sessionFactory, featureManager, this);
    }

    /**
     * Turns any Throwable from the lookup into a null result, which routeCacheRequest treats as a
     * pass-through. If logging the URL itself throws NullPointerException, a shorter message is
     * logged instead.
     */
    public Response2 checkInCacheSafe(HttpRequest2 request){
        Response2 cacheResponse = null;
        try {
            cacheResponse =  checkInCache(request);
        } catch (Throwable e) {
            try {
                log.error("CheckInCache ERROR Failed for URL " +request.getRequestLine().getUrl(),e);
            }catch(NullPointerException exp) {
                log.error("CheckInCache ERROR failed",e);
            }
        }
        return cacheResponse;
    }

    @Override
    public ProxyConnection3 createConnection(SocketChannel channel, ConnectionDispatcher cd) {

        // Host detection is attempted only when some host is pending. A failed lookup is logged
        // and does not block the new connection.
        if (!pendingHosts.isEmpty()) {
            try {
                String hostname = context.getHostnameOrThrow();
                if (pendingHosts.contains(hostname)) {
                    context.setHostName(hostname);
                }
            } catch (NotFoundException e) {
                log.info("Unable to detect f/g app: " + e.getMessage());
            }
        }

        ProxyConnection3 handler;
        // Pooled handlers are reused before new ones are built, and the poll is locked on the same
        // queue that releaseConnection locks.
        synchronized (idleConnectionHandlers) {
            handler = idleConnectionHandlers.poll();
        }
        if (handler == null) {
            try {
                // New handlers need the session registered under "DCP". Without it, the error is
                // logged and the assertion fires.
                CaptureHandler sessionHandler = authRegistry.getSessionFor("DCP");
                handler = new ProxyConnection3(createdHandlerCount.incrementAndGet(),
                        context, this, ioContext, this, transport, protocolSelector, cd, sessionHandler, sessionFactory);
            } catch (NotFoundException e) {
                log.error("RequestManager Dcp auth not found, check YML config");
                Asserts.assertWithMessage(false, "DCP authenticator not ready for RequestManager");
            }
            if (log.isInfoEnabled()) {
                log.info("Created: " + handler);
            }
        } else if (log.isInfoEnabled()) {
            log.info("Using: " + handler);
        }
        handler.attachChannel(channel);
        // Every handled channel, reused or new, is queued for UID resolution after the channel is
        // attached.
        context.getUidResolver().enqueue(handler);
        return handler;
    }

    public ProxyConnection serveCachedIfValid(InetSocketAddress ia, HttpRequest2 r, Response2 openCacheResponse, CaptureRuleConfig.ForwardMode mode){

        PassThroughHandler httpRequestHandler = obtainHandler(ia, r, "Serve from cache if valid", mode);

        ConditionalResponseHandler httpResponseHandler = createStreamHandler(r, httpRequestHandler, openCacheResponse);

        // The same conditional handler fills both slots, so it can replay the cached entry or
        // stream a fresh response.
        httpRequestHandler.setResponseHandlers(openCacheResponse.getHandle(), httpResponseHandler, httpResponseHandler);
        return httpRequestHandler;
    }

    public PassThroughHandler obtainHandler(InetSocketAddress remoteAddress, HttpRequest2 r, String verboseMsg, CaptureRuleConfig.ForwardMode mode) {

        TrafficForwarder outsideContext;
        try {
            // Overriding destination via Host header
            outsideContext = null;
            // The Host header is tried first. When it yields no context, the lookup falls back to
            // the remote address and port.
            if (r != null) {
                String host = r.getHeaders().getFirst(dns.transport.Headers.Name2.HOST);
                if (host != null) {
                    outsideContext = outsideRouter.findContextByDestination(host, mode);
                }
            }
            // Otherwise look up by destination address
            if (outsideContext == null) {
                outsideContext = outsideRouter.findContextByAddress(
                        remoteAddress.getAddress(), remoteAddress.getPort(), mode);
            }

        } catch (NotFoundException e) {
            // A NotFoundException from either lookup falls back to NoOpForwarder.INSTANCE, so a
            // forwarder is always set.
            outsideContext = NoOpForwarder.INSTANCE;
        }

        PassThroughHandler httpRequestHandler;
        synchronized (passHandlerQueue) {
            httpRequestHandler = passHandlerQueue.poll();
        }
        if (httpRequestHandler == null) {
            // A new handler receives the cache context, or null when there is no engine. This
            // router fills both the CacheIndex and ForwardingHandler2 roles.
            httpRequestHandler = createCachingHandler(ioContext, context, (cacheEngine == null ? null : cacheEngine.getContext()), handlerFactory, this, this,
                    proxyConfig, protocolSelector, protocolFactory, serviceLocator, featureFlags);

            passHandlersCreated.incrementAndGet();
            if (log.isDebugEnabled()) {
                log.debug(verboseMsg +" Created: " + httpRequestHandler);
            }
        }else if(log.isDebugEnabled()){
            log.debug(verboseMsg +" Reusing: " + httpRequestHandler);
        }

        if(log.isTraceEnabled()) {
            deployedHandlers.add(httpRequestHandler); // Adding handler to track
            // object.hashcode and inspect object cycle
        }
        log.debug("{} setting OutsideProtocolContext {}", httpRequestHandler, outsideContext);
        // The forwarder is set on every call, reused or new, so it always matches the current
        // request.
        httpRequestHandler.setTrafficForwarder(outsideContext);

        return httpRequestHandler;
    }

    public ProxyConnection serveWithCacheRecord(Response2 openCacheResponse, InetSocketAddress ia, HttpRequest2 r, String msg, CaptureRuleConfig.ForwardMode mode){

        PassThroughHandler httpRequestHandler = obtainHandler(ia, r, msg, mode);

        ObservableRequest httpResponseHandler = createPassThroughHandler(r, httpRequestHandler);

        // The cache handle is passed with a plain pass-through writer and no reader, so the
        // response is streamed rather than served from cache.
        httpRequestHandler.setResponseHandlers(openCacheResponse.getHandle(), httpResponseHandler, null);
        return httpRequestHandler;
    }

    public ProxyConnection serveWithoutCache(InetSocketAddress ia, HttpRequest2 r, String msg, CaptureRuleConfig.ForwardMode mode){

        PassThroughHandler httpRequestHandler = obtainHandler(ia, r, msg, mode);

        ObservableRequest responseHandler = createPassThroughHandler(r, httpRequestHandler);

        // This two-argument form carries no cache handle, unlike the other setups.
        httpRequestHandler.setResponseHandlers(responseHandler, null);
        return httpRequestHandler;
    }

    public final ProxyConnection routeCacheRequest(InetSocketAddress ia, String value, HttpRequest2 r, int id, CaptureRuleConfig.ForwardMode mode) throws NotFoundException {

        boolean hasHeader = false;
        String hostName = "";
        Headers headers = r.getHeaders();

        if(r.getRequestLine() != null && headers != null) {
            hasHeader = true;
            // The key is the Host value joined with the path, such as "hostname/path", and it is
            // matched against CacheAssetRules.ASSETS. Without a request line or headers it stays
            // empty.
            hostName = headers.getFirst(dns.transport.Headers.Name2.HOST) + r.getRequestLine().getPath();
        }

        // The cache is bypassed when the engine or its context is missing, when caching is
        // disabled, or when isCachingEffective refuses. Hosts plus paths listed in CacheAssetRules.ASSETS
        // always go on to the cache path.
        if ((cacheEngine == null || cacheEngine.getContext() == null || !cacheEngine.getContext().isCachingEnabled() || !forwardingRules.isCachingEffective(id, value, r)) && !CacheAssetRules.ASSETS.contains(hostName)) {
            return serveWithoutCache(ia, r, "Caching disabled", mode);
        }

        // Asset hosts skip the bypass above even without headers, so this check must come before
        // any use of the request line or headers below.
        if (!hasHeader) {
            throw new NotFoundException();
        }

        //If connection request, return standard handler
        if (r.getRequestLine().getMethod().equalsIgnoreCase("CONNECT")) {
            return serveWithoutCache(ia, r, "METHOD_CONNECT", mode);
        }

        //If connection upgrade requested, return standard handler
        String connectionUpgrade = headers.getFirst(Headers.Name2.CONNECTION);
        // Upgrade requests, such as WebSocket handshakes, take the plain pass-through path.
        if ("upgrade".equalsIgnoreCase(connectionUpgrade)) {
            return serveWithoutCache(ia, r, "CONNECTION_UPGRADE", mode);
        }

        Response2 openCacheResponse = checkInCacheSafe(r);
        // The client's conditional headers are cleared after the cache lookup and before the
        // request is forwarded.
        headers.clearValue(Headers.Name2.IF_NONE_MATCH);
        headers.clearValue(Headers.Name2.IF_MODIFIED_SINCE);

        if (openCacheResponse == null) {
            return serveWithoutCache(ia, r, "openCacheResponse == null", mode);
        }

        //If no-store exist no need to check cache
        String noCaching = Headers.Name2.MOBO_NO_STORE.toString();
        String experiment = headers.getFirst(Headers.Name2.MOBO_NO_STORE);

        // A request with the no-store header goes out as pass-through, though it still carries the
        // opened cache handle.
        if(experiment != null) {
            return serveWithCacheRecord(openCacheResponse, ia, r, "Contains header: "+noCaching, mode);
        }
        else if (debugMode == CacheMode2.WRITE_TO_CACHE) {
            return writeToCache(ia, r, openCacheResponse, mode);
        }
        else if (debugMode == CacheMode2.READ_FROM_CACHE) {
            if(openCacheResponse.isFresh()) {
                return serveFromCache(ia, r, openCacheResponse, mode);
            }
            return serveWithCacheRecord(openCacheResponse, ia, r, "DebugMode.READ_FROM_CACHE & !CacheResponseExists", mode);
        }else {

            // The branches run in order. Fresh, not-found and non-cacheable responses are served
            // from cache. Fresh, cacheable responses with validators are revalidated. Cacheable
            // responses without validators are written. Anything else streams through with the
            // cache record.
            if(openCacheResponse.isFresh() && openCacheResponse.isNotFound() && !openCacheResponse.isCacheable()) {
                if(log.isDebugEnabled()) {
                    log.debug("Cache HIT Using ServeFromCacheHandler: "
                            + " cacheHandle: " + Long.toHexString(openCacheResponse.getHandle())
                            + " URL: "         + r.getRequestLine().getUrl()
                            + " body file: "   + openCacheResponse.getContent());
                }
                return serveFromCache(ia, r, openCacheResponse, mode);
            }
            else if (openCacheResponse.isFresh() && openCacheResponse.isNotFound() && hasCacheEntry(openCacheResponse) && openCacheResponse.isCacheable()) {
                if(debugMode == CacheMode2.READ_FROM_CACHE) {
                    return serveWithCacheRecord(openCacheResponse, ia, r, "DebugMode.READ_FROM_CACHE & NormalCacheHandler", mode);
                }
                return serveCachedIfValid(ia, r, openCacheResponse, mode);
            }
            else if (openCacheResponse.isNotFound() && !hasCacheEntry(openCacheResponse) && openCacheResponse.isCacheable()) {
                if(debugMode == CacheMode2.READ_FROM_CACHE) {
                    return serveWithCacheRecord(openCacheResponse, ia, r, "DebugMode.READ_FROM_CACHE & WriteToCacheHandler", mode);
                }
                return writeToCache(ia, r, openCacheResponse, mode);
            }
            return serveWithCacheRecord(openCacheResponse, ia, r, "DEFAULT", mode); //Write to cache or stream data
        }
    }

    /**
     * Nothing is done on VPN stop.
     */
    public void onVpnStopped() {}
}
