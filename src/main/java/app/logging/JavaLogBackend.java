/*
 * Adapts MelvinorLogger logging onto java.util.logging by lazily creating a LoggerWrapper per
 * name, caching it in the loggers map and attaching the shared file handler. The configured level
 * is stored by setDefaultLevel and pushed to every cached logger only by applyLevel or
 * setAllLevels, after conversion by toJavaLevel. setHandler moves all cached loggers from the old
 * handler to the new one, and detachHandler uses it to unhook the handler before closing it.
 * Methods touching the map, level or handler are synchronized on the instance, apart from
 * hasHandler and applyLevel's delegation.
 */
package app.logging;

import com.velledex.logger.LogLevel;
import com.velledex.logger.LoggerWrapper;
import com.velledex.logger.MelvinorLogger;

import app.core.log.LogConfigurator;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A java.util.logging backend for the loggers.
 *
 * @see MelvinorLogger
 */
public class JavaLogBackend implements LogConfigurator {

    /** The default logging level. */
    public final static LogLevel defaultLevel = LogLevel.WARN;

    /** The current log level. */
    public LogLevel level = LogLevel.WARN;

    /** The log file handler. */
    public Handler handler;

    /** A collection of known loggers. */
    public final Map<String, LoggerWrapper> loggers = new HashMap<>();


    /**
     * Converts a MelvinorLogger log level to a java.util logging Level.
     *
     * @param level a log level
     * @return a converted log level
     */
    public static Level toJavaLevel(LogLevel level) {
        // Null, and any constant without a case below, map to INFO; for example DEBUG becomes FINE
        // and ERROR becomes SEVERE.
        Level javaLevel = Level.INFO;
        if (level != null) {
            switch (level) {
                case ALL:
                    javaLevel = Level.FINEST;
                    break;
                case TRACE:
                    javaLevel = Level.FINEST;
                    break;
                case DEBUG:
                    javaLevel = Level.FINE;
                    break;
                case WARN:
                    javaLevel = Level.WARNING;
                    break;
                case ERROR:
                    javaLevel = Level.SEVERE;
                    break;
                case FATAL:
                    javaLevel = Level.SEVERE;
                    break;
                case OFF:
                    javaLevel = Level.OFF;
                    break;
            }
        }
        return javaLevel;
    }


    @Override
    public void removeLogger(String key) {
    }

    @Override
    public synchronized void setLoggerLevel(String key, LogLevel level) {
        LoggerWrapper logger1 = loggers.get(key);
        if (logger1 == null) {
            // Only names already created through getLogger are known; any other name is rejected
            // rather than created.
            throw new IllegalStateException("Unknown logger");
        }
        // Changes just this logger; the stored level stays as it was.
        logger1.setLevel(toJavaLevel(level));
    }


    @Override
    public synchronized LogLevel getLevel() {
        return level;
    }


    @Override
    public synchronized void setAllLevels(LogLevel level) {
        for (LoggerWrapper napaLogger : loggers.values()) {
            napaLogger.setLevel(toJavaLevel(level));
        }
    }

    @Override
    public void applyLevel() {
        setAllLevels(level);
    }


    @Override
    public synchronized void setDefaultLevel(LogLevel level) {
        // Null falls back to WARN; existing loggers keep their level until applyLevel is called.
        this.level = level != null ? level : defaultLevel;
    }


    /**
     * Shuts down the backend logger.
     */
    public synchronized void detachHandler() {
        // Removing the handler from all loggers before closing it keeps them from publishing to a
        // closed handler.
        Handler handler = this.handler;
        if (handler != null) {
            setHandler(null);
            handler.close();
        }
    }

    @Override
    public synchronized MelvinorLogger getLogger(String name) {
        LoggerWrapper logger = loggers.get(name);
        if (logger == null) {
            Logger javaLogger = Logger.getLogger(name);
            javaLogger.setLevel(toJavaLevel(level));
            // Logger.getLogger returns a shared instance that may already carry handlers, in which
            // case the file handler is not added.
            if (javaLogger.getHandlers().length < 1 && handler != null) {
                javaLogger.addHandler(handler);
            }
            logger = new LoggerWrapper(javaLogger, name);
            logger.setAsync(true);
            loggers.put(name, logger);
        }
        return logger;
    }


    /**
     * @return true if the handler has been set
     */
    public boolean hasHandler() {
        return handler != null;
    }


    /**
     * Sets the java.util.logging handler.
     *
     * @param handler a log file handler
     */
    public synchronized void setHandler(Handler handler) {
        if (!loggers.isEmpty()){
            for (LoggerWrapper logger : this.loggers.values()) {
                Logger javaLogger = Logger.getLogger(logger.getName());
                javaLogger.removeHandler(this.handler);
                if (handler != null) {
                    javaLogger.addHandler(handler);
                }
            }
        }
        // Assigned after the loop so that removeHandler above still targets the previous handler;
        // java.util.logging ignores removal of null.
        this.handler = handler;
    }
}
