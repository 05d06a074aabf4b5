package app.settings;

/**
 * Defines the possible backend server regions.
 */
public enum ServerRegion
{
	/**
	 * AUTO's api name differs from its constant name; toString returns the api name.
	 */
	AUTO("AUTOSELECT"),
	US_WEST("US_WEST"),
	US_EAST("US_EAST"),
	EU("EU"),
	ASIA_PACIFIC("ASIA_PACIFIC"),
	QA("QA"),
	DEV("DEV"),
	US("US"),
	CA_CENTRAL("CA_CENTRAL");

	public String apiName;

	ServerRegion(String apiName)
	{
		this.apiName = apiName;
	}

	/**
	 * Parse the corresponding enumeration from an api value
	 *
	 * @param value
	 *            the api value
	 * @return the enum, or AUTO if no region matches
	 */
	public static ServerRegion fromApiName(String value)
	{
		// Matching is case-insensitive against api names, so "autoselect" yields AUTO; a null
		// value throws NullPointerException.
		if (value.equalsIgnoreCase(AUTO.toString()))
		{
			return AUTO;
		}

		for (ServerRegion region : ServerRegion.values())
		{
			if (value.equalsIgnoreCase(region.toString()))
			{
				return region;
			}
		}
		return AUTO;
	}

	@Override
	public String toString()
	{
		return apiName;
	}
}
