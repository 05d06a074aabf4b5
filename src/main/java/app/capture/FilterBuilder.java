/*
 * Decides how DNS traffic and destination addresses are captured and routed under domain- and
 * address-based capture rules. DNS answers for captured domains become short-lived per-address
 * rules in DynamicRuleStore. Address lookups check these rules before the static rules, and
 * getCidrRanges adds them to the route list. For captured hosts, sendResponses answers queries
 * itself with addresses drawn from a DNS capture CIDR pool, while executeDnsQueriesInParallel
 * post-processes upstream responses, swapping some for NXDOMAIN and turning error rcodes into
 * reported failures. Config reads try the injected config store first and fall back to global
 * settings. recordPort sets localIpIsIpv4, which isPermitted and sendResponses read, so that flag
 * is false until recordPort first runs.
 */
package app.capture;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.CaptureRuleConfig;
import com.velledex.common.config.CaptureRulesConfig;
import com.velledex.common.config.DnsCaptureConfig;
import com.velledex.common.config.DnsProtocolConfig;
import com.velledex.common.config.DynamicIpCaptureRulesConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.OpenVpnServersConfig;
import com.velledex.common.config.OutsideProtocolConfig;
import com.velledex.logger.MelvinorLogger;
import com.velledex.net.CIDRUtils;
import com.velledex.utilities.Constants;
import com.velledex.utilities.Platform;
import com.velledex.utilities.exceptions.ConfigurationException;
import com.velledex.utilities.exceptions.InvalidInputException;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;
import com.velledex.web.net.InetHelper;

import app.settings.ConnectionTypeInfo;
import app.settings.Asserts;
import app.settings.Converter2;
import app.settings.Feature;
import app.settings.IpAddressInfo;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.StringUtils;
import app.settings.TaskScheduler;
import app.inject.FeatureManager;
import app.api.NetworkProvider;
import app.cache.file.ConnectionMonitor;
import auth.provider.AuthProvider;
import app.vpn.control.VpnBase;
import agent.console.DnsResolver;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xbill.DNS.AAAARecord;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

public class FilterBuilder extends NoOpCaptureHandler {
    public static final MelvinorLogger LOGGER = MoboLogger.INSTANCE.getLogger(FilterBuilder.class.getSimpleName());
    public boolean localIpIsIpv4;
    /**
     * Next candidate value for the IPv4 mock pool; null until the first allocation, when
     * allocateMockIpFor seeds it with the CIDR start value.
     */
    public BigInteger nextIpv4Value;
    public BigInteger nextIpv6Value;
    /**
     * Told through onDnsHealthChanged each time isProtocolAllowed sees the DNS health value
     * change.
     */
    public final AuthProvider dnsStatusListener;
    public final ConfigProvider configStore;
    public final SettingsStore2 vpnSettings;
    public final DnsResolver errorReporter;
    /**
     * Last DNS health passed to isProtocolAllowed; null until its first call, and unboxed by
     * isProtocolEnabled.
     */
    public Boolean dnsHealthy;
    /**
     * Numeric values of IPv4 mock addresses in use; allocateMockIp also locks on this set for the
     * whole allocation.
     */
    public final Set<BigInteger> assignedIpv4Values = new HashSet();
    /**
     * Host name to IPv4 mock address, so repeated queries for one host get the same address back.
     */
    public final Map<String, InetAddress> ipv4ByHost = new HashMap();
    public final Set<BigInteger> assignedIpv6Values = new HashSet();
    public final Map<String, InetAddress> ipv6ByHost = new HashMap();
    public final FeatureManager deviceSettings;
    public final DynamicRuleStore dynamicRules;
    public final NetworkProvider networkInfo;
    public final ConnectionMonitor resolverSettings;
    public final Set<String> blockedDomains = Collections.synchronizedSet(new HashSet());
    /**
     * Domain to the A/AAAA addresses of its block pages; guarded by locking on the map itself
     * rather than by a synchronized wrapper.
     */
    public final Map<String, Set<String>> blockPageIpsByDomain = new HashMap();
    /**
     * Passed to InetHelper.getQuestionName in buildBlockEvent; accepts only A and AAAA records.
     */
    public final Converter2<Record, Boolean> recordFilter;

    static {
        new HashSet<String>() {
            {
                add("espn.com");
                add("aboutmyip.com");
            }
        };
    }

    /**
     * Holds address rules derived from DNS answers. rulesByHost maps an address text to its
     * expiring rule, and domainToHost maps the domain that produced it to that address; every
     * access to both maps is made while holding the rulesByHost lock.
     */
    public static class DynamicRuleStore {
        public final Map<String, DynamicIpCaptureRulesConfig.DynamicIpCaptureRule> rulesByHost = new HashMap();
        public final Map<String, String> domainToHost = new HashMap();
        public final ConfigProvider configStore;

        public DynamicRuleStore(ConfigProvider configStore) {
            this.configStore = configStore;
        }

        /**
         * Records the rule for host and maps the domain of config to host. The full rule map is
         * persisted to the config store only when host had no entry before; replacing an existing
         * host's rule changes memory only. The snapshot is copied under the lock and written after
         * the lock is released.
         */
        public void addRule(CaptureRuleConfig config, String host, DynamicIpCaptureRulesConfig.DynamicIpCaptureRule dynamicRule) {
            Map<String, DynamicIpCaptureRulesConfig.DynamicIpCaptureRule> changedRules;
            synchronized (this.rulesByHost) {
                if (this.rulesByHost.put(host, dynamicRule) == null) {
                    changedRules = new HashMap<>(this.rulesByHost);
                } else {
                    changedRules = null;
                }
                // Each domain keeps one address here; a later answer for the same domain
                // overwrites the earlier host, while that earlier host's rule stays in
                // rulesByHost.
                this.domainToHost.put(config.getDomain(), host);
            }
            if (changedRules != null) {
                this.configStore.setConfig(new DynamicIpCaptureRulesConfig(changedRules));
            }
        }

        /**
         * Looks the address up by its getHostAddress text. An unexpired rule is returned only if
         * it also matches port, mode and protocol; an expired rule is removed during this lookup.
         * Every miss throws NotFoundException so callers can fall back to the static rules.
         */
        public CaptureRuleConfig findRule(InetAddress destAddress, int destPort, CaptureRuleConfig.ForwardMode destMode, CaptureRuleConfig.NetworkProtocol protocol) throws NotFoundException {
            synchronized (this.rulesByHost) {
                String ipText = destAddress.getHostAddress();
                DynamicIpCaptureRulesConfig.DynamicIpCaptureRule dynamicRule = this.rulesByHost.get(ipText);
                if (dynamicRule != null) {
                    if (!dynamicRule.isExpired()) {
                        CaptureRuleConfig rule = dynamicRule.getRule();
                        // The stored rule was built from this exact address as a /32 or /128, so
                        // its destination is expected to match.
                        Asserts.assertCondition(rule.isDestinationMatch(destAddress));
                        if (rule.matches(destAddress, destPort, destMode, protocol)) {
                            FilterBuilder.getLogger().debug("Capture rule matched domain-based IP: {}", destAddress);
                            return rule;
                        }
                    } else {
                        FilterBuilder.getLogger().debug("Capture rule expired and removed for ip={}", ipText);
                        this.rulesByHost.remove(ipText);
                    }
                }
                throw new NotFoundException();
            }
        }

        public Collection<CIDRUtils> getRouteCidrs() {
            Collection hosts;
            synchronized (this.rulesByHost) {
                hosts = new HashSet(this.rulesByHost.keySet());
            }
            Set<CIDRUtils> cidrs = new HashSet<>(hosts.size());
            Iterator hostIter = hosts.iterator();
            while (hostIter.hasNext()) {
                String host = (String) hostIter.next();
                try {
                    if (InetHelper.isIpv4Literal(host)) {
                        cidrs.add(new CIDRUtils(host + "/32"));
                    } else {
                        cidrs.add(new CIDRUtils(host + "/128"));
                    }
                } catch (UnknownHostException e) {
                    FilterBuilder.getLogger().error("Invalid IP, ignoring: {} {}", host, e.getMessage());
                }
            }
            return cidrs;
        }

        /**
         * Runs later on TaskScheduler, so no rule is pruned yet when this returns. With no domain
         * rules in the new config both maps are cleared; otherwise each recorded domain the config
         * no longer matches loses its address rule, and every other domain entry pointing at that
         * address is dropped too.
         */
        public void pruneRules(final CaptureRulesConfig config) {
            TaskScheduler.INSTANCE.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (DynamicRuleStore.this.rulesByHost) {
                        // With no dynamic rules, nothing is touched, even if domainToHost still
                        // has entries.
                        if (!DynamicRuleStore.this.rulesByHost.isEmpty()) {
                            if (!config.hasRulesForDomains()) {
                                DynamicRuleStore.this.rulesByHost.clear();
                                DynamicRuleStore.this.domainToHost.clear();
                            } else {
                                // Iterate over a copy, entries are removed from the map inside the loop
                                Iterator it = new HashSet<String>(DynamicRuleStore.this.domainToHost.keySet()).iterator();
                                while (it.hasNext()) {
                                    boolean removed = false;
                                    String domain = (String) it.next();
                                    try {
                                        // Only a thrown NotFoundException matters here; a returned
                                        // rule means the domain is still captured.
                                        config.getCaptureRule(domain, 0, null, null);
                                    } catch (NotFoundException e) {
                                        // Can be null when an earlier iteration already removed
                                        // this domain as another name for the same host.
                                        String host = DynamicRuleStore.this.domainToHost.get(domain);
                                        if (host != null) {
                                            FilterBuilder.getLogger().debug("vpnroutes: removed domain capture rule {}", domain);
                                            if (DynamicRuleStore.this.rulesByHost.remove(host) != null) {
                                                removed = true;
                                            }
                                            Asserts.assertCondition(removed);
                                            Asserts.assertCondition(host.equals(DynamicRuleStore.this.domainToHost.remove(domain)));
                                            // Other domains may map to the same address; dropping
                                            // them keeps domainToHost from pointing at a host
                                            // whose rule is gone.
                                            Iterator ipIter = DynamicRuleStore.this.domainToHost.entrySet().iterator();
                                            while (ipIter.hasNext()) {
                                                if (((String) ((Map.Entry) ipIter.next()).getValue()).equals(host)) {
                                                    ipIter.remove();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    public FilterBuilder(AuthProvider dnsStatusListener, ConfigProvider configStore, SettingsStore2 vpnSettings, DnsResolver errorReporter, FeatureManager deviceSettings, NetworkProvider networkInfo, ConnectionMonitor resolverSettings, VpnBase vpnBase) {
        this.dnsStatusListener = dnsStatusListener;
        this.configStore = configStore;
        this.vpnSettings = vpnSettings;
        this.errorReporter = errorReporter;
        this.deviceSettings = deviceSettings;
        // The store shares configStore, so addRule persists dynamic rules into the same store this
        // class reads from.
        this.dynamicRules = new DynamicRuleStore(configStore);
        this.networkInfo = networkInfo;
        this.resolverSettings = resolverSettings;
        // Wraps isAddressRecord so it can be handed to InetHelper as a record predicate.
        this.recordFilter = new Converter2<Record, Boolean>() {
            @Override
            public Boolean func(Record record) {
                return FilterBuilder.this.isAddressRecord(record);
            }
        };
    }

    public static MelvinorLogger getLogger() {
        return LOGGER;
    }

    /**
     * Building a CIDRUtils from each family checks that it parses: a malformed value throws
     * UnknownHostException before anything is stored, while an absent family (NotFoundException)
     * is accepted. A null config fails the assertion and is otherwise ignored.
     */
    public void setDnsCaptureConfig(DnsCaptureConfig config) throws UnknownHostException {
        if (config == null) {
            Asserts.assertWithMessage(false, "DnsCaptureConfig is NULL");
            return;
        }
        try {
            new CIDRUtils(config.getIpv4());
        } catch (NotFoundException e) {
        }
        try {
            new CIDRUtils(config.getIpv6());
        } catch (NotFoundException e2) {
        }
        this.configStore.setConfig(config);
    }

    public void setCaptureRulesConfig(CaptureRulesConfig config) {
        if (config == null) {
            Asserts.assertWithMessage(false, "CaptureRulesConfig is NULL");
            return;
        }
        // Stores the rules first, then queues pruning of dynamic rules whose domains the new rules
        // no longer capture.
        this.configStore.setConfig(config);
        this.dynamicRules.pruneRules(config);
    }

    public void setOpenVpnServersConfig(OpenVpnServersConfig config) {
        this.configStore.setConfig(config);
    }

    @Override
    public void setOutsideProtocolConfig(OutsideProtocolConfig config) {
        this.configStore.setConfig(config);
    }

    /**
     * Adds the address to the global proxy bypass list; an input the global config rejects is
     * logged and dropped.
     */
    public void addProxyBypass(String proxy) {
        try {
            MoboConfigInstance.get().getGlobal().addProxyBypass(proxy);
        } catch (InvalidInputException e) {
            LOGGER.error("BLOCK: invalid IP for block page, ignoring: {}", proxy);
        }
    }

    public void addBlockedDomain(String domain) {
        if (domain != null && this.blockedDomains.add(domain)) {
            LOGGER.warn("BLOCK: added blocked domain {}/{}", domain, this.blockedDomains);
        }
    }

    /**
     * For each non-empty A or AAAA answer, adds its address to the domain's block page set; only
     * an address new to that set is logged and added to the proxy bypass list. The put after each
     * record stores a set that was just created.
     */
    public void addBlockPages(String domain, Message message) {
        for (Record record : message.getSection(Section.ANSWER)) {
            if (record.getType() == Type.A || record.getType() == Type.AAAA) {
                String ip = record.rdataToString();
                if (ip.length() > 0) {
                    synchronized (this.blockPageIpsByDomain) {
                        Set<String> pages = this.blockPageIpsByDomain.get(domain);
                        if (pages == null) {
                            pages = new HashSet<>();
                        }
                        if (pages.add(ip)) {
                            LOGGER.warn("BLOCK: added block page for domain {}/{}", domain, pages);
                            addProxyBypass(ip);
                        }
                        this.blockPageIpsByDomain.put(domain, pages);
                    }
                }
            }
        }
    }

    public void removeBlockPage(String domain) {
        synchronized (this.blockPageIpsByDomain) {
            if (this.blockPageIpsByDomain.remove(domain) != null) {
                LOGGER.debug("BLOCK: removed block page domain {}", domain);
            }
        }
    }

    public void removeBlockedDomain(String domain) {
        if (domain != null && this.blockedDomains.remove(domain)) {
            LOGGER.debug("BLOCK: removed blocked domain {}/{}", domain, this.blockedDomains);
        }
    }

    public final void addDynamicRule(boolean isIpv6, String ip, CaptureRuleConfig rule) {
        int ttl = 5;
        try {
            ttl = (int) getDnsCaptureConfig().getTtl();
        } catch (NotFoundException e) {
        }
        CaptureRuleConfig resultRule = new CaptureRuleConfig();
        try {
            if (isIpv6) {
                resultRule.setIpv6(ip + "/128");
            } else {
                resultRule.setIpv4(ip + "/32");
            }
            resultRule.setPorts(rule.getPorts());
            resultRule.setOutsideProtocol(rule.getOutsideProtocol());
            resultRule.setForwardMode(rule.getForwardMode());
            // The domain rule, not resultRule, is passed so the store can index the address under
            // that rule's domain.
            this.dynamicRules.addRule(rule, ip, new DynamicIpCaptureRulesConfig.DynamicIpCaptureRule(resultRule, ttl));
        } catch (InvalidInputException e2) {
            Asserts.assertWithMessage(false, "Invalid CIDR/IP: " + ip);
        }
    }

    /**
     * A String is treated as a host name and checked only against the static rules; anything else
     * is cast to InetAddress and checked against dynamic rules first. An argument of any other
     * type fails the cast with ClassCastException.
     */
    @Override
    public CaptureRuleConfig findCaptureRule(Object obj, int port, CaptureRuleConfig.ForwardMode forwardMode, CaptureRuleConfig.NetworkProtocol protocol) throws NotFoundException {
        if (obj instanceof String) {
            return getCaptureRuleForHost((String) obj, port, forwardMode, protocol);
        }
        return getCaptureRuleForAddress((InetAddress) obj, port, forwardMode, protocol);
    }

    public CaptureRuleConfig getCaptureRuleForAny(Object obj, int port) throws NotFoundException {
        return findCaptureRule(obj, port, null, null);
    }

    /**
     * Dynamic rules from recent DNS answers take precedence over static rules for the same
     * address.
     */
    public CaptureRuleConfig getCaptureRuleForAddress(InetAddress destAddress, int destPort, CaptureRuleConfig.ForwardMode destMode, CaptureRuleConfig.NetworkProtocol protocol) throws NotFoundException {
        try {
            return this.dynamicRules.findRule(destAddress, destPort, destMode, protocol);
        } catch (NotFoundException e) {
            return getCaptureRulesConfig().getCaptureRule(destAddress, destPort, destMode, protocol);
        }
    }

    public final CaptureRuleConfig getCaptureRuleForDomain(String host) throws NotFoundException {
        return getCaptureRuleForHost(host, 0, null, null);
    }

    public CaptureRuleConfig getCaptureRuleForHost(String host, int port, CaptureRuleConfig.ForwardMode forwardMode, CaptureRuleConfig.NetworkProtocol protocol) throws NotFoundException {
        return getCaptureRulesConfig().getCaptureRule(host, port, forwardMode, protocol);
    }

    /**
     * Port 0 and null mode and protocol go to the rule lookup; any rule found counts as captured.
     */
    public final boolean isCapturedDomain(String domain) {
        try {
            getCaptureRuleForHost(domain, 0, null, null);
            return true;
        } catch (NotFoundException e) {
            return false;
        }
    }

    /**
     * Stricter than isCapturedDomain: the host also needs a DNS capture config with an IPv4 or
     * IPv6 CIDR, the range sendResponses draws mock addresses from. A missing config or rule gives
     * false.
     */
    public final boolean isCapturedHost(String host) {
        try {
            DnsCaptureConfig config = getDnsCaptureConfig();
            if (config.getIpv4Cidr() != null || config.getIpv6Cidr() != null) {
                getCaptureRuleForHost(host, 0, null, null);
                return true;
            }
            return false;
        } catch (NotFoundException e) {
            return false;
        }
    }

    public boolean isVpnMode() {
        // True when any one of secure, optimize or bond is enabled in vpnSettings.
        return FeatureManager.isSecureEnabled(this.vpnSettings) || FeatureManager.isOptimizeEnabled(this.vpnSettings) || FeatureManager.isBondEnabled(this.vpnSettings);
    }

    @Override
    public boolean isOutsideProtocolEnabled() {
        if (isVpnOrDeviceMode(this.vpnSettings, this.deviceSettings)) {
            return true;
        }
        if (!isWhitelistRoutingEnabled()) {
            return true;
        }
        try {
            if (FeatureManager.isZtnaEnabled(this.vpnSettings) && getCaptureRulesConfig().hasRulesForDomains()) {
                return true;
            }
            return false;
        } catch (NotFoundException e) {
            return false;
        }
    }

    public boolean isWhitelistRoutingEnabled() {
        // Needs all three: no VPN mode, the global Ztna flag allowing whitelist routing, and
        // hasDomainRules.
        return !isVpnMode() && MoboConfigInstance.get().getGlobal().getZtna().isAllowWhitelistRouting() && hasDomainRules();
    }

    /**
     * Returns false at once unless isZtnaEnabled holds. Otherwise walks the domains
     * InetHelper.getDomains finds in the response and stops at the first one with a capture rule,
     * whose answers become dynamic rules; true means such a domain was found.
     */
    public final boolean captureDnsResponse(Message response) {
        if (!FeatureManager.isZtnaEnabled(this.vpnSettings)) {
            return false;
        }
        try {
            Set<String> domains = InetHelper.getDomains(response, null, true);
            for (String domain : domains) {
                if (captureDomainAnswers(domain, response)) {
                    return true;
                }
            }
            return false;
        } catch (NotFoundException e) {
            return false;
        }
    }

    /**
     * Checks the first message's answers in order; the first A or AAAA record that
     * shouldBlockRecord rejects replaces the whole response with NXDOMAIN, and later records are
     * not checked. Without a capture rules config the response is left as it is.
     */
    public final void captureAnswers(ConnectionType networkType, ConnectionType defaultNetworkType, IpAddressInfo networkInfo, IpAddressInfo defaultNetworkInfo, ByteBuffer[] buffers, Message[] messages, boolean[] handled) {
        if (!FeatureManager.isZtnaEnabled(this.vpnSettings)) {
            return;
        }
        try {
            CaptureRulesConfig config = getCaptureRulesConfig();
            List<Record> records = messages[0].getSection(Section.ANSWER);
            for (Record record : records) {
                if (((record instanceof ARecord) || (record instanceof AAAARecord)) && shouldBlockRecord(networkType, defaultNetworkType, networkInfo, defaultNetworkInfo, config, record)) {
                    replaceWithNxdomain(buffers, messages, handled);
                    return;
                }
            }
        } catch (NotFoundException e) {
        }
    }

    /**
     * Returns true whenever the domain has a rule, even if no answer is an A or AAAA record, and
     * false only when no rule matches. Each A answer becomes a /32 rule and each AAAA answer a
     * /128 rule.
     */
    public final boolean captureDomainAnswers(String domain, Message response) {
        try {
            CaptureRuleConfig rule = getCaptureRuleForDomain(domain);
            List<Record> answers = response.getSection(Section.ANSWER);
            LOGGER.info("DNS captured response: host={} answers={}", domain, answers);
            for (Record answer : answers) {
                boolean isIpv6 = false;
                if (answer instanceof ARecord) {
                    isIpv6 = false;
                } else if (answer instanceof AAAARecord) {
                    isIpv6 = true;
                } else {
                    LOGGER.debug("DNS capture ignoring dns answer without A/AAAA records: {}", answer);
                    continue;
                }
                String ip = answer.rdataToString();
                addDynamicRule(isIpv6, ip, rule);
                LOGGER.info("DNS capture IP: host={} ip={} rule={}", answer, ip, rule);
            }
            return true;
        } catch (NotFoundException e) {
            return false;
        }
    }

    public boolean isAddressRecord(Record rec) {
        return rec.getType() == Type.A || rec.getType() == Type.AAAA;
    }

    @Override
    public int getPort() throws NotFoundException {
        int port = this.vpnSettings.getIntValue(SettingKey.VPN_OVERRIDE_MTU);
        if (port <= 0) {
            throw new NotFoundException("No mtu found.");
        }
        return port;
    }

    @Override
    public boolean isProtocolEnabled(InetHelper.DnsProtocol protocol) {
        return this.dnsHealthy.booleanValue();
    }

    @Override
    public boolean isProtocolAllowed(InetHelper.DnsProtocol protocol, boolean isGood) {
        boolean updateCache = this.dnsHealthy == null || this.dnsHealthy.booleanValue() != isGood;
        if (updateCache) {
            LOGGER.debug("DNS status changed: protocol={} good={}", protocol, Boolean.valueOf(isGood));
            this.configStore.setState(isGood ? AuthState.GOOD : AuthState.BAD);
            this.dnsHealthy = Boolean.valueOf(isGood);
            this.dnsStatusListener.onDnsHealthChanged(isGood);
        }
        return updateCache;
    }

    @Override
    public void recordPort(String localIp, int mtu) {
        String oldLocalIp = null;
        int oldMtu = -1;
        try {
            oldLocalIp = getLocalAddress();
            oldMtu = getPort();
        } catch (NotFoundException e) {
        }
        if (!StringUtils.equalsNullSafe(oldLocalIp, localIp, false) || oldMtu != mtu) {
            LOGGER.warn("VPN overrides updating: localIp={}->{} mtu={}->{}", new Object[]{oldLocalIp, localIp, Integer.valueOf(oldMtu), Integer.valueOf(mtu)});
            this.vpnSettings.setStringValue(SettingKey.VPN_OVERRIDE_LOCALIP, localIp);
            this.vpnSettings.setIntValue(SettingKey.VPN_OVERRIDE_MTU, mtu);
            // This flag drives the address family checks in isPermitted and in the NXDOMAIN
            // choice in sendResponses.
            this.localIpIsIpv4 = InetHelper.isIpv4Literal(localIp);
            this.configStore.notifyConfigChanged();
            return;
        }
        // Unchanged overrides still set the flag, since the field starts false and is not itself
        // persisted.
        this.localIpIsIpv4 = InetHelper.isIpv4Literal(localIp);
        LOGGER.debug("VPN overrides unchanged, localIp={}, mtu={}", localIp, Integer.valueOf(mtu));
    }

    @Override
    public CaptureRulesConfig getCaptureRulesConfig() throws NotFoundException {
        try {
            return this.configStore.getCaptureRulesConfig();
        } catch (NotFoundException e) {
            CaptureRulesConfig config = MoboConfigInstance.get().getGlobal().getZtna().getCaptureRules();
            if (config == null) {
                throw e;
            }
            return config;
        }
    }

    public final boolean hasDomainRules() {
        try {
            if (getCaptureRulesConfig().hasRulesForDomains()) {
                Platform.isOS(Platform.OperatingSystem.ANDROID);
            }
        } catch (NotFoundException e) {
        }
        return true;
    }

    @Override
    public DnsCaptureConfig getDnsCaptureConfig() throws NotFoundException {
        try {
            return this.configStore.getDnsCaptureConfig();
        } catch (NotFoundException e) {
            return MoboConfigInstance.get().getGlobal().getZtna().getDnsCapture();
        }
    }

    @Override
    public OpenVpnServersConfig getOpenVpnServersConfig() throws NotFoundException {
        try {
            return this.configStore.getOpenVpnServersConfig();
        } catch (NotFoundException e) {
            OpenVpnServersConfig config = MoboConfigInstance.get().getGlobal().getZtna().getOpenVpnServers();
            if (config == null) {
                throw e;
            }
            return config;
        }
    }

    @Override
    public OutsideProtocolConfig getOutsideProtocolConfig(OutsideProtocolConfig.OutsideProtocol outsideProtocol) throws NotFoundException {
        try {
            return this.configStore.getOutsideProtocolConfig(outsideProtocol);
        } catch (NotFoundException e) {
            return MoboConfigInstance.get().getGlobal().getZtna().getOutsideProtocol(outsideProtocol);
        }
    }

    /**
     * Picks the enabled DNS protocol config for the level stored under DNS_SAFE_DNS_LEVEL.
     */
    public DnsProtocolConfig getDnsConfig() throws NotFoundException {
        return MoboConfigInstance.get().getGlobal().getDns().getEnabledConfig(this.vpnSettings.getStringValue(SettingKey.DNS_SAFE_DNS_LEVEL));
    }

    @Override
    public boolean shouldReturnLocal(Message response, boolean[] replaced) {
        return false;
    }

    /**
     * Uses the standard DNS rcode numbers: 0 (no error) and 3 (name error) are normal and return
     * false; 1 format error, 2 server failure and 4 not implemented are reported as the matching
     * failures, and any other code as unknown, each returning true. Example: rcode 2 reports
     * SERVER_ERROR and returns true.
     */
    public boolean handleRcode(Message response) {
        int rcode = response.getRcode();
        switch (rcode) {
            case 0:
            case 3:
                return false;
            case 1:
                this.errorReporter.reportError(DnsResolver.DnsFailure.FORMAT_ERROR);
                return true;
            case 2:
                this.errorReporter.reportError(DnsResolver.DnsFailure.SERVER_ERROR);
                return true;
            default:
                this.errorReporter.reportError(DnsResolver.DnsFailure.UNKNOWN_ERROR);
                return true;
            case 4:
                this.errorReporter.reportError(DnsResolver.DnsFailure.NOT_IMPLEMENTED);
                return true;
        }
    }

    /**
     * Picks the IPv4 or IPv6 pool state and passes its cursor through a one-element array so
     * allocateMockIp can advance it, then stores the cursor back. A null cursor starts at the
     * CIDR's start value. A missing DNS capture config or unreadable CIDR throws
     * NotFoundException.
     */
    public InetAddress allocateMockIpFor(boolean ipv6, String host) throws NotFoundException {
        CIDRUtils dnsCidr = getDnsCidr(ipv6);
        BigInteger nextValue = ipv6 ? this.nextIpv6Value : this.nextIpv4Value;
        if (nextValue == null) {
            CIDRUtils dnsCidr2 = getDnsCidr(ipv6);
            nextValue = ipv6 ? dnsCidr2.getStartValue() : dnsCidr2.getStartValue();
        }
        BigInteger[] currentRef = {nextValue};
        InetAddress mockIp = allocateMockIp(dnsCidr, ipv6 ? this.assignedIpv6Values : this.assignedIpv4Values, ipv6 ? this.ipv6ByHost : this.ipv4ByHost, host, currentRef);
        if (ipv6) {
            this.nextIpv6Value = currentRef[0];
        } else {
            this.nextIpv4Value = currentRef[0];
        }
        return mockIp;
    }

    /**
     * A CIDR text that CIDRUtils cannot parse is rethrown as NotFoundException carrying the
     * parser's message.
     */
    public final CIDRUtils getDnsCidr(boolean ipv6) throws NotFoundException {
        DnsCaptureConfig config = getDnsCaptureConfig();
        try {
            return new CIDRUtils(ipv6 ? config.getIpv6Cidr() : config.getIpv4Cidr());
        } catch (UnknownHostException e) {
            throw new NotFoundException(e.getMessage());
        }
    }

    @Override
    public boolean isPermitted(InetAddress address, boolean isIpv6, IpAddressInfo info) {
        return isIpv6 ? address instanceof Inet6Address && !this.localIpIsIpv4 || (address instanceof Inet4Address && this.localIpIsIpv4) : InetHelper.isAllowedFamily(address, info);
    }

    /**
     * A domain that already has an address gets it back unchanged. Otherwise the cursor skips
     * taken values, wrapping from end minus one to start plus one, and throws NotFoundException on
     * reaching the stop value. Example: start 100, end 103, taken {101, 102}, cursor 101: the stop
     * value is 102, the cursor moves to 102 and the call throws "No Mock IPs available".
     */
    public static InetAddress allocateMockIp(CIDRUtils cidr, Set<BigInteger> assignedIps, Map<String, InetAddress> ipsByDomain, String domain, BigInteger[] nextRef) throws NotFoundException {
        synchronized (assignedIps) {
            InetAddress assignedIp = ipsByDomain.get(domain);
            if (assignedIp != null) {
                return assignedIp;
            }
            // Stop value for the scan: end minus one when the cursor is at or past start plus one,
            // otherwise the value just before the cursor.
            BigInteger endNextCheckVal = nextRef[0].compareTo(cidr.getStartValue().add(BigInteger.ONE)) >= 0 ? cidr.getEndValue().subtract(BigInteger.ONE) : nextRef[0].subtract(BigInteger.ONE);
            while (assignedIps.contains(nextRef[0])) {
                if (nextRef[0].equals(endNextCheckVal)) {
                    throw new NotFoundException("No Mock IPs available");
                }
                if (nextRef[0].equals(cidr.getEndValue().subtract(BigInteger.ONE))) {
                    nextRef[0] = cidr.getStartValue().add(BigInteger.ONE);
                } else {
                    nextRef[0] = nextRef[0].add(BigInteger.ONE);
                }
            }
            assignedIps.add(nextRef[0]);
            try {
                // toByteArray can add a leading zero byte for values with the top bit set. It can
                // also drop leading zero bytes, so the bytes are padded or trimmed to 4 or 16.
                InetAddress mockIp = InetAddress.getByAddress(toAddressBytes(nextRef[0], cidr.isIpv4() ? 4 : 16));
                ipsByDomain.put(domain, mockIp);
                // The cursor moves past the value just assigned, wrapping to start plus one once
                // beyond end minus one. Example: taken {101}, cursor 101 assigns 102 and leaves
                // the cursor at 103.
                if (nextRef[0].compareTo(cidr.getEndValue().subtract(BigInteger.ONE)) > 0) {
                    nextRef[0] = cidr.getStartValue().add(BigInteger.ONE);
                } else {
                    nextRef[0] = nextRef[0].add(BigInteger.ONE);
                }
                LOGGER.info("Mock IP assigned: {}", mockIp);
                return mockIp;
            } catch (RuntimeException | UnknownHostException e) {
                throw new IllegalStateException("Can't happen", e);
            }
        }
    }

    /**
     * Keeps the lowest length bytes of the big-endian value, right-aligned and zero-filled on the
     * left. Example: 0x80000001 yields five bytes with a leading zero, n is 4, and the last four
     * are copied; the value 1 yields one byte, copied into the last slot.
     */
    private static byte[] toAddressBytes(BigInteger value, int length) {
        byte[] raw = value.toByteArray();
        byte[] out = new byte[length];
        int n = Math.min(raw.length, length);
        System.arraycopy(raw, raw.length - n, out, length - n, n);
        return out;
    }

    /**
     * Turns the address bytes back into a non-negative BigInteger (signum 1), the same form
     * allocateMockIp stored, removes it from its family's set, and removes the host map entry
     * keyed by getHostName().
     */
    public void releaseMockIp(InetAddress mockIp) {
        if (mockIp instanceof Inet4Address) {
            this.assignedIpv4Values.remove(new BigInteger(1, mockIp.getAddress()));
            this.ipv4ByHost.remove(mockIp.getHostName());
            return;
        }
        this.assignedIpv6Values.remove(new BigInteger(1, mockIp.getAddress()));
        this.ipv6ByHost.remove(mockIp.getHostName());
    }

    @Override
    public boolean sendResponses(boolean isIpv6, Map<String, InetHelper.DnsQueryType> queryTypesByHost, IpAddressInfo info, int requestId, Message[] responseRef) {
        try {
            CaptureRulesConfig config = getCaptureRulesConfig();
            if (config == null || !config.hasCaptureRules()) {
                return false;
            }
            for (Map.Entry<String, InetHelper.DnsQueryType> entry : queryTypesByHost.entrySet()) {
                String host = entry.getKey();
                try {
                    if (isCapturedHost(host)) {
                        InetAddress mockIp = null;
                        try {
                            mockIp = allocateMockIpFor(isIpv6, host);
                            Message capturedResponse = InetHelper.buildAddressResponse(host, mockIp, requestId, 0, 0, 1, (int) getDnsCaptureConfig().getTtl());
                            LOGGER.debug("DNS capture response: {}", capturedResponse);
                            responseRef[0] = capturedResponse;
                            return true;
                        } catch (TextParseException e) {
                            TextParseException tpe = e;
                            LOGGER.error("DNS capture failed: host={} addr={} {}", new Object[]{host, mockIp, tpe.getMessage()});
                            // The address just allocated for this host is handed back so a failed
                            // response does not keep it.
                            releaseMockIp(mockIp);
                            throw new NotFoundException(tpe);
                        }
                    }
                    if (isCapturedDomain(host)) {
                        // NXDOMAIN when the local IP is IPv4 and the query is AAAA, when it is not
                        // IPv4 and the query is A, or for any HTTPS query; anything else returns
                        // false. Example: an IPv4 local IP and an A query for a captured domain
                        // return false.
                        if (!this.localIpIsIpv4 || entry.getValue() != InetHelper.DnsQueryType.AAAA) {
                            if (this.localIpIsIpv4 || entry.getValue() != InetHelper.DnsQueryType.A) {
                                if (entry.getValue() != InetHelper.DnsQueryType.HTTPS) {
                                    return false;
                                }
                            }
                        }
                        responseRef[0] = InetHelper.createHeaderMessage(requestId, Rcode.NXDOMAIN, Flags.QR);
                        LOGGER.debug("DNS: captured {} query for {}, returning NXDOMAIN", entry.getValue(), entry.getKey());
                        return true;
                    }
                } catch (NotFoundException e2) {
                    LOGGER.info("DNS capture bypassed: host={} {}", host, e2.getMessage());
                }
            }
            return false;
        } catch (NotFoundException e3) {
            return false;
        }
    }

    @Override
    public boolean executeDnsQueriesInParallel(boolean behave_during_api_call, ByteBuffer[] dsts, Message[] responses, boolean[] signals, Converter2<CaptureHandler.NamePair, Boolean> dnsStateNotifiedListener, ConnectionType type, ConnectionType type2, IpAddressInfo info, IpAddressInfo info2) {
        String domain = null;
        try {
            // Lowercased so blocked-domain and block-page keys match whatever the case; domain
            // stays null when the response has no question.
            domain = InetHelper.getQuestionName(responses[0], null).toLowerCase();
        } catch (NotFoundException e) {
            LOGGER.warn("No domain found for response: {}", responses[0]);
        }
        boolean[] replaced = {false};
        // shouldReturnLocal always returns false here, so only the else branch runs. Outside an API
        // call, that branch clears any block state for the domain.
        if (shouldReturnLocal(responses[0], replaced)) {
            addBlockedDomain(domain);
            if (replaced[0]) {
                addBlockPages(domain, responses[0]);
            }
            notifyBlocked(responses[0], dnsStateNotifiedListener, false, false);
        } else if (!behave_during_api_call) {
            removeBlockedDomain(domain);
            removeBlockPage(domain);
        }
        if (!captureDnsResponse(responses[0])) {
            captureAnswers(type, type2, info, info2, dsts, responses, signals);
        }
        return handleRcode(responses[0]);
    }

    /**
     * Builds the block event and hands it to the listener; a response with no usable domain or
     * answer is logged instead.
     */
    public void notifyBlocked(Message response, Converter2<CaptureHandler.NamePair, Boolean> dnsStateNotifiedListener, boolean allowDefault, boolean isOptimized) {
        try {
            CaptureHandler.NamePair blocked = buildBlockEvent(response, allowDefault, isOptimized);
            dnsStateNotifiedListener.func(blocked);
        } catch (NotFoundException e) {
            LOGGER.warn("No domain found for block notification: {}", response);
        }
    }

    public CaptureHandler.NamePair buildBlockEvent(Message response, boolean allowDefault, boolean isOptimized) throws NotFoundException {
        String domain = InetHelper.getQuestionName(response, this.recordFilter);
        domain = InetHelper.toBaseDomain(domain);
        String ip = null;
        if (isOptimized) {
            ip = "http://" + domain;
        } else {
            try {
                ip = InetHelper.getFirstAnswerText(response);
                ip = "http://" + (InetHelper.isIpv6Literal(ip) ? "[" + ip + "]" : ip);
            } catch (NotFoundException e) {
                if (!allowDefault) {
                    throw e;
                }
                ip = Constants.getFeatureScreenDeepLink(Feature.HOME);
            }
        }
        LOGGER.debug("BLOCK: block domain: {} notificationUrl: {}", domain, ip);
        return new CaptureHandler.NamePair(domain, ip);
    }

    /**
     * The question records are read before responseMsg[0] is overwritten, then copied into a new
     * NXDOMAIN message with the same ID and the QR flag. The wire form goes to dsts[0], and
     * replaced[0] is set so callers know the buffer changed.
     */
    public final boolean replaceWithNxdomain(ByteBuffer[] dsts, Message[] responseMsg, boolean[] replaced) {
        Record[] srcRecs = responseMsg[0].getSectionArray(Section.QUESTION);
        responseMsg[0] = InetHelper.createHeaderMessage(responseMsg[0].getHeader().getID(), Rcode.NXDOMAIN, Flags.QR);
        for (Record srcRec : srcRecs) {
            responseMsg[0].addRecord(srcRec, Section.QUESTION);
        }
        dsts[0] = ByteBuffer.wrap(responseMsg[0].toWire());
        replaced[0] = true;
        return true;
    }

    @Override
    public Set<CIDRUtils> getCidrRanges() {
        if (isVpnMode() || !isWhitelistRoutingEnabled()) {
            return Constants.getDefaultRoutes();
        }
        Set<CIDRUtils> result = new HashSet<>();
        if (isOutsideProtocolEnabled()) {
            result.addAll(Constants.getDnsRoutes());
        }
        try {
            CaptureRulesConfig config = getCaptureRulesConfig();
            for (CaptureRuleConfig captureRule : config.getCaptureRules()) {
                if (StringUtils.isNotEmptyString(captureRule.getIpv4())) {
                    try {
                        result.add(captureRule.getIpv4Cidr());
                    } catch (NotFoundException e) {
                    }
                }
                if (StringUtils.isNotEmptyString(captureRule.getIpv6())) {
                    try {
                        result.add(captureRule.getIpv6Cidr());
                    } catch (NotFoundException e2) {
                    }
                }
            }
        } catch (NotFoundException e3) {
        }
        result.addAll(this.dynamicRules.getRouteCidrs());
        return result;
    }

    @Override
    public String getLocalAddress() throws NotFoundException {
        String ip = this.vpnSettings.getStringValue(SettingKey.VPN_OVERRIDE_LOCALIP);
        if (StringUtils.isEmptyString(ip)) {
            throw new NotFoundException("No local ip found.");
        }
        return ip;
    }

    @Override
    public boolean hasRule(Object object, int port) {
        try {
            getCaptureRuleForAny(object, port);
            return true;
        } catch (NotFoundException e) {
            return false;
        }
    }

    public ConfigProvider getConfigStore() {
        return this.configStore;
    }

    /**
     * True when block or bond is enabled in vpnSettings.
     */
    public static boolean isVpnOrDeviceMode(SettingsStore2 vpnSettings, FeatureManager deviceSettings) {
        return FeatureManager.isBlockEnabled(vpnSettings) || FeatureManager.isBondEnabled(vpnSettings);
    }

    /**
     * On a mobile default network the default network's info is used, on Wi-Fi the passed
     * networkInfo is kept, and any other type throws IllegalArgumentException. An A record is
     * blocked only when that network lacks an IPv4 address and no rule captures the address. An
     * AAAA record no rule captures is blocked only if this network can reach it, subject to the
     * embedded-address check.
     */
    public final boolean shouldBlockRecord(ConnectionType networkType, ConnectionType defaultNetworkType, IpAddressInfo networkInfo, IpAddressInfo defaultNetworkInfo, CaptureRulesConfig captureRules, Record record) {
        if (ConnectionTypeInfo.isMobileType(defaultNetworkType)) {
            networkInfo = defaultNetworkInfo;
        } else if (defaultNetworkType != ConnectionType.WIFI) {
            throw new IllegalArgumentException("Invalid defaultNetworkType " + defaultNetworkType);
        }
        Asserts.assertCondition(networkInfo != null);
        boolean shouldBlock = false;
        if (!(record instanceof ARecord)) {
            if (record instanceof AAAARecord) {
                try {
                    captureRules.getCaptureRule(((AAAARecord) record).getAddress(), CaptureRuleConfig.PORT_WILDCARD, null, null);
                } catch (NotFoundException e) {
                    AAAARecord v6host = (AAAARecord) record;
                    if (v6host.getAddress() instanceof Inet6Address) {
                        Inet6Address v6addr = (Inet6Address) v6host.getAddress();
                        try {
                            // A NotFoundException from getNetworkInfo leaves shouldBlock false.
                            if (this.networkInfo.getNetworkInfo().canReach(v6addr)) {
                                // Blocked only when the embedded IPv4 address is itself captured
                                shouldBlock = true;
                                try {
                                    InetAddress v4addr = InetHelper.extractIpv4(v6addr);
                                    captureRules.getCaptureRule(v4addr, CaptureRuleConfig.PORT_WILDCARD, null, null);
                                } catch (NotFoundException e2) {
                                    shouldBlock = false;
                                }
                            }
                        } catch (NotFoundException e3) {
                        }
                    } else {
                        LOGGER.warn("Unexpected IPv4 addr {} for AAAA, ignoring: {}", v6host.getAddress(), record);
                    }
                }
            } else {
                Asserts.assertWithMessage(false, "Invalid record type " + record.getType());
            }
        } else if (!networkInfo.hasIpv4Address()) {
            try {
                captureRules.getCaptureRule(((ARecord) record).getAddress(), CaptureRuleConfig.PORT_WILDCARD, null, null);
            } catch (NotFoundException e4) {
                shouldBlock = true;
            }
        }
        if (shouldBlock) {
            LOGGER.debug("DNS: disallowing {}", record);
        }
        return shouldBlock;
    }

    @Override
    public InetHelper.DnsProtocol getDefaultProtocol() throws NotFoundException {
        return InetHelper.DnsProtocol.fromName(getDnsConfig().getProtocol());
    }

    @Override
    public InetHelper.DnsProtocol getDnsProtocol() throws NotFoundException, ConfigurationException {
        return getDefaultProtocol();
    }
}
