package app.inject;

import android.content.SharedPreferences;

import app.settings.SettingsStore;
import app.settings.Preference2;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A settings store (KeyValueStore) over the SharedPreferences file that preferences() gives. Writes are committed
 * at once, so a value read right after a put is the new one.
 */
public abstract class SharedPrefsStore implements SettingsStore {

    public abstract SharedPreferences preferences();

    /**
     * Writes the value when it differs from the stored one (or none is stored); true when it was
     * written. With update false the write is applied in the background instead of committed.
     */
    @Override
    public boolean setLongIfChanged(String key, long value, boolean update) {
        SharedPreferences p = preferences();
        if (p.contains(key) && p.getLong(key, 0) == value) {
            return false;
        }
        SharedPreferences.Editor e = p.edit().putLong(key, value);
        if (update) {
            e.commit();
        } else {
            e.apply();
        }
        return true;
    }

    @Override
    public boolean setBooleanIfChanged(String key, boolean value) {
        SharedPreferences p = preferences();
        if (p.contains(key) && p.getBoolean(key, false) == value) {
            return false;
        }
        return p.edit().putBoolean(key, value).commit();
    }

    /**
     * Writes all values in one commit, each by its type.
     */
    @Override
    public boolean putAll(Map<String, Preference2> values) {
        SharedPreferences.Editor e = preferences().edit();
        for (Map.Entry<String, Preference2> entry : values.entrySet()) {
            String key = entry.getKey();
            Preference2 v = entry.getValue();
            switch (v.getType()) {
                case Boolean:
                    e.putBoolean(key, v.getBooleanValue());
                    break;
                case Int:
                    e.putInt(key, v.getIntValue());
                    break;
                case Long:
                    e.putLong(key, v.getLongValue());
                    break;
                case Float:
                    e.putFloat(key, v.getFloatValue());
                    break;
                case String:
                    e.putString(key, v.getStringValue());
                    break;
                case StringSet:
                    e.putStringSet(key, v.getStringSetValue() == null ? null : new HashSet<String>(v.getStringSetValue()));
                    break;
                default:
                    throw new IllegalArgumentException("Unknown preference type: " + v.getType());
            }
        }
        return e.commit();
    }

    @Override
    public boolean contains(String key) {
        return preferences().contains(key);
    }

    @Override
    public Map<String, ?> getAll() {
        return preferences().getAll();
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        return preferences().getFloat(key, defaultValue);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return preferences().getInt(key, defaultValue);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return preferences().getLong(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    /**
     * A copy of the stored set (SharedPreferences must not see its own set changed).
     */
    @Override
    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        Set<String> v = preferences().getStringSet(key, defaultValue);
        return v == null ? null : new HashSet<String>(v);
    }

    @Override
    public boolean putBoolean(String key, boolean value) {
        return preferences().edit().putBoolean(key, value).commit();
    }

    @Override
    public boolean putFloat(String key, float value) {
        return preferences().edit().putFloat(key, value).commit();
    }

    @Override
    public boolean putInt(String key, int value) {
        return preferences().edit().putInt(key, value).commit();
    }

    @Override
    public boolean putLong(String key, long value) {
        return preferences().edit().putLong(key, value).commit();
    }

    @Override
    public boolean putString(String key, String value) {
        return preferences().edit().putString(key, value).commit();
    }

    @Override
    public boolean putStringSet(String key, Set<String> value) {
        return preferences().edit().putStringSet(key, value == null ? null : new HashSet<String>(value)).commit();
    }

    @Override
    public void remove(String key) {
        preferences().edit().remove(key).commit();
    }
}
