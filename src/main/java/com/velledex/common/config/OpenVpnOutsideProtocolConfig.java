/*
 * Holds one OpenVPN connection profile: endpoint strings, credentials, CA entries, cipher list and
 * keepalive values. Endpoints come in as host:port strings in remote, either set directly or built
 * by the six-argument constructor. getOption_remote turns them into socket addresses the first
 * time it is asked and keeps the result in option_remote. equals, hashCode and isOption_remoteSet
 * all read through that getter, so any of them can trigger the lookup. validate checks the same
 * strings but throws on the first bad one instead of skipping it.
 */
package com.velledex.common.config;

import com.velledex.utilities.exceptions.InvalidInputException;
import com.velledex.web.net.InetHelper;

import app.settings.LogUtils;
import app.settings.WifiSecurityHelper;
import app.core.util.lang.EqualsBuilder;
import app.core.util.lang.HashBuilder;

import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * used to hold OpenVPN Configuration details.
 * option_remote property holds remote elements. User can provide ip address or DNS.
 * Alternatively user can provide host and port, that will be appended and added to option_remote.
 * User can provide any number of entries.
 * option_remote elements format <ip address or domain>:<port>
 */
public class OpenVpnOutsideProtocolConfig extends OutsideProtocolConfig implements Cloneable
{
	private static final long serialVersionUID = 4995448863072100540L;

	/**
	 * Colon-separated cipher list that getOption_cipher returns whenever no cipher was set; an
	 * empty string is not null, so it would be returned as is.
	 */
	private static final String DEFAULT_OPTION_CIPHER = "AES-256-GCM:AES-128-GCM:CHACHA20-POLY1305";

	private boolean applyImmediate;															//holds if this profile need to be applied immediate or not
	/**
	 * Resolved form of remote, filled lazily by getOption_remote or directly by setOption_remote.
	 * Once it is non-null it is returned unchanged, so a later setRemote does not refresh it.
	 */
	private InetSocketAddress option_remote[];
	private String user;
	private String pass;
	private String option_ca[];
	private String option_cipher;
	private int option_keepalive_interval;
	private int option_keepalive_timeout;

	private String[] remote;

	private String name;

	public OpenVpnOutsideProtocolConfig() {
		setProtocol(OutsideProtocolConfig.OutsideProtocol.OPENVPN);
	}

	@Override
	public Object clone() throws CloneNotSupportedException{
		return super.clone();
	}

	/**
	 * Compares only the connection fields; name and any state held by OutsideProtocolConfig are
	 * left out, and hashCode uses the same fields so equal objects hash alike.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		if (obj == this)
			return true;
		if (obj.getClass() != getClass())
			return false;

		OpenVpnOutsideProtocolConfig rhs = (OpenVpnOutsideProtocolConfig) obj;
		EqualsBuilder equalsBuilder = new EqualsBuilder();
		equalsBuilder.append(this.applyImmediate, rhs.applyImmediate);
		equalsBuilder.append(this.user, rhs.user);
		equalsBuilder.append(this.pass, rhs.pass);
		equalsBuilder.append(this.getOption_remote(), rhs.getOption_remote());
		equalsBuilder.append(this.option_ca, rhs.option_ca);
		// Reading through the getter means a null cipher and an explicit DEFAULT_OPTION_CIPHER
		// compare as equal.
		equalsBuilder.append(this.getOption_cipher(), rhs.getOption_cipher());
		equalsBuilder.append(this.option_keepalive_interval, rhs.option_keepalive_interval);
		equalsBuilder.append(this.option_keepalive_timeout, rhs.option_keepalive_timeout);
		equalsBuilder.append(this.remote, rhs.remote);

		return equalsBuilder.isEquals();
	}

	@Override
	public String getName() {
		return name;
	}

	public String[] getOption_ca()
	{
		return option_ca;
	}

	public String getOption_cipher()
	{
		return option_cipher == null ? DEFAULT_OPTION_CIPHER: option_cipher;
	}

	public int getOption_keepalive_interval() {
		return option_keepalive_interval;
	}

	public int getOption_keepalive_timeout() {
		return option_keepalive_timeout;
	}

	/**
	 * Synchronized so concurrent first calls build the cache once. Each remote entry is parsed by
	 * InetHelper.parseSocketAddress, and entries that throw are skipped, so three entries with one
	 * bad one yield two addresses. If every entry fails, an empty array is cached, and because it
	 * is non-null no later call retries. When remote is null or empty and nothing was set, null is
	 * returned.
	 */
	public synchronized InetSocketAddress[] getOption_remote() {
		if (option_remote == null && remote != null && remote.length > 0) {
			List<InetSocketAddress> socketAddressList = new ArrayList<>();
			for(String remoteendpoint:remote) {
				try
				{
					socketAddressList.add(InetHelper.parseSocketAddress(remoteendpoint));
				}
				catch (InvalidInputException | UnknownHostException e)
				{
					// No resolved host entry
				}
			}

			option_remote = socketAddressList.toArray(new InetSocketAddress[0]);
		}
		return option_remote;
	}

	public String getPass() {
		return pass;
	}

	public String[] getRemote() {
		return remote;
	}

	public String getUser() {
		return user;
	}

	@Override
	public int hashCode()
	{
		HashBuilder hashBuilder = new HashBuilder(17, 31);
		hashBuilder.append(this.applyImmediate);
		hashBuilder.append(this.user);
		hashBuilder.append(this.pass);
		// Goes through the getter, so the hash does not change when getOption_remote
		// fills the cache. The same applies to equals.
		hashBuilder.append(this.getOption_remote());
		hashBuilder.append(this.option_ca);
		hashBuilder.append(this.getOption_cipher());
		hashBuilder.append(this.option_keepalive_interval);
		hashBuilder.append(this.option_keepalive_timeout);
		hashBuilder.append(this.remote);

		return hashBuilder.hashCode();
	}

	public boolean isApplyImmediate() {
		return applyImmediate;
	}
	/**
	 * True only when at least one address is available; calling it can fill the cache through
	 * getOption_remote.
	 */
	public boolean isOption_remoteSet()
	{
		InetSocketAddress[] remoteAddresses = this.getOption_remote();
		return remoteAddresses != null && remoteAddresses.length > 0;
	}

	public void setApplyImmediate(boolean applyImmediate) {
		this.applyImmediate = applyImmediate;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public void setOption_ca(String[] option_ca)
	{
		this.option_ca = option_ca;
	}

	public void setOption_cipher(String option_cipher)
	{
		this.option_cipher = option_cipher;
	}

	public void setOption_keepalive_interval(int option_keepalive_interval) {
		this.option_keepalive_interval = option_keepalive_interval;
	}

	public void setOption_keepalive_timeout(int option_keepalive_timeout) {
		this.option_keepalive_timeout = option_keepalive_timeout;
	}

	public void setOption_remote(InetSocketAddress[] option_remote)
	{
		this.option_remote = option_remote;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public void setRemote(String[] remote) {
		this.remote = remote;
	}

	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * Builds a single remote entry by joining host and port with a colon, so "vpn.example.org" and
	 * 1194 give "vpn.example.org:1194"; this() sets the protocol to OPENVPN first.
	 */
	public OpenVpnOutsideProtocolConfig(String name, String option_remote, int port, String user, String pass, String[] ca) {
		this();
		this.name = name;
		this.user = user;
		this.pass = pass;
		this.remote = new String[] {option_remote +":"+port};
		this.option_ca = ca;
	}

	/**
	 * Prints the option_remote field directly, so it shows null until the cache is filled. The
	 * password is passed to LogUtils.maskSensitive after WifiSecurityHelper.truncate to 40,
	 * followed by its full length.
	 */
	@Override
	public String toString() {
		return "OpenVpnOutsideProtocolConfig{" +
				"option_remote=" + Arrays.toString(option_remote) +
				", user=" + user +
				", pass=" +(pass!=null?LogUtils.maskSensitive(WifiSecurityHelper.truncate(pass,40))+"("+pass.length()+" chars) ":"null") +
				", cipher='" + getOption_cipher() + '\'' +
				", keepalive_interval=" + option_keepalive_interval +
				", keepalive_timeout=" + option_keepalive_timeout +
				'}';
	}

	/**
	 * Parses each remote entry without keeping the result and throws on the first failure, naming
	 * the entry and the cause message; a null remote passes. Here a bad entry is an error, whereas
	 * getOption_remote drops it.
	 */
	@Override
	public void validate() throws IllegalArgumentException
	{
		if (remote != null) {
			for (String endpoint : remote) {
				//find invalid entries
				try
				{
					InetHelper.parseSocketAddress(endpoint);
				}
				catch (InvalidInputException | UnknownHostException e)
				{
					throw new IllegalArgumentException("Bad remote address "+endpoint+" "+e.getMessage());
				}
			}
		}
	}
}
