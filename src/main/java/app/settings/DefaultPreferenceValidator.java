/*
 * Accepts every int, long, boolean and string-set value, and checks only three string keys. A
 * safe-DNS level must be valid in the global DNS config, a log level must name a LogLevel
 * constant, and an optimization level must equal the default when the device is not optimization
 * capable. The capability flag starts as true, so before init any level passes.
 */
package app.settings;

import com.velledex.common.config.MoboConfigInstance;
import com.velledex.logger.LogLevel;
import com.velledex.utilities.logging.MoboLogger;

import java.util.Set;

import org.slf4j.Logger;

public class DefaultPreferenceValidator implements PreferenceValidator
{
	public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(DefaultPreferenceValidator.class.getSimpleName());

	public final SettingsProvider preferences;
	public boolean optimizationCapable = true;

	public DefaultPreferenceValidator(SettingsProvider preferences)
	{
		this.preferences = preferences;
	}

	@Override
	public void init(boolean optimizationCapable)
	{
		LOGGER.warn("isOptimizationCapable: {}", optimizationCapable);
		this.optimizationCapable = optimizationCapable;
	}

	@Override
	public boolean validateInt(SettingKey key, int value)
	{
		return true;
	}

	@Override
	public boolean validateLong(SettingKey key, long value)
	{
		return true;
	}

	@Override
	public boolean validateStringSet(SettingKey key, Set<String> valueSet)
	{
		return true;
	}

	@Override
	public boolean validateBoolean(SettingKey key, boolean value)
	{
		return true;
	}

	@Override
	public boolean validateString(SettingKey key, String value)
	{
		// String keys not listed below fall through to true.
		switch (key)
		{
			case DNS_SAFE_DNS_LEVEL:
			{
				return MoboConfigInstance.get().getGlobal().getDns().isValidConfig(value);
			}

			case OPTIMIZATION_LEVEL:
			{
				// Without optimization capability only the default level is accepted
				if (!optimizationCapable)
				{
					// Compares against the default level from SettingsProvider, not the
					// currently stored one.
					if (!preferences.getSettingValue(SettingKey.OPTIMIZATION_LEVEL).getStringValue().equals(value))
					{
						LOGGER.warn("OPTIMIZATION_LEVEL not allowed, attempted to set {}", value);
						return false;
					}
				}

				break;
			}

			case LOG_LEVEL:
			{
				try
				{
					// valueOf needs the exact, case-sensitive constant name; a null value throws
					// NullPointerException, which this catch does not handle.
					LogLevel.valueOf(value);
				}
				catch (IllegalArgumentException ex)
				{
					LOGGER.error("Invalid log level name: {}", value);
					return false;
				}
				break;
			}
		}
		return true;
	}

}
