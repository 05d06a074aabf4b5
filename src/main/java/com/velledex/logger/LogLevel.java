/*
 * Orders log verbosity from OFF (0) to ALL (7) and converts between levels, their ints and their
 * decimal strings. It falls back to WARN when the input does not name a level.
 */
package com.velledex.logger;

import app.settings.Asserts;

public enum LogLevel {

    OFF(0),
    FATAL(1),
    ERROR(2),
    WARN(3),
    INFO(4),
    DEBUG(5),
    TRACE(6),
    ALL(7);

    private static final LogLevel DEFAULT = WARN;
    private final int value;
    private final String intString;

    LogLevel(int level) {
        this.value = level;
        // The decimal text is built once per constant, so toIntString only returns the stored
        // string.
        this.intString = Integer.toString(value);
    }

    /**
     * Any int outside 0 to 7, such as -1 or 8, yields WARN.
     */
    public static LogLevel fromInt(int level) {
        switch (level) {
            case 0:
                return OFF;
            case 1:
                return FATAL;
            case 2:
                return ERROR;
            case 3:
                return WARN;
            case 4:
                return INFO;
            case 5:
                return DEBUG;
            case 6:
                return TRACE;
            case 7:
                return ALL;
            default:
                return DEFAULT;
        }
    }

    public static LogLevel fromIntString(String intString) {
        return fromIntString(intString, DEFAULT);
    }

    /**
     * A null string returns defaultLevel. An in-range number such as "5" yields DEBUG. An
     * out-of-range number such as "9" goes through fromInt and yields WARN rather than
     * defaultLevel. Non-numeric text such as "DEBUG" trips the assertion first and returns
     * defaultLevel only if the assertion lets execution continue.
     */
    public static LogLevel fromIntString(String intString, LogLevel defaultLevel) {
        if (intString != null) {
            try {
                int i = Integer.parseInt(intString);
                return fromInt(i);
            } catch (NumberFormatException e) {
                Asserts.assertWithMessage(false, "Expecting the int, not the word");
            }
        }
        return defaultLevel;
    }

    /**
     * Enum.valueOf matches case-sensitively. "DEBUG" gives DEBUG, but "debug" trips the assertion
     * and, if execution continues, gives WARN.
     */
    public static LogLevel fromString(String word) {
        if (word != null) {
            try {
                return valueOf(word);
            } catch (IllegalArgumentException e) {
                Asserts.assertWithMessage(false, "Expecting the word, not the int");
            }
        }
        return DEFAULT;
    }

    public static int toInt(LogLevel logLevel) {
        return logLevel == null ? DEFAULT.toInt() : logLevel.toInt();
    }

    /**
     * Unlike fromString, an unknown word returns defaultLevel's number with no assertion. For
     * example, ("INFO", WARN) gives "4" and ("info", WARN) gives "3".
     */
    public static String toIntString(String word, LogLevel defaultLevel) {
        if (word == null) {
            return defaultLevel.toIntString();
        }
        try {
            LogLevel level = valueOf(word);
            return level.toIntString();
        } catch (IllegalArgumentException e) {
            return defaultLevel.toIntString();
        }
    }

    /**
     * This level enables another when its number is at least as high. INFO.isEnabled(WARN) is true
     * because 4 >= 3, and INFO.isEnabled(DEBUG) is false. A null argument throws
     * NullPointerException.
     */
    public boolean isEnabled(LogLevel logLevel) {
        return this.value >= logLevel.value;
    }

    public int toInt() {
        return value;
    }
    public String toIntString() {
        return intString;
    }

}
