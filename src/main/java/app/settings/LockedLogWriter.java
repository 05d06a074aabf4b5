package app.settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Queue;

/**
 * Appends queued lines to a log file; one writer at a time.
 */
public class LockedLogWriter {
    private volatile File logFile;

    public File getLogFile() {
        return logFile;
    }

    public void setLogFile(File logFile) {
        this.logFile = logFile;
    }

    /**
     * Takes up to maxLines lines from the queue and appends them, one per line, to the log file.
     */
    public synchronized void flushLines(Queue<String> lines, int maxLines) throws IOException {
        File file = logFile;
        if (file == null) {
            throw new IOException("No log file set");
        }
        Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
        try {
            String line;
            for (int i = 0; i < maxLines && (line = lines.poll()) != null; i++) {
                out.write(line);
                out.write('\n');
            }
        } finally {
            out.close();
        }
    }
}
