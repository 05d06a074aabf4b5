/*
 * Declares the contract for the VPN controller: DNS query checks, traffic redirection and lookup
 * of capture sessions by name, host, address or default. It also covers getters and setters for
 * capture and outside-protocol config, plus reachability and blocking checks. Several operations
 * hand their result to a SimpleCallbackAPI callback instead of returning it. The @Subscribe
 * methods take events from a Guava EventBus. A nested ActivationInviteResponse carries the outcome
 * of sendActivationInvite.
 */
package app.account.lookup;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.CaptureRulesConfig;
import com.velledex.common.config.DnsCaptureConfig;
import com.velledex.common.config.OpenVpnServersConfig;
import com.velledex.common.config.OutsideProtocolConfig;
import com.velledex.net.CIDRUtils;
import com.velledex.utilities.NetworkTrafficRedirectingState;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.exceptions.ConfigurationException;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.web.net.InetHelper;

import app.api.ConnectionSettings;
import app.api.OutsideConnectionSettings;
import app.api.ReportingPreferences;
import app.billing2.OutsideProtocolStatusApi;
import app.capture.CaptureHandler;
import app.net.tls.CacheMarker;
import app.settings.BooleanFlag;
import app.settings.BoolValue;
import app.settings.Converter2;
import app.settings.ConnectionTypeHolder;
import app.settings.EnabledState;
import app.settings.FlagHolder;
import app.settings.IpAddressInfo;
import app.settings.NamedStore;
import app.vpn.control.ServiceStateListener;
import auth.provider.DeeplinkHandler;
import com.google.common.eventbus.Subscribe;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xbill.DNS.Message;

public interface VpnController {

	/**
	 * Holds a success flag plus the exception, if any, that is delivered to sendActivationInvite's
	 * callback; its fields are public and mutable.
	 */
	public static class ActivationInviteResponse {

		public Exception error;
		public boolean	success;

		public ActivationInviteResponse(boolean success, Exception error) {
			this.success = success;
			this.error = error;
		}

		public Exception getError() {
			return error;
		}

		public boolean isSuccess() {
			return success;
		}

		@Override
		public String toString() {
			// With success true and no error, this prints ActivationInviteResponse: success=true
			// error=null.
			return "ActivationInviteResponse: success=" + success + " error=" + error;
		}
	}

	/**
	 * Takes the DNS messages as dnsjava Message objects, along with the allowed query types keyed
	 * by string, the peer's address info and its port.
	 */
	public boolean checkDnsQuery(boolean isResponse, Map<String, InetHelper.DnsQueryType> allowedTypes, IpAddressInfo ipInfo, int port, Message[] request);

	public void setLocalAddressAndMtu(String localIp, int mtu) throws NotFoundException;

	/**
	 * Like flushDns, resolveAddresses and sendActivationInvite, this returns nothing and hands its
	 * outcome to the callback.
	 */
	public void disconnect(SimpleCallbackAPI<Void> callback);

	public void enableOutsideProtocol(OutsideProtocolConfig.OutsideProtocol protocol);

	public void flushDns(boolean force, SimpleCallbackAPI<Void> callback);

	public void addExcludedHost(String backupHost);

	public void setCaptureEnabled(boolean capture);

	public boolean isCaptureEnabled();

	/**
	 * Session lookups declare NotFoundException, so callers must handle it as a checked exception.
	 */
	public CaptureHandler getActiveSession() throws NotFoundException;

	/**
	 * Duration and byte counts are kept per OutsideProtocol and returned as long.
	 */
	public long getProtocolSessionDuration(OutsideProtocolConfig.OutsideProtocol protName);

	public long getProtocolSessionBytes(OutsideProtocolConfig.OutsideProtocol protName);

	public CaptureHandler getSessionByName(String sessionName) throws NotFoundException;

	public DeeplinkHandler getRouteFor(String host);

	public void setServerHost(String host);

	public void notifyUpgradeRequired(Object reason);

	public boolean usesDefaultRoutes();

	public CaptureHandler getDefaultSession() throws NotFoundException;

	public CaptureHandler getSessionFor(String hostname) throws NotFoundException;

	/**
	 * Traffic arrives as ByteBuffer and Message arrays plus a boolean array, and dnsCallback maps
	 * a CaptureHandler.NamePair to a Boolean.
	 */
	public boolean redirectTraffic(boolean captured, ByteBuffer[] data, Message[] dnsMsg, boolean[] connectionBlocked,
			Converter2<CaptureHandler.NamePair, Boolean> dnsCallback, ConnectionType origNetwork, ConnectionType networkChangeOption, IpAddressInfo ipInfo1, IpAddressInfo ipInfo2);

	public void setAuthServerStatus(int status);

	public void setConnectionCallback(ServiceStateListener serviceStateListener);

	public void setPaused(boolean paused);

	public boolean hasDomainCaptureRules();

	public void setOutsideProtocolConnected(boolean connected);

	public void setStateHandler(CacheMarker cacheMarker);

	public void resolveAddresses(SimpleCallbackAPI<List<InetAddress>> callback);

	public boolean isReachable(InetSocketAddress address);

	public boolean isHostBlocked(String tunName);

	/**
	 * The answer arrives on the callback as an ActivationInviteResponse.
	 */
	public void sendActivationInvite(String email, SimpleCallbackAPI<ActivationInviteResponse> callback);

	public boolean isEnabled();

	public boolean isDispatchingNetworkEvent();

	public boolean isAnyProviderDisabled();

	/**
	 * Guava's EventBus routes each posted event to the onEvent overload whose parameter type
	 * matches, once the implementation is registered on the bus.
	 */
	@Subscribe
	public void onEvent(NetworkTrafficRedirectingState state);

	@Subscribe
	public void onEvent(BoolValue superHostwait2);

	@Subscribe
	public void onEvent(FlagHolder flags);

	@Subscribe
	public void onEvent(NamedStore superHostwait);

	@Subscribe
	public void onEvent(ConnectionTypeHolder selectedNetwork);

	@Subscribe
	public void onEvent(EnabledState event);

	@Subscribe
	public void onEvent(BooleanFlag event);

	public Set<CIDRUtils> getCidrRanges();

	public void addReportingListener(ReportingPreferences reportingPrefs);

	public void registerStatusChangeListener(ConnectionSettings connectionSettings);

	public void startSession(OutsideProtocolStatusApi status, OutsideConnectionSettings connectionSettings);

	/**
	 * Config getters declare NotFoundException; among the setters, only setDnsCaptureConfig
	 * declares a checked exception, UnknownHostException.
	 */
	public CaptureRulesConfig getCaptureRulesConfig() throws NotFoundException;

	public DnsCaptureConfig getDnsCaptureConfig() throws NotFoundException;

	public OpenVpnServersConfig getOpenVpnServersConfig() throws NotFoundException;

	public OutsideProtocolConfig getOutsideProtocolConfig(OutsideProtocolConfig.OutsideProtocol protocol) throws NotFoundException;

	public void setCaptureRulesConfig(CaptureRulesConfig captureRulesConfig);

	public void setDnsCaptureConfig(DnsCaptureConfig dnsCaptureConfig) throws UnknownHostException;

	public void setOpenVpnServersConfig(OpenVpnServersConfig openVpnServersConfig);

	public void setOutsideProtocolConfig(OutsideProtocolConfig protocolConfig);

	/**
	 * getLocalAddress and getMtuOverride both declare NotFoundException and
	 * ConfigurationException.
	 */
	public String getLocalAddress() throws NotFoundException, ConfigurationException;

	public CaptureHandler getSessionForAddress(InetSocketAddress addressInfo) throws NotFoundException;

	public void addOutsideConnectionListener(OutsideConnectionSettings connSettings);

	public int getMtuOverride() throws NotFoundException, ConfigurationException;

	public boolean isLocalAddress(InetSocketAddress inetSocketAddress);

	public boolean isBlockedAddress(InetSocketAddress remoteAddress);

}
