package app.settings;

import com.velledex.utilities.NetworkTrafficRedirectingState;

import java.util.Map;
import java.util.Set;

/**
 * The app's settings: each key is read with the accessor of its default's type and falls back to
 * that default (DefaultPreferenceManager).
 */
public interface SettingsStore2 {

    /** The key's Boolean value. */
    boolean getBooleanValue(SettingKey key);

    String getStringValue(SettingKey key);

    int getIntValue(SettingKey key);

    long getLongValue(SettingKey key);

    Set<String> getStringSetValue(SettingKey key);

    /** The key's value by the type of its default, or null if it has no default. */
    Object getRawValue(SettingKey key);

    boolean setBooleanValue(SettingKey key, boolean value);

    boolean setIntValue(SettingKey key, int value);

    /** Sets the key's String value. */
    boolean setStringValue(SettingKey key, String value);

    boolean setStringSetValue(SettingKey key, Set<String> value);

    /** Sets the key's Long value if it differs from the stored one. */
    boolean setLongIfChanged(SettingKey key, long value);

    boolean setLongIfChanged(SettingKey key, long value, boolean commit);

    /** Whether the key has a stored value (the flag is not used). */
    boolean hasValue(SettingKey key, boolean value);

    /**
     * Adds the value to the key's string set; true if it was not there. For a String key, sets
     * the value if it differs from the stored one.
     */
    boolean setStringIfChanged(SettingKey key, String value);

    /** Removes the value from the key's string set; true if it was there. */
    boolean removeStringSetValue(SettingKey key, String value);

    /** Sets the key's Boolean value to true. */
    boolean setTrueIfChanged(SettingKey key);

    /** Removes the key's stored value; true if there was one. */
    boolean removeStoredValue(SettingKey key);

    /** True when the key has a stored value (not only its default). */
    boolean isStored(SettingKey key);

    void clearKey(SettingKey key);

    /** Stores the values at once, sensitive keys in the secure store. */
    boolean applyBatch(Map<SettingKey, Preference2> data);

    /** True when the developer mode is above 8. */
    boolean isDeveloperModeUnlocked();

    /** The last seen enabled state, or the current ENABLED value when none was seen. */
    boolean getLastSeenEnabledState();

    /** The latest of the unexpected initialization times, or null. */
    String getLatestUnexpectedInitializationTime();

    /** Whether detailed usage stats may be posted to the management console; null if not known. */
    Boolean isMmcApprovedDetailedStats();

    void setMmcApprovedDetailedStats(Boolean flag);

    /** Bit 0x1 of the optimization level (caching). */
    boolean isCachingEnabled();

    /** Bit 0x2 of the optimization level (compression). */
    boolean isCompressionEnabled();

    /** Bit 0x4 of the optimization level (max compression). */
    boolean isMaxCompressionEnabled();

    /** The video throttling bits of the optimization level. */
    boolean isVideoThrottlingEnabled();

    void clearUnsetThrottlingOverride();

    /** Sets the callbacks that answer the virtual keys NETWORK_TRAFFIC_REDIRECTING_STATE and IS_WIFI_PRIVACY_ON. */
    void setCallbacks(Converter2<Void, NetworkTrafficRedirectingState> redirectingStateCallback,
            Converter2<Void, Boolean> isPrivacyOnCallback);
}
