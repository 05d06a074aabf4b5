/*
 * Authenticator for DNS traffic that keeps its own good/bad flags for DoH and plain-IP transport
 * and derives protocol choice, ports and server names from them and from the active DNS config.
 * isProtocolAllowed updates a flag and reports the combined state to the parent; isProtocolEnabled
 * and getDefaultProtocol read those flags, preferring DoH. transformPayload rewrites outgoing
 * queries to carry an EDNS0 option with the stored AOID, and shouldReturnLocal flags responses
 * whose additional section holds a matching TXT marker. Both flags start false, and the
 * constructor sets the config provider to BAD.
 */
package app.capture;

import agent.console.DnsResolver;
import app.api.NetworkProvider;
import app.cache.file.ConnectionMonitor;
import app.inject.FeatureManager;
import app.settings.Asserts;
import app.settings.Converter2;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.vpn.control.VpnBase;
import auth.provider.AuthProvider;
import com.velledex.common.config.DnsProtocolConfig;
import com.velledex.logger.MelvinorLogger;
import com.velledex.utilities.Platform;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;
import com.velledex.web.net.InetHelper;
import com.velledex.web.net.InetHelper.DnsProtocol;
import dns.transport.HttpRequest2;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.xbill.DNS.DNSInput;
import org.xbill.DNS.EDNSOption;
import org.xbill.DNS.Message;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.TXTRecord;

public class DnsAuthenticator extends BaseAuthenticator {
	private final static MelvinorLogger LOG = MoboLogger.INSTANCE.getLogger(DnsAuthenticator.class.getSimpleName());
	private boolean dohGood = false, ipGood = false;
	
	public DnsAuthenticator(AuthProvider authProvider, ConfigProvider configProvider, SettingsStore2 configStore,
							DnsResolver host, FeatureManager featureManager, NetworkProvider networkMonitor,
							ConnectionMonitor storage, VpnBase vpn, AuthMarker authMarker) {
		super(authProvider, configProvider, configStore, host, featureManager, networkMonitor, storage, vpn);
		configProvider.setState(AuthState.BAD);
	}

	@Override
	public boolean isProtocolEnabled(DnsProtocol protocol) {
		boolean b;
		switch (protocol) {
		case DOH:
			b = dohGood;
			break;
		case IP:
			b = ipGood;
			break;
		default:
			throw new IllegalStateException("Unexpected/unsupported DNS protocol: " + protocol);
		}
		// A good per-protocol flag implies the store's overall good state.
		Asserts.assertCondition(!b || configStore.isGood());
		return b;
	}

	private EDNSOption[] buildEdnsOptions() throws IOException {
		EDNSOption[] options;

		// EDNS0 option code 26946 carries the AOID
		EDNSOption sub = InetHelper.buildEdnsOption((short) 26946, vpnSettings.getLongValue(SettingKey.AOID));
		options = new EDNSOption[] { sub };

		return options;
	}

	public DnsProtocolConfig getConfigForProtocol(InetHelper.DnsProtocol protocol) throws NotFoundException {
		DnsProtocolConfig dns  = getDnsConfig();
		// getDnsConfig yields a single config, so only a protocol that matches its protocol gets a
		// result; any other protocol throws here.
		if (!protocol.matches(dns.getProtocol())) {
			throw new NotFoundException("Active config doesn't match protocol");
		}
		return dns;
	}

	@Override
	public int getPortFor(DnsProtocol protocol) throws NotFoundException {
		// Only DoH has a port here; for IP and any other protocol the level's port is used.
		switch ((protocol)) {
		case DOH:
			// DoH always uses the fixed HTTPS port, whatever the config says.
			return 443;
		default:
			throw new NotFoundException("No port for " + protocol);
		}
	}

	@Override
	public boolean shouldReturnLocal(Message response, boolean[] auth) {
		// Every string of every TXT record in the additional section is checked. The first one
		// that starts with SIA- and ends with B stops the search and returns true; if none
		// matches, the parent decides.
		Record[] records = response.getSectionArray(Section.ADDITIONAL);
		if (records != null) {
			for (Record record : records) {
				if (record instanceof TXTRecord) {
					for (String  text: ((TXTRecord) record).getStrings()) {
						if (text.startsWith("SIA-") && text.endsWith("B")) {
							if (auth != null) {
								// Callers pass a one-element array as an out-parameter; a null
								// array just skips the flag.
								Asserts.assertCondition(auth.length == 1);
								auth[0] = true;
							}
							return true;
						}
					}
				}
			}
		}
		return super.shouldReturnLocal(response, auth);
	}

	@Override
	public DnsProtocol getDefaultProtocol() throws NotFoundException {
		// DoH wins when both are good; with dohGood=false and ipGood=true the result is IP.
		if (dohGood) {
			return DnsProtocol.DOH;
		}
		if (ipGood) {
			return DnsProtocol.IP;
		} else {
			LOG.debug("DNS: neither DoH or DoU are good");
			throw new NotFoundException();
		}
	}
	
	@Override
	public Converter2<DnsProtocol, List<String>> getProtocolMap() {
		return new Converter2<DnsProtocol, List<String>>() {

			@Override
			public List<String> func(DnsProtocol c) {

				try {
					// A mismatched protocol maps to an empty list instead of propagating
					// NotFoundException.
					return Arrays.asList(getConfigForProtocol(c).getServer());
				} catch(NotFoundException e) {
					return Collections.emptyList();
				}

			}
		};
	}

	@Override
	public boolean isProtocolAllowed(DnsProtocol protocol, boolean good) {
		switch (protocol) {
		case DOH:
			// An unchanged flag returns false and skips the parent call, so the parent only hears
			// about real changes.
			if (dohGood == good) {
				return false;
			}
			dohGood = good;
			break;
		case IP:
			if (ipGood == good) {
				return false;
			}
			ipGood = good;
			break;
		default:
			throw new IllegalStateException("Unexpected/unsupported protocol: " + protocol);
		}
		// The parent gets true while either protocol is good. For example, turning DoH bad while
		// IP is good still passes true.
		super.isProtocolAllowed(protocol, dohGood || ipGood);
		return true;
	}


	/**
	 * Add auth to a DNS request
	 *
	 * @param src
	 * @param offset
	 * @param newRequest
	 * @return same input array if it can't be parsed to add EDNS auth, otherwise the request with EDNS auth added
	 */
	@Override
	public byte[] transformPayload(byte[] src, int offset, boolean newRequest, String statSource) {
		// isSecureMode is fixed to true in this class, so only an override reaches the else
		// branch.
		if (isSecureMode()) {
			LOG.debug("Updating DNS with auth, statSource={}", statSource);
			try {
				// The DNS message is parsed from offset onward. A parse or encoding failure is
				// caught below and logged, and src is then returned without the copy.
				Message msg = new Message(java.nio.ByteBuffer.wrap(src, offset, src.length - offset));
				LOG.trace("Auth: original request\n{}", msg);
				// advertise a 4096-byte UDP payload size
				InetHelper.setEdnsOptions(msg, 4096, buildEdnsOptions());
				LOG.trace("Auth: added EDNS0\n{}", msg);
				if (Platform.isUnitTest()) {
					byte[] wiredata = msg.toWire();
					System.out.println("Request with EDNS0\n" + msg);
				}
				byte[] newSrc = msg.toWire();
				// The rewritten message is usually longer. A new buffer is made when it won't fit
				// or when newRequest is set, and bytes before offset are copied into it.
				if (newSrc.length + offset > src.length || newRequest) {
					// For example, with a 40-byte src, offset 2 and a 51-byte rewrite, 53 > 40, so
					// src grows to 53 bytes keeping its 2 prefix bytes. The message is then copied
					// in at offset 2.
					src = Arrays.copyOf(src, newSrc.length + offset);
				}
				System.arraycopy(newSrc, 0, src, offset, newSrc.length);
			} catch (RuntimeException | IOException e) {
				LOG.error("Error parsing DNS request: {}", e.getMessage());
			}
		} else {
			LOG.warn("No auth for DNS, statSource={}, not updating ", statSource);
		}
		return src;
	}

	@Override
	public String getProtocolName(DnsProtocol protocol) {
		try {
			return getConfigForProtocol(protocol).getServer();
		} catch (NotFoundException e) {
			// Returns null when the active config is for another protocol.
			return null;
		}
	}

	@Override
	public boolean isHeartbeatOverdue(long lastHeartbeatTime) {
		// With a 2000 ms interval, a heartbeat at t=1000 is overdue once now passes 3000.
		return System.currentTimeMillis() - lastHeartbeatTime > getHeartbeatInterval();
	}
	
	@Override
	public long getHeartbeatInterval() {
		return 2000L;
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public boolean addConfigListener(CaptureHandler.ConfigListener listener) {
		return true;
	}


	@Override
	public boolean isDnsEnabled() {
		return true;
	}

	@Override
	public boolean isAddressAllowed(InetSocketAddress address) {
		return false;
	}

	@Override
	public boolean isSecureMode() {
		return true;
	}

	@Override
	public HttpRequest2 applyDefaults(HttpRequest2 request, boolean syncThread, String statSource) throws NotFoundException {
		return request;
	}
}
