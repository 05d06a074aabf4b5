/*
 * Static helpers that connect untyped option values to the typed SettingsStore2 accessors, plus
 * the bit test for video throttling.
 */
package app.settings;

public class PreferenceUtils
{
	/**
	 * Picks the getter from the first option's type, then returns the index of the first option
	 * equal to the current value, or the array length if none match. For example, options
	 * {"a","b"} give 1 when "b" is stored and 2 when "c" is stored. An empty array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int indexOfValue(SettingsStore2 prefs, SettingKey key, Object[] optionArray)
	{
		int i = 0;
		Object selectedValue;

		if (optionArray[0] instanceof String)
		{
			selectedValue = prefs.getStringValue(key);
		}
		else if (optionArray[0] instanceof Long)
		{
			selectedValue = prefs.getLongValue(key);
		}
		else if (optionArray[0] instanceof Integer)
		{
			selectedValue = prefs.getIntValue(key);
		}
		else // boolean
		{
			// Any type other than String, Long or Integer is read as a boolean through getBooleanValue.
			selectedValue = prefs.getBooleanValue(key);
		}

		for (; i < optionArray.length; i++)
		{
			if (optionArray[i].equals(selectedValue))
			{
				break;
			}
		}
		return i;
	}

	/**
	 * A value of any other type, including null, is ignored.
	 */
	public static void setValue(SettingsStore2 prefs, SettingKey key, Object value)
	{
		if (value instanceof String)
		{
			prefs.setStringValue(key, (String) value);
		}
		else if (value instanceof Long)
		{
			prefs.setLongIfChanged(key, (Long) value);
		}
		else if (value instanceof Integer)
		{
			prefs.setIntValue(key, (Integer) value);
		}
		else if (value instanceof Boolean)
		{
			prefs.setBooleanValue(key, (Boolean) value);
		}
	}

	public static boolean hasVideoThrottlingBits(int optimizationLevel)
	{
		return (optimizationLevel & 0x4) != 0
				|| (optimizationLevel & 0x8) != 0;
	}

}
