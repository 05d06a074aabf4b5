/*
 * Holds optimization settings: a level string plus flags for roaming-only use and for allowing
 * caching, compression and throttling on Wi-Fi. All values are plain fields with no checks, and
 * every flag starts false.
 */
package com.velledex.common.config;

public class OptimizeConfig implements MoboConfigBase
{
	/**
	 * Level values as strings: "0" marks optimization disabled and "9" the default level; setLevel
	 * accepts any string and nothing here compares against these.
	 */
	public static final String OPTIMIZATION_LEVEL_DISABLED = "0";
	public static final String OPTIMIZATION_LEVEL_DEFAULT = "9";

	/**
	 * Stays null until set, and OPTIMIZATION_LEVEL_DEFAULT is not applied automatically, so
	 * callers must handle a missing level.
	 */
	private String level = null;
	private boolean isRoamingOnly = false;
	private boolean allowWifiCaching = false;
	private boolean allowWifiCompression = false;
	private boolean allowWifiThrottling = false;

	public String getLevel() {
		return level;
	}

	public boolean isAllowWifiCaching() {
		return allowWifiCaching;
	}

	public boolean isAllowWifiCompression() {
		return allowWifiCompression;
	}

	public boolean isAllowWifiThrottling() {
		return allowWifiThrottling;
	}

	public boolean isRoamingOnly() {
		return isRoamingOnly;
	}

	public void setAllowWifiCaching(boolean allowWifiCaching) {
		this.allowWifiCaching = allowWifiCaching;
	}

	public void setAllowWifiCompression(boolean allowWifiCompression) {
		this.allowWifiCompression = allowWifiCompression;
	}

	public void setAllowWifiThrottling(boolean allowWifiThrottling) {
		this.allowWifiThrottling = allowWifiThrottling;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setRoamingOnly(boolean roamingOnly) {
		isRoamingOnly = roamingOnly;
	}

	public OptimizeConfig() {
	}

	@Override
	public String toString() {
		return "OptimizeConfig{" +
				"level='" + level + '\'' +
				", isRoamingOnly=" + isRoamingOnly +
				", allowWifiCaching=" + allowWifiCaching +
				", allowWifiCompression=" + allowWifiCompression +
				", allowWifiThrottling=" + allowWifiThrottling +
				'}';
	}

	public OptimizeConfig(String level, boolean isRoamingOnly, boolean allowWifiCaching,
						  boolean allowWifiCompression, boolean allowWifiThrottling)
	{
		this.level = level;
		this.isRoamingOnly = isRoamingOnly;
		this.allowWifiCaching = allowWifiCaching;
		this.allowWifiCompression = allowWifiCompression;
		this.allowWifiThrottling = allowWifiThrottling;
	}

	/**
	 * Accepts every combination, including a null level.
	 */
	@Override
	public void validate() throws IllegalArgumentException
	{
	}
}
