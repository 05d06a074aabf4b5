package app.settings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.MessageFormatter;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Map;
import java.util.function.Function;

/**
 * Runtime assertions that stay on in release builds. A failed assertion is logged and handed to
 * the assert handler (the application reports it); in debug mode it then throws an
 * AssertionError. Logs through slf4j directly, since MoboLogger itself asserts while it starts.
 */
public final class Asserts {

    private static final Logger LOG = LoggerFactory.getLogger("Asserts");

    private static volatile boolean debug = false;
    private static volatile Function<Exception, Boolean> assertHandler;

    private Asserts() {
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        Asserts.debug = debug;
    }

    public static boolean isEnabled() {
        return debug;
    }

    public static boolean isDebugEnabled() {
        return debug;
    }

    public static boolean assertionsOn() {
        return debug;
    }

    public static void setAssertHandler(Function<Exception, Boolean> handler) {
        assertHandler = handler;
    }

    public static void assertCondition(boolean condition) {
        if (!condition) {
            fail(null);
        }
    }

    public static void assertCondition(boolean condition, String message) {
        if (!condition) {
            fail(message);
        }
    }

    public static void assertTrue(boolean condition) {
        if (!condition) {
            fail(null);
        }
    }

    public static void check(boolean condition) {
        if (!condition) {
            fail(null);
        }
    }

    public static void check(boolean condition, String message) {
        if (!condition) {
            fail(message);
        }
    }

    /** The arguments fill {} placeholders in the message, as in the loggers. */
    public static void assertWithMessage(boolean condition, String message, Object... args) {
        if (!condition) {
            fail(args.length == 0 ? message : MessageFormatter.arrayFormat(message, args).getMessage());
        }
    }

    public static void assertFormatted(boolean condition, String format, Object... args) {
        if (!condition) {
            fail(MessageFormatter.arrayFormat(format, args).getMessage());
        }
    }

    private static void fail(String message) {
        String text = "Assert failed" + (message != null ? ": " + message : "") + " at " + callerLocation(2);
        IllegalStateException failure = new IllegalStateException(text);
        LOG.error(text, failure);
        Function<Exception, Boolean> handler = assertHandler;
        if (handler != null) {
            try {
                handler.apply(failure);
            } catch (RuntimeException e) {
                LOG.error("Assert handler failed", e);
            }
        }
        if (debug) {
            throw new AssertionError(text, failure);
        }
    }

    /**
     * Where the code stands the given number of frames above the method that calls this one (0 is
     * that method itself), as class.method(file:line).
     */
    public static String callerLocation(int depth) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        int index = depth + 2;
        return index < stack.length ? stack[index].toString() : "?";
    }

    /** The given number of frames above the method that calls this one, one per line. */
    public static String callerStack(int depth) {
        return frames(Thread.currentThread().getStackTrace(), 3, depth);
    }

    /** count frames, starting skip frames above the method that calls this one. */
    public static String callerStackTrace(int skip, int count) {
        return frames(Thread.currentThread().getStackTrace(), 2 + skip, count);
    }

    private static String frames(StackTraceElement[] stack, int from, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < stack.length && i < from + count; i++) {
            sb.append("\n\tat ").append(stack[i]);
        }
        return sb.toString();
    }

    /** Writes the stack of every live thread to the file. */
    public static void writeThreadDump(String path) throws IOException {
        try (Writer out = new FileWriter(path)) {
            for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
                Thread thread = entry.getKey();
                out.write("\"" + thread.getName() + "\" id=" + thread.getId() + " state=" + thread.getState() + "\n");
                for (StackTraceElement element : entry.getValue()) {
                    out.write("\tat " + element + "\n");
                }
                out.write("\n");
            }
        }
    }
}
