/*
 * Extends the SLF4J Logger with debug, info and trace variants that take primitive long arguments,
 * plus log methods that take a java.util.logging Level.
 */
package com.velledex.logger;

import java.util.logging.Level;

import org.slf4j.Logger;

public interface MelvinorLogger extends Logger {
    void debugWithLong(String format, long longval);

    void debugWithLongs(String format, long... longs);

    void infoWithLong(String format, long longval);

    void infoWithLongs(String format, long... longs);

    void log(Level level, String message);

    void log(Level level, String message, Object... os);

    void traceWithLong(String format, long longVal);

    void traceWithLongs(String format, long... longs);
}
