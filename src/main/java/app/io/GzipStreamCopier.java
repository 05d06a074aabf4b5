/*
 * Decompresses a gzip stream into the output via StreamUtils.copy, returning its byte count, and
 * closes both streams once copying ends or fails.
 */
package app.io;

import app.io.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/**
 * Gzip decompression stream copier.
 */
public class GzipStreamCopier implements StreamCopier {

    @Override
    public long copy(InputStream in, OutputStream out) throws IOException {
        // The constructor reads the gzip header, so input without one throws here.
        GZIPInputStream gunzipIn = new GZIPInputStream(in);
        try {
            return StreamUtils.copy(gunzipIn, out);
        } finally {
            StreamUtils.closeQuietly(gunzipIn);
            StreamUtils.closeQuietly(out);
        }
    }
}
