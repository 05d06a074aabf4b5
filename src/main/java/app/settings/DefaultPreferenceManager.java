/*
 * Reads and writes settings by SettingKey, sending each key to the secure store when it is marked
 * sensitive and to the backing store otherwise. Typed getters look up the key's default in the
 * defaults provider, reject a key whose default has another type, and fall back to that default
 * when nothing is stored. setBooleanValue, setStringValue, setIntValue and setLongIfChanged ask
 * the validator first and write only if it accepts. Two keys are virtual: the redirecting state
 * and Wi-Fi privacy are answered by callbacks, which setCallbacks must install before those keys
 * are read. Construction moves any sensitive values still in the backing store into the secure
 * store.
 */
package app.settings;

import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.NetworkTrafficRedirectingState;
import com.velledex.utilities.logging.MoboLogger;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;

public class DefaultPreferenceManager extends BasePreferenceManager implements SettingsStore2
{
	public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(DefaultPreferenceManager.class.getName());

	/**
	 * Holds the value of every sensitive key; getPreferenceStore returns it for those keys, and
	 * migrateSecurePreferences fills it from the backing store.
	 */
	public final SettingsStore securePreferences;

	/**
	 * Answers the virtual NETWORK_TRAFFIC_REDIRECTING_STATE key in getStringValue; it stays null
	 * until setCallbacks assigns it.
	 */
	public Converter2<Void, NetworkTrafficRedirectingState> redirectingStateProvider;

	/**
	 * Answers the virtual IS_WIFI_PRIVACY_ON key in getBooleanValue; it stays null until
	 * setCallbacks assigns it.
	 */
	public Converter2<Void, Boolean> wifiPrivacyProvider;

	public DefaultPreferenceManager(
			KeyValueStore backingStore,
			SettingsStore securePreferences,
			SettingsProvider defaultsProvider,
			PreferenceValidator validator)
	{
		super(backingStore, defaultsProvider, validator);

		this.securePreferences = securePreferences;

		// Runs after the secure store is assigned, because migration writes into it.
		migrateSecurePreferences();
	}

	@Override
	public boolean getLastSeenEnabledState()
	{
		SettingKey key = SettingKey.LAST_SEEN_ENABLED_STATE;
		// With no last-seen state stored, the current ENABLED value is returned, so the first read
		// matches the present state.
		return getPreferenceStore(key).getBoolean(key.getKey(), getBooleanValue(SettingKey.ENABLED)); // defaults to enabled state
	}

	@Override
	public boolean isStored(SettingKey key)
	{
		return getPreferenceStore(key).contains(key.getKey());
	}

	@Override
	public boolean removeStoredValue(SettingKey key)
	{
		KeyValueStore prefs = getPreferenceStore(key);

		// Returns whether a value was actually removed; a missing key leaves the store untouched
		// and gives false.
		if (prefs.contains(key.getKey()))
		{
			prefs.remove(key.getKey());
			return true;
		}

		return false;
	}

	/**
	 * Returns the largest of the unexpected initialization times, compared as longs where they parse,
	 * or null if there are none.
	 */
	@Override
	public String getLatestUnexpectedInitializationTime()
	{
		// Orders numerically where both strings parse as longs, so "900" sorts before "1000"; if
		// either one does not parse, that pair is compared as text. Numerically equal strings such
		// as "05" and "5" compare as equal, so the TreeSet keeps only one of them.
		TreeSet<String> initializationTimes = new TreeSet<String>(new Comparator<String>()
		{
			@Override
			public int compare(String lhs, String rhs)
			{
				try
				{
					return Long.valueOf(lhs).compareTo(Long.valueOf(rhs));
				}
				catch (NumberFormatException e)
				{
					return lhs.compareTo(rhs);
				}
			}
		});
		initializationTimes.addAll(getStringSetValue(SettingKey.UNEXPECTED_INITIALIZATION_TIMES));
		try
		{
			// last() throws on an empty set, and that exception becomes the null return.
			return initializationTimes.last();
		}
		catch (NoSuchElementException e)
		{
			return null;
		}
	}

	/**
	 * The four DNS server keys have no fixed default; their default is computed from the current
	 * DNS method and safe-DNS level. Any other key must have a default from the provider, or this
	 * throws IllegalStateException.
	 */
	public final Preference2 getPreferenceDefault(SettingKey key)
	{
		if (SettingKey.DNS_PRIMARY_DNS_IP.equals(key))
		{
			return createDnsDefault(false, 0);
		}
		else if (SettingKey.DNS_SECONDARY_DNS_IP.equals(key))
		{
			return createDnsDefault(false, 1);
		}
		else if (SettingKey.DNS_PRIMARY_DNS_IP6.equals(key))
		{
			return createDnsDefault(true, 0);
		}
		else if (SettingKey.DNS_SECONDARY_DNS_IP6.equals(key))
		{
			return createDnsDefault(true, 1);
		}

		Preference2 pref = defaultsProvider.getSettingValue(key);
		if (pref == null)
		{
			throw new IllegalStateException("No default for key: " + key);
		}
		return pref;
	}

	/**
	 * serverNumber 0 is the primary and 1 the secondary, as getPreferenceDefault passes them. The
	 * method and level come from getStringValue, so a stored value wins over its default.
	 */
	public final Preference2 createDnsDefault(boolean isIpv6, int serverNumber)
	{
		String dnsMethod = getStringValue(SettingKey.DNS_METHOD);
		String safeDnsLevel = getStringValue(SettingKey.DNS_SAFE_DNS_LEVEL);
		return SettingsProvider.resolveDnsServer(dnsMethod, safeDnsLevel, isIpv6, serverNumber);
	}

	/**
	 * Uses the same pattern as the other typed getters: the provider's default both checks that
	 * the type is Float and serves as the fallback.
	 */
	public float getFloatPreference(SettingKey key)
	{
		final Preference2 pref = defaultsProvider.getSettingValue(key);
		if (pref == null)
		{
			throw new IllegalStateException("No default for key: " + key);
		}

		final PrefDefaultType typ = pref.getType();
		if (typ != PrefDefaultType.Float)
		{
			throw new ClassCastException("Preference default is unexpected type: key=" + key + ", type=" + typ);
		}

		return getPreferenceStore(key).getFloat(key.getKey(), pref.getFloatValue());
	}

	/**
	 * Reads and writes by SettingKey go through this choice, and applyBatch splits its entries by
	 * the same flag.
	 */
	public final KeyValueStore getPreferenceStore(SettingKey key)
	{
		KeyValueStore prefs;

		if (key.getSensitive())
		{
			prefs = securePreferences;
		}
		else
		{
			prefs = backingStore;
		}

		return prefs;
	}

	/**
	 * Removes the throttling override when the value is exactly "0" or does not parse as an int.
	 * For example, "abc" and "" are cleared, while "512" and "00" are kept. A null value ends in a
	 * NullPointerException at equalsIgnoreCase.
	 */
	public final void applyThrottlingValue(String value)
	{
		boolean notNumeric = false;
		try
		{
			// The value is parsed only to learn whether it is numeric; the result is discarded.
			Integer.valueOf(value);
		}
		catch (NumberFormatException ex)
		{
			notNumeric = true;
		}

		// Clear the override when it is 0 or not numeric
		if (value.equalsIgnoreCase("0") || notNumeric)
		{
			clearKey(SettingKey.THROTTLING_MAX_KBPS_OVERRIDE);
		}
	}

	/**
	 * Copies each sensitive key still present in the backing store into the secure store under the
	 * same name, then removes it from the backing store, so later runs find nothing to move. The
	 * default is needed only as the typed getters' fallback argument. A sensitive key without a
	 * default throws IllegalStateException and stops the loop, leaving earlier keys already moved.
	 */
	public void migrateSecurePreferences()
	{
		for (SettingKey key : SettingKey.values())
		{
			if (key.getSensitive() && backingStore.contains(key.getKey()))
			{
				LOGGER.warn("Moving pref {} to secure storage", key);
				Preference2 pref = defaultsProvider.getSettingValue(key);

				if (pref == null)
				{
					throw new IllegalStateException("No default for key: " + key);
				}

				String k = key.getKey();
				// The key's declared data type picks the matching typed get and put; an
				// unsupported type throws before the backing copy is removed.
				switch (key.getType())
				{
					case BOOLEAN:
					{
						boolean value = backingStore.getBoolean(k, pref.getBooleanValue());
						securePreferences.putBoolean(k, value);
						break;
					}

					case INT:
					{
						int value = backingStore.getInt(k, pref.getIntValue());
						securePreferences.putInt(k, value);
						break;
					}

					case LONG:
					{
						long value = backingStore.getLong(k, pref.getLongValue());
						securePreferences.putLong(k, value);
						break;
					}

					case FLOAT:
					{
						float value = backingStore.getFloat(k, pref.getFloatValue());
						securePreferences.putFloat(k, value);
						break;
					}

					case STRING:
					{
						String value = backingStore.getString(k, pref.getStringValue());
						securePreferences.putString(k, value);
						break;
					}

					case STRINGSET:
					{
						Set<String> value = backingStore.getStringSet(k, pref.getStringSetValue());
						securePreferences.putStringSet(k, value);
						break;
					}

					default:
					{
						throw new IllegalArgumentException("Unsupported type " + key.getType());
					}
				}

				// Removal comes after the copy, so a failure in the switch leaves the value in the
				// backing store.
				backingStore.remove(k);
			}
		}
	}

	@Override
	public boolean setLongIfChanged(SettingKey key, long value)
	{
		return setLongIfChanged(key, value, false);
	}

	@Override
	public boolean isCompressionEnabled()
	{
		// OPTIMIZATION_LEVEL is stored as a string that holds an integer bit mask, and bit 0x2
		// means compression: "3" (binary 011) enables it, while "4" does not. A non-numeric level
		// throws NumberFormatException.
		int optimizationLevel = Integer.parseInt(getStringValue(SettingKey.OPTIMIZATION_LEVEL));
		return (optimizationLevel & 0x2) != 0;
	}

	@Override
	public Boolean isMmcApprovedDetailedStats()
	{
		Boolean result = null;

		// Returns null only when there is neither a configured default nor a stored value.
		// Otherwise it returns the stored flag, falling back to the configured default, or to true
		// when none is configured. For example, with no configured default and a stored false, the
		// result is false.
		Boolean dMMCApprovePostDetailedStats = MoboConfigInstance.get().getGlobal().getMmcApprovePostDetailedStatsDefault();
		if (dMMCApprovePostDetailedStats != null || backingStore.contains("mmc_approved_detailed_stats"))
		{
			if (dMMCApprovePostDetailedStats == null)
			{
				// no configured default: fall back to true
				dMMCApprovePostDetailedStats = Boolean.TRUE;
			}
			LOGGER.info("isMmcApprovedDetailedStats - set MMC_APPROVED_DETAILED_STATS to " + dMMCApprovePostDetailedStats);
			// The raw key bypasses getPreferenceStore, so this flag is read only from the backing
			// store.
			result = backingStore.getBoolean("mmc_approved_detailed_stats", dMMCApprovePostDetailedStats);
		}

		return result;
	}

	@Override
	public boolean isCachingEnabled()
	{
		int optimizationLevel = Integer.parseInt(getStringValue(SettingKey.OPTIMIZATION_LEVEL));
		// Bit 0x1 of the level enables caching, e.g. "1" or "3".
		return (optimizationLevel & 0x1) != 0;
	}

	@Override
	public int getIntValue(SettingKey key)
	{
		final Preference2 pref = defaultsProvider.getSettingValue(key);
		if (pref == null)
		{
			throw new IllegalStateException("No default for key: " + key);
		}

		final PrefDefaultType typ = pref.getType();
		if (typ != PrefDefaultType.Int)
		{
			throw new ClassCastException("Preference default is unexpected type: key=" + key + ", type=" + typ);
		}

		return getPreferenceStore(key).getInt(key.getKey(), pref.getIntValue());
	}

	@Override
	public boolean applyBatch(Map<SettingKey, Preference2> data)
	{
		// Splits the entries by sensitivity into two maps keyed by the key string, without passing
		// them through the validator.
		Map<String, Preference2> insecureData = new HashMap<String, Preference2>();
		Map<String, Preference2> secureData = new HashMap<String, Preference2>();

		for (Map.Entry<SettingKey, Preference2> entry : data.entrySet())
		{
			SettingKey key = entry.getKey();
			Preference2 val = entry.getValue();

			if (key.getSensitive())
			{
				secureData.put(key.getKey(), val);
			}
			else
			{
				insecureData.put(key.getKey(), val);
			}
		}

		// The backing store is written first; if it reports false, && skips the secure write. True
		// is returned only when both writes succeed.
		return backingStore.putAll(insecureData) && securePreferences.putAll(secureData);
	}

	@Override
	public void clearUnsetThrottlingOverride()
	{
		// Re-applies the current override value, so a zero or non-numeric override is cleared.
		applyThrottlingValue(getStringValue(SettingKey.THROTTLING_MAX_KBPS_OVERRIDE));
	}

	@Override
	public void setMmcApprovedDetailedStats(Boolean flag)
	{
		if (flag == null)
		{
			LOGGER.info("setMmcApprovedDetailedStats - set MMC_APPROVED_DETAILED_STATS to NULL");
			// A null flag removes the stored value so isMmcApprovedDetailedStats can return null again.
			backingStore.remove("mmc_approved_detailed_stats");
		}
		else
		{
			LOGGER.info("setMmcApprovedDetailedStats - set MMC_APPROVED_DETAILED_STATS to " + flag);
			backingStore.putBoolean("mmc_approved_detailed_stats", flag);
		}
	}

	@Override
	public boolean setLongIfChanged(SettingKey key, long value, boolean commit)
	{
		// A rejected value is not written, and the method returns false.
		if (validator.validateLong(key, value))
		{
			return getPreferenceStore(key).setLongIfChanged(key.getKey(), value, commit);
		}
		else
		{
			return false;
		}
	}

	@Override
	public boolean setTrueIfChanged(SettingKey key)
	{
		// This write goes to the chosen store without a validator check.
		return getPreferenceStore(key).setBooleanIfChanged(key.getKey(), true);
	}

	@Override
	public boolean isDeveloperModeUnlocked()
	{
		// Unlocked once the counter exceeds 8: a value of 9 unlocks and 8 does not.
		return getIntValue(SettingKey.DEVELOPER_MODE) > 8;
	}

	/**
	 * Throws IllegalArgumentException for {@link SettingKey#IS_WIFI_PRIVACY_ON}, which is a virtual pref
	 * read through {@link #getBooleanValue(SettingKey)}.
	 */
	@Override
	public boolean setBooleanValue(SettingKey key, boolean value)
	{
		if (key == SettingKey.IS_WIFI_PRIVACY_ON)
		{
			throw new IllegalArgumentException("Not allowed to set IS_WIFI_PRIVACY_ON. It is a virtual pref available through the MelvinorController");
		}

		// The validator runs first; a rejected value short-circuits, so nothing is written.
		return validator.validateBoolean(key, value) && getPreferenceStore(key).putBoolean(key.getKey(), value);
	}

	/**
	 * Whether the key has a stored value (its callers ask "is it set?"). Virtual prefs
	 * ({@link SettingKey#NETWORK_TRAFFIC_REDIRECTING_STATE}, {@link SettingKey#IS_WIFI_PRIVACY_ON})
	 * always count as set.
	 */
	@Override
	public boolean hasValue(SettingKey key, boolean value)
	{
		// The value argument plays no part in the answer.
		if (key == SettingKey.NETWORK_TRAFFIC_REDIRECTING_STATE || key == SettingKey.IS_WIFI_PRIVACY_ON)
		{
			return true;
		}

		return getPreferenceStore(key).contains(key.getKey());
	}

	@Override
	public void setCallbacks(Converter2<Void, NetworkTrafficRedirectingState> redirectingStateCallback,
			Converter2<Void, Boolean> isPrivacyOnCallback)
	{
		// Both callbacks are called on each read of their virtual key, so replacing them changes
		// later answers at once.
		redirectingStateProvider = redirectingStateCallback;
		wifiPrivacyProvider = isPrivacyOnCallback;
	}

	/**
	 * Throws IllegalArgumentException for {@link SettingKey#NETWORK_TRAFFIC_REDIRECTING_STATE}, which is a virtual pref
	 * read through {@link #getStringValue(SettingKey)}.
	 */
	@Override
	public boolean setStringValue(SettingKey key, String input)
	{
		if (key == SettingKey.NETWORK_TRAFFIC_REDIRECTING_STATE)
		{
			throw new IllegalArgumentException("Not allowed to set NETWORK_TRAFFIC_REDIRECTING_STATE. It is a virtual pref available through the MelvinorController");
		}

		// The validator runs first; a rejected string short-circuits, so nothing is written.
		return validator.validateString(key, input) && getPreferenceStore(key).putString(key.getKey(), input);
	}

	@Override
	public boolean isVideoThrottlingEnabled()
	{
		// Video throttling is on when bit 0x4 or 0x8 of the level is set, e.g. "8" turns it on and
		// "3" does not.
		return PreferenceUtils.hasVideoThrottlingBits(Integer.parseInt(getStringValue(SettingKey.OPTIMIZATION_LEVEL)));
	}

	/**
	 * Unchecked call to get a preference by the type of its default.
	 *
	 * @param key
	 * 		the key
	 * @return the raw preference value, or null if the key has no default
	 */
	@Override
	public Object getRawValue(SettingKey key)
	{
		// Dispatches on the default's type; Boolean values go through getBooleanValue, which also serves
		// virtual privacy.
		Preference2 pref = this.defaultsProvider.getSettingValue(key);
		// A key without a default gives null here, whereas the typed getters throw
		// IllegalStateException in that case.
		if (pref == null)
		{
			return null;
		}
		final PrefDefaultType typ = pref.getType();
		switch (typ)
		{
			case Boolean:
				return this.getBooleanValue(key);
			case Int:
				return this.getIntValue(key);
			case Long:
				return this.getLongValue(key);
			case Float:
				return this.getFloatPreference(key);
			case String:
				return this.getStringValue(key);
			case StringSet:
				return this.getStringSetValue(key);
			default:
				throw new IllegalStateException("Unsupported pref type: " + key + " type=" + pref.getType());
		}
	}

	/**
	 * Lists the contents of the regular and the secure store.
	 */
	@Override
	public String toString()
	{
		// Shows the regular store's entries first, then the secure store's, separated by a comma.
		return backingStore.getAll().toString() + ", " + securePreferences.getAll().toString();
	}

	/**
	 * {@link SettingKey#NETWORK_TRAFFIC_REDIRECTING_STATE} is a virtual pref and is read from the
	 * redirecting state callback.
	 */
	@Override
	public String getStringValue(SettingKey key)
	{
		if (key == SettingKey.NETWORK_TRAFFIC_REDIRECTING_STATE)
		{
			// The callback is called with null and its state is returned as a string; no store is
			// read for this key.
			return redirectingStateProvider.func(null).toString();
		}
		// Unlike the other getters, this goes through getPreferenceDefault, so DNS server keys get
		// a default computed from the current DNS settings.
		final Preference2 pref = getPreferenceDefault(key);

		final PrefDefaultType typ = pref.getType();
		if (typ != PrefDefaultType.String)
		{
			throw new ClassCastException("Preference default is unexpected type: key=" + key + ", type=" + typ);
		}

		return getPreferenceStore(key).getString(key.getKey(), pref.getStringValue());
	}

	/**
	 * @return whether bit 0x4 of the optimization level is set
	 */
	@Override
	public boolean isMaxCompressionEnabled()
	{
		int optimizationLevel = Integer.parseInt(getStringValue(SettingKey.OPTIMIZATION_LEVEL));
		// Bit 0x4 also counts toward isVideoThrottlingEnabled, so a level of "4" turns on both.
		return (optimizationLevel & 0x4) != 0;
	}

	@Override
	public long getLongValue(SettingKey key)
	{
		final Preference2 pref = defaultsProvider.getSettingValue(key);
		if (pref == null)
		{
			throw new IllegalStateException("No default for key: " + key);
		}

		final PrefDefaultType typ = pref.getType();
		if (typ != PrefDefaultType.Long)
		{
			throw new ClassCastException("Preference default is unexpected type: key=" + key + ", type=" + typ);
		}

		return getPreferenceStore(key).getLong(key.getKey(), pref.getLongValue());
	}

	@Override
	public boolean setIntValue(SettingKey key, int value)
	{
		return validator.validateInt(key, value) && getPreferenceStore(key).putInt(key.getKey(), value);
	}

	/**
	 * {@link SettingKey#IS_WIFI_PRIVACY_ON} is a virtual pref and is read from the wifi privacy callback.
	 */
	@Override
	public boolean getBooleanValue(SettingKey key)
	{
		// The default lookup runs before the virtual check, so even IS_WIFI_PRIVACY_ON needs a
		// default in the provider.
		final Preference2 pref = defaultsProvider.getSettingValue(key);
		if (pref == null)
		{
			throw new IllegalStateException("No default for key: " + key);
		}

		if (key == SettingKey.IS_WIFI_PRIVACY_ON)
		{
			// The callback's Boolean is unboxed, so a null result throws NullPointerException.
			return wifiPrivacyProvider.func(null);
		}

		final PrefDefaultType typ = pref.getType();
		if (typ != PrefDefaultType.Boolean)
		{
			throw new ClassCastException("Preference default is unexpected type: key=" + key + ", type=" + typ);
		}

		return getPreferenceStore(key).getBoolean(key.getKey(), pref.getBooleanValue());
	}

	@Override
	public void clearKey(SettingKey key)
	{
		getPreferenceStore(key).remove(key.getKey());
	}
}
