package app.settings;

import com.velledex.agent.messaging.model.ConnectionType;

import java.util.Objects;

import app.core.util.lang.EqualsBuilder;
import app.core.util.lang.HashBuilder;

/**
 * Snapshot of a connection; ROAMING input is stored as CELLULAR with the roaming flag set.
 */
public class ConnectionTypeInfo
{

	public final ConnectionType type;

	public final String subType;

	public final boolean roaming;

	public final boolean connected;

	public String name;

	public final SecurityType securityType;

	public ConnectionTypeInfo()
	{
		// Disconnected NONE connection with an empty sub type.
		this(ConnectionType.NONE, "", SecurityType.NOT_APPLICABLE, false);
	}

	public ConnectionTypeInfo(ConnectionType type, String subType, SecurityType securityType, boolean isConnected)
	{
		this(type, subType, securityType, null, isConnected);
	}

	public ConnectionTypeInfo(ConnectionType type, String subType, SecurityType securityType)
	{
		// Defaults isConnected to true.
		this(type, subType, securityType, true);
	}

	public ConnectionTypeInfo(ConnectionType type, String subType, SecurityType securityType, String name, boolean isConnected)
	{
		Objects.requireNonNull(type, "ConnectionType cannot be null.");

		// A null subType becomes the UNKNOWN security level text, so subType is never null
		// afterwards.
		if (subType == null)
			subType = SecurityState.UNKNOWN.toString(); // shouldn't be null

		Objects.requireNonNull(securityType, "WifiSecuritySubType cannot be null.");

		if (type == ConnectionType.ROAMING)
		{
			this.type = ConnectionType.CELLULAR; // always "CELLULAR"
			roaming = true; // flag set
		}
		else
		{
			this.type = type;
			roaming = false;
		}

		this.subType = subType;
		this.securityType = securityType;
		this.connected = isConnected;
		// An empty name falls back to the passed type's name, so ROAMING input keeps the name
		// "ROAMING" even though type is CELLULAR.
		if (StringUtils.isEmpty(name))
		{
			this.name = type.name();
		}
		else
		{
			this.name = name;
		}
	}

	public static boolean isMobileType(ConnectionType type)
	{
		return (type == ConnectionType.ROAMING
				|| type == ConnectionType.CELLULAR);
	}

	public static boolean isKnownType(ConnectionType type)
	{
		return (type != null
				&& ConnectionType.NONE != type
				&& ConnectionType.NA != type);
	}

	public SecurityType getSecurityType()
	{
		return securityType;
	}

	public String getSubType()
	{
		return subType;
	}

	public ConnectionType getType()
	{
		return type;
	}

	public boolean isConnected()
	{
		return connected;
	}

	public boolean isCellularConnected()
	{
		// type is never ROAMING after construction, so this holds for every instance.
		Asserts.assertCondition(type != ConnectionType.ROAMING);

		return type == ConnectionType.CELLULAR && connected;
	}

	public static boolean isSameTypeGroup(ConnectionType a, ConnectionType b)
	{
		// CELLULAR and ROAMING form one group; every other type matches only itself.
		return isMobileType(a)
				? isMobileType(b)
				: a == b;
	}

	/**
	 * @see java.lang.Object#equals(Object)
	 */
	@Override
	public boolean equals(Object in)
	{
		// Compares type, subType, securityType and name; roaming and connected are left out,
		// matching hashCode.
		boolean ret = false;
		if (this == in)
		{
			ret = true;
		}
		else if (in != null && ConnectionTypeInfo.class == in.getClass())
		{
			final ConnectionTypeInfo rhs = (ConnectionTypeInfo) in;
			final EqualsBuilder b = new EqualsBuilder();
			b.append(type, rhs.type);
			b.append(subType, rhs.subType);
			b.append(securityType, rhs.securityType);
			b.append(name, rhs.name);
			ret = b.isEquals();
		}
		return ret;
	}

	public boolean isWifiConnected()
	{
		return connected && type == ConnectionType.WIFI;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		final HashBuilder b = new HashBuilder();
		b.append(type);
		b.append(subType);
		b.append(securityType);
		b.append(name);
		return b.getHashCode();
	}

	/**
	 * True if this connection is roaming. Note:
	 * <pre>{@code
	 * ConnectionType.CELLULAR == getType() &&
	 * isRoaming() == {
	 *     (true when ConnectionType.ROAMING == connType),
	 *     (false when ConnectionType.CELLULAR == connType)
	 * }}
	 *</pre>
	 *
	 * @return if connected via Roaming
	 */
	public boolean isRoaming()
	{
		return roaming;
	}

	/**
	 * Returns true if a {@link #getType()} == connectionType' or getType() and given connectionType
	 * are part of the same connection type group.
	 *
	 * @param connectionType
	 * 		ConnectionType to compare with this model.
	 *
	 * @return true if this model can be classified as the same type.
	 */
	public boolean matchesType(ConnectionType connectionType)
	{
		return isSameTypeGroup(connectionType, this.type);
	}

	/**
	 * Check if the parameters match the instance
	 * 
	 * @param type2
	 *            the connection type
	 * @param subType2
	 *            wifi a security level
	 * @param securityType2
	 *            the security type
	 * 
	 * @return whether all the parameters match
	 */
	public boolean matches(ConnectionType type2, String subType2, SecurityType securityType2)
	{
		// Compares against the stored type, so passing ROAMING never matches.
		return this.type.equals(type2) && this.subType.equals(subType2) && this.securityType.equals(securityType2);
	}

	public boolean isSecure()
	{
		// Cellular counts as secure only while connected; wifi needs the SECURED sub type whether
		// connected or not.
		return isCellularConnected() || this.type == ConnectionType.WIFI && StringUtils.nullToEmpty(subType).equals(SecurityState.SECURED.toString());
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		final StringBuilder ret = new StringBuilder();

		ret.append("ConnectionTypeInfo: ");
		ret.append("type=");
		ret.append(type);
		ret.append(" subType=");
		ret.append(subType);
		ret.append(" name=");
		ret.append(name);
		ret.append(" isConnected=");
		ret.append(isConnected());
		ret.append(" isSecure=");
		ret.append(isSecure());
		ret.append(" securityType=");
		ret.append(securityType);

		return ret.toString();
	}

}
