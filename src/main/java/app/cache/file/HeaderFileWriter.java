package app.cache.file;

import com.velledex.utilities.logging.MoboLogger;

import dns.transport.Headers.Name2;
import dns.transport.HttpResponse;
import app.settings.StringUtils;

import org.slf4j.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.Collections;
import java.util.Map;

/**
 * Writes a cached response's status line and headers into the entry's header file, in the form
 * the cache reads back (HttpResponse(File), CacheManager.CacheEntry.parseResponse): the raw
 * header block ending with an empty line. The entry's extra headers are set on the written copy.
 * The bytes go to a temporary file first, renamed over the header file once complete.
 */
public class HeaderFileWriter {
    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(HeaderFileWriter.class.getSimpleName());

    /** What an entry writes its header file with: the extra headers it adds to the response. */
    public static class HeaderState {
        public final Map<Name2, String> extraHeaders;

        public HeaderState(Map<Name2, String> extraHeaders) {
            this.extraHeaders = extraHeaders;
        }

        public Map<Name2, String> getWriteOptions() {
            return extraHeaders == null ? Collections.<Name2, String>emptyMap() : extraHeaders;
        }
    }

    public final File headerFile;
    public final Map<Name2, String> extraHeaders;

    public HeaderFileWriter(File headerFile, Map<Name2, String> extraHeaders) {
        this.headerFile = headerFile;
        this.extraHeaders = extraHeaders;
    }

    /** Returns false when the file could not be written; the failure is logged. */
    public boolean write(ResponseHeaderSource source) throws ParseException {
        HttpResponse copy = source.copyHeaders();
        if (extraHeaders != null) {
            for (Map.Entry<Name2, String> header : extraHeaders.entrySet()) {
                copy.getHeaders().set(header.getKey(), header.getValue());
            }
        }
        if (headerFile == null) {
            return false;
        }
        File temp = new File(headerFile.getParentFile(), headerFile.getName() + ".tmp");
        try {
            try (OutputStream out = new FileOutputStream(temp)) {
                out.write(copy.toRawHeaders().getBytes(StringUtils.UTF8));
            }
            if (!temp.renameTo(headerFile)) {
                throw new IOException("Cannot rename " + temp + " to " + headerFile);
            }
            LOGGER.debug("Headers of {} response written to {}", source.method, headerFile);
            return true;
        } catch (IOException e) {
            LOGGER.warn("Unable to write headers to " + headerFile, e);
            temp.delete();
            return false;
        }
    }
}
