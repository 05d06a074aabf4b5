/*
 * Helpers that mask logged values and apply the stored log level to the shared logger.
 */
package app.settings;

import com.velledex.common.config.MoboConfigInstance;
import com.velledex.logger.LogLevel;
import com.velledex.utilities.logging.MoboLogger;

public class LogUtils {

    public static Object maskSensitive(Object value) {
        boolean dontLogSensitiveData = MoboConfigInstance.get().getGlobal().isDontLogSensitiveData();
        // Returns "X" only when the config flag is set, Asserts.isDebug is false and DEBUG logging
        // is off; otherwise the value passes through unchanged.
        return dontLogSensitiveData && !Asserts.isDebug() && !MoboLogger.INSTANCE.getLogLevel().isEnabled(LogLevel.DEBUG) ?
                "X" : value;
    }

    public static LogLevel applyLogLevel(SettingsStore2 preferenceManager) {
        LogLevel logLevel = LogLevel.fromString(preferenceManager.getStringValue(SettingKey.LOG_LEVEL));
        MoboLogger.INSTANCE.setLogLevel(logLevel);
        return logLevel;
    }
}
