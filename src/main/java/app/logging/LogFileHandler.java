package app.logging;

import com.velledex.utilities.Platform;

import app.settings.Asserts;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Rotating log file handler.
 */
public class LogFileHandler extends FileHandler {

    /** The log file size. */
    public static int fileSize = Asserts.isDebug() ? 50 * 1024 * 1024 : 10 * 1024 * 1024;

    /** The number of log files. */
    public static int fileCount = 10;

    public LogFileHandler() throws IOException {
        // The process name keeps separate processes from sharing one log file.
        this("mobo-" + Platform.getProcessName() + ".log");
    }

    /**
     * The constructor.
     *
     * @param name a log file name
     * @throws IOException if there is an error
     */
    public LogFileHandler(String name) throws IOException {
        // Size and count are read at construction, so the setters only affect handlers created
        // afterwards; true appends to the existing file.
        super(logPath(name), fileSize, fileCount, true);
        // The formatter field is initialized before this body runs, so it is not null here.
        setFormatter(formatter);
    }

    /**
     * Gets the log file path.
     *
     * @param name a log file name
     * @return the path to the log file
     */
    public static String logPath(String name) {
        // Without the mobo_user_dir property the path starts with the text "null".
        return System.getProperty("mobo_user_dir") + File.separator + "logs" +
                File.separator + name;
    }


    /**
     * Sets the log file size.
     *
     * @param size the new log file size
     */
    public static void setFileSize(int size) {
        LogFileHandler.fileSize = size;
    }


    /**
     * Sets the count in the log file rotation.
     *
     * @param count the new log file rotation count
     */
    public static void setFileCount(int count) {
        LogFileHandler.fileCount = count;
    }

    /** The error log format. */
    public final Formatter formatter = new Formatter() {
        // SimpleDateFormat is not thread-safe; format relies on the handler serializing publish
        // calls.
        public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS", Locale.US);
        public final int pid = Platform.getPid();
        @Override
        public String format(LogRecord record) {
            // The current time is printed rather than the record's own time, so queued
            // asynchronous records show when they were written.
            return new StringBuilder().
                    append(dateFormat.format(new Date())).
                    append(' ').
                    append(pid).
                    append(' ').
                    append(record.getLevel().getName()).
                    append(' ').
                    append(record.getSourceClassName()).
                    append(" (").
                    append(record.getThreadID() != Thread.currentThread().getId() ? // if this is an asynchronous log record there will be no thread name
                            record.getSourceMethodName() :
                                Thread.currentThread().getName()).                   // just use the current name instead
                    append(") - ").
                    append(record.getMessage()).
                    append('\n').toString();
        }
    };
}
