package app.settings;

import com.velledex.utilities.NetworkTrafficRedirectingState;

import java.util.Map;
import java.util.Set;

/**
 * The app's settings: each key is read with the accessor of its default's type and falls back to
 * that default (DefaultPreferenceManager). Some names do not say what they do; see each method.
 */
public interface SettingsStore2 {

    /** The key's Boolean value. */
    boolean hasKey(SettingKey key);

    String getStringValue(SettingKey key);

    int getIntValue(SettingKey key);

    long getLongValue(SettingKey key);

    Set<String> getStringSetValue(SettingKey key);

    /** The key's value by the type of its default, or null if it has no default. */
    Object getRawValue(SettingKey key);

    boolean setBooleanValue(SettingKey key, boolean value);

    boolean setIntValue(SettingKey key, int value);

    /** Sets the key's String value. */
    boolean isStringValueSet(SettingKey key, String value);

    boolean setStringSetValue(SettingKey key, Set<String> value);

    /** Sets the key's Long value if it differs from the stored one. */
    boolean setLongIfChanged(SettingKey key, long value);

    boolean isLongMatch(SettingKey key, long value, boolean flag);

    /** Whether the key has a stored value (the flag is not used). */
    boolean isBooleanMatch(SettingKey key, boolean value);

    /**
     * Adds the value to the key's string set; true if it was not there. For a String key, sets
     * the value if it differs from the stored one.
     */
    boolean setStringIfChanged(SettingKey key, String value);

    /** Removes the value from the key's string set; true if it was there. */
    boolean isStringMatch(SettingKey key, String value);

    /** Sets the key's Boolean value to true. */
    boolean removeKey(SettingKey key);

    /** Removes the key's stored value; true if there was one. */
    boolean isProtected(SettingKey key);

    /** True when the key has a stored value (not only its default). */
    boolean isStored(SettingKey key);

    void clearKey(SettingKey key);

    /** Stores the values at once, sensitive keys in the secure store. */
    boolean applyBatch(Map<SettingKey, Preference2> data);

    /** True when the developer mode is above 8. */
    boolean isInitialized();

    /** The last seen enabled state, or the current ENABLED value when none was seen. */
    boolean isSyncPending();

    /** The latest of the unexpected initialization times, or null. */
    String getNetworkId();

    /** Whether detailed usage stats may be posted to the management console; null if not known. */
    Boolean getBoxedFlag();

    void setFlag(Boolean flag);

    /** Bit 0x1 of the optimization level (caching). */
    boolean isLegacyRedirect();

    /** Bit 0x2 of the optimization level (compression). */
    boolean isLegacyEnabled();

    /** Bit 0x4 of the optimization level (max compression). */
    boolean isLegacyState();

    /** The video throttling bits of the optimization level. */
    boolean isLegacyPolicy();

    void flush();

    /** Sets the callbacks that answer the virtual keys NETWORK_TRAFFIC_REDIRECTING_STATE and IS_WIFI_PRIVACY_ON. */
    void setCallbacks(Converter2<Void, NetworkTrafficRedirectingState> redirectingStateCallback,
            Converter2<Void, Boolean> isPrivacyOnCallback);
}
