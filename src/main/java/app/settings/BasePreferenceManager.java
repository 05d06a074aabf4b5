package app.settings;

import java.util.HashSet;
import java.util.Set;

/**
 * Basic implementation of the PreferenceManager. Handles default
 * lookup and basic validation on a set of preferences.
 */
public abstract class BasePreferenceManager implements SettingsStore2 {

    public KeyValueStore backingStore;
    public SettingsProvider defaultsProvider;
    public PreferenceValidator validator;

    public BasePreferenceManager(KeyValueStore backingStore, SettingsProvider defaultsProvider, PreferenceValidator validator) {
        this.backingStore = backingStore;
        this.defaultsProvider = defaultsProvider;
        this.validator = validator;
    }

    @Override
    public Set<String> getStringSetValue(SettingKey key) {
        // Every key must have a StringSet default, or this throws before the backing store is
        // read.
        Preference2 defaultValue;
        // Locks on the key object itself, so callers sharing a key instance serialize these
        // read-modify-write operations.
        synchronized (key) {
            defaultValue = defaultsProvider.getSettingValue(key);
            if (defaultValue == null) {
                throw new java.lang.IllegalStateException("No default for key: " + key);
            }

            PrefDefaultType type = defaultValue.getType();
            if (type != PrefDefaultType.StringSet) {
                throw new ClassCastException("Preference default is unexpected type: key=" + key + ", type=" + type);
            }

            return backingStore.getStringSet(key.getKey(), defaultValue.getStringSetValue());
        }
    }

    /**
    * Append the given value into the string set stored under the key
    * if it is not already in that set
    *
    * @param key: setting preference key
    * @param value: The value to append
    * @return true if the value does not exist in the preference set.
    */
    @Override
    public boolean setStringIfChanged(SettingKey key, String value) {
        synchronized (key) {
            // Callers use this for plain String keys too (SSID, BSSID, VPN_OVERRIDE_LOCALIP, ...):
            // those take the value when it differs from the stored one.
            Preference2 defaultValue = defaultsProvider.getSettingValue(key);
            if (defaultValue != null && defaultValue.getType() == PrefDefaultType.String) {
                String current = getStringValue(key);
                return !(current == null ? value == null : current.equals(value)) && setStringValue(key, value);
            }
            Set<String> metaData;
            // The value is copied into a new set before changing it, so the set returned by the
            // store is left untouched.
            Set<String> entries = getStringSetValue(key);
            metaData = new HashSet<>(entries.size() + 1);
            metaData.addAll(entries);
            metaData.add(value);
            // This writes even when the value was already present; the validator result is ignored
            // here.
            setStringSetValue(key, metaData);
            // size of a set of String data is precomputed
            // and cached, so this is a rapid test:
            return metaData.size() > entries.size();
        }
    }

    /**
    * Set the string set stored under this setting preference key.
    *
    * @param key; setting preference key
    * @param value; Set of strings to store
    * @return operation status of data write
    */
    @Override
    public boolean setStringSetValue(SettingKey key, Set<String> value) {
        synchronized (key) {
            if (validator != null) {
                // A rejected set is not written and false is returned.
                if (!validator.validateStringSet(key, value)) {
                    return false;
                }
            }

            return backingStore.putStringSet(key.getKey(), value);
        }
    }

    /**
    * Remove the given value from the string set stored under this setting preference key.
    *
    * @param key; setting preference key
    * @param value; String value to remove for the provided key
    * @return true if the value was present and removed
    */
    @Override
    public boolean removeStringSetValue(SettingKey key, String value) {
        synchronized (key) {
            boolean bVal = false;
            Set<String> values = getStringSetValue(key);
            if (values.contains(value) && values.remove(value)) {
                setStringSetValue(key, values);
                bVal = true;
            }
            return bVal;
        }
    }
}
