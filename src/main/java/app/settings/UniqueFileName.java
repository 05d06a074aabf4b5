package app.settings;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A file name made from a base path that no existing file has: the base itself when free, else
 * the base with "-N" put before its extension.
 */
public class UniqueFileName {
    private static final AtomicLong COUNTER = new AtomicLong(System.nanoTime() & 0xffff);

    private final String path;

    public UniqueFileName(String basePath) {
        String candidate = basePath;
        while (new File(candidate).exists()) {
            int slash = basePath.lastIndexOf(File.separatorChar);
            int dot = basePath.lastIndexOf('.');
            String suffix = "-" + COUNTER.incrementAndGet();
            candidate = dot > slash ? basePath.substring(0, dot) + suffix + basePath.substring(dot) : basePath + suffix;
        }
        path = candidate;
    }

    @Override
    public String toString() {
        return path;
    }
}
