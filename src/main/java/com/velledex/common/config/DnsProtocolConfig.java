package com.velledex.common.config;

import com.velledex.net.CIDRUtils;
import dns.transport.HttpRequest2;
import dns.transport.HttpResponse;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.regex.Pattern;

/**
 * One DNS server entry: its protocol (IP, DOH, DOT), servers and, for filtering DNS, how its block pages are detected.
 */
public class DnsProtocolConfig implements MoboConfigBase {
	private static final long serialVersionUID = 555911280023844709L;

	private String displayName;
	private String description;
	private String protocol = "IP";
	private String server;
	private int port;
	private String[] servers4;
	private String[] servers6;
	private String uri = "/dns-query";
	private String contentType = "application/dns-message";
	private String provider;
	private boolean enabled = true;
	private BlockDetectionConfig blockDetection;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	/**
	 * The servers' port; 0 means the protocol's default (53, DoT 853, DoH 443).
	 */
	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String[] getServers4() {
		return servers4;
	}

	public void setServers4(String[] servers4) {
		this.servers4 = servers4;
	}

	public String[] getServers6() {
		return servers6;
	}

	public void setServers6(String[] servers6) {
		this.servers6 = servers6;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public BlockDetectionConfig getBlockDetection() {
		return blockDetection;
	}

	public void setBlockDetection(BlockDetectionConfig blockDetection) {
		this.blockDetection = blockDetection;
	}

	/**
	 * True when the address is one of this entry's servers (server, servers4 or servers6).
	 */
	public boolean hasServer(String address) {
		if (address == null) {
			return false;
		}
		if (address.equals(server)) {
			return true;
		}
		for (String[] list : new String[][] { servers4, servers6 }) {
			if (list != null) {
				for (String s : list) {
					if (address.equals(s)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private int id;

	/**
	 * The number of the entry (its filtering level as reported to the console).
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}

	/**
	 * How a block by this DNS is recognised: a connection to one of serverCidrs (the block page
	 * servers), or a response matching blockResponses; and the notification shown then.
	 */
	public static class BlockDetectionConfig implements MoboConfigBase {
		private static final long serialVersionUID = 1L;
		private String[] serverCidrs;
		private RequestMatcherConfig[] blockResponses;
		private long minNotificationInterval = 60000;
		private String notifTitle;
		private String notifText;
		private String[] statsourceHostnames;
		private transient CIDRUtils[] parsedCidrs;

		public String[] getServerCidrs() {
			return serverCidrs;
		}

		public void setServerCidrs(String[] serverCidrs) {
			this.serverCidrs = serverCidrs;
			this.parsedCidrs = null;
		}

		public RequestMatcherConfig[] getBlockResponses() {
			return blockResponses;
		}

		public void setBlockResponses(RequestMatcherConfig[] blockResponses) {
			this.blockResponses = blockResponses;
		}

		public long getMinNotificationInterval() {
			return minNotificationInterval;
		}

		public void setMinNotificationInterval(long minNotificationInterval) {
			this.minNotificationInterval = minNotificationInterval;
		}

		public String getNotifTitle() {
			return notifTitle;
		}

		public void setNotifTitle(String notifTitle) {
			this.notifTitle = notifTitle;
		}

		public String getNotifText() {
			return notifText;
		}

		public void setNotifText(String notifText) {
			this.notifText = notifText;
		}

		public String[] getStatsourceHostnames() {
			return statsourceHostnames;
		}

		public void setStatsourceHostnames(String[] statsourceHostnames) {
			this.statsourceHostnames = statsourceHostnames;
		}

		public boolean isHostnameForStatsource(String hostname) {
			if (statsourceHostnames == null || hostname == null) {
				return false;
			}
			for (String h : statsourceHostnames) {
				if (hostname.equalsIgnoreCase(h)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * True when the response matches one of blockResponses (host, raw headers, body).
		 */
		public boolean isBlocked(HttpResponse response, HttpRequest2 request, boolean[] enableNotification) {
			if (response == null || blockResponses == null) {
				return false;
			}
			String host = request == null ? null : request.getHeaders().getFirst(dns.transport.Headers.Name2.HOST);
			for (RequestMatcherConfig m : blockResponses) {
				if (m.isMatch(true, host, response.toRawHeaders(), response.getBodyString())) {
					return true;
				}
			}
			return false;
		}

		/**
		 * True when the packet goes to one of the block page servers.
		 */
		public boolean isBlocked(InetSocketAddress remote, ByteBuffer packet, int flags, boolean compressed) {
			if (remote == null || remote.getAddress() == null) {
				return false;
			}
			for (CIDRUtils cidr : getParsedCidrs()) {
				if (cidr.isInRange(remote.getAddress())) {
					return true;
				}
			}
			return false;
		}

		private CIDRUtils[] getParsedCidrs() {
			CIDRUtils[] parsed = parsedCidrs;
			if (parsed == null) {
				java.util.List<CIDRUtils> list = new java.util.ArrayList<CIDRUtils>();
				if (serverCidrs != null) {
					for (String c : serverCidrs) {
						try {
							list.add(new CIDRUtils(c));
						} catch (UnknownHostException ex) {
							throw new IllegalArgumentException("Invalid block server CIDR: " + c, ex);
						}
					}
				}
				parsed = list.toArray(new CIDRUtils[0]);
				parsedCidrs = parsed;
			}
			return parsed;
		}

		@Override
		public void validate() throws IllegalArgumentException {
			getParsedCidrs();
		}
	}
}
