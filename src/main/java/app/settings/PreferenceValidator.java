package app.settings;

import java.util.Set;

/**
 * Checks a setting value before it is stored, returning false to reject; init passes whether the
 * device is optimization capable.
 */
public interface PreferenceValidator
{
	boolean validateInt(SettingKey key, int value);

	boolean validateLong(SettingKey key, long value);

	boolean validateStringSet(SettingKey key, Set<String> valueSet);

	boolean validateBoolean(SettingKey key, boolean value);

	boolean validateString(SettingKey key, String value);

	void init(boolean isOptimizationCapable);
}
