package app.core.log;

import com.velledex.logger.LogLevel;
import com.velledex.logger.MelvinorLogger;

/**
 * The logging backend behind MoboLogger: hands out the named loggers and sets their levels.
 */
public interface LogConfigurator {
    MelvinorLogger getLogger(String name);

    void removeLogger(String key);

    void setLoggerLevel(String key, LogLevel level);

    LogLevel getLevel();

    /**
     * Sets the level of every logger made so far.
     */
    void setAllLevels(LogLevel level);

    /**
     * Sets the stored default level on every logger made so far.
     */
    void applyLevel();

    /**
     * The level of loggers made from now on.
     */
    void setDefaultLevel(LogLevel level);
}
