package app.io;

import app.io.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A ZIP file decompressing stream copier.
 */
public class ZipStreamCopier implements StreamCopier {

    /** A buffer used for copying the contents of the ZIP file. */
    public final byte [] buf = new byte [16 * 1024];

    @Override
    public long copy(InputStream in, OutputStream out) throws IOException {
        ZipInputStream zipIn = new ZipInputStream(in);
        long bytes = 0;
        try {
            // only the first entry is copied
            ZipEntry entry = zipIn.getNextEntry();
            // An archive with no entries copies nothing and returns 0; entries after the first are
            // ignored.
            if (entry != null) {
                int len;
                while ((len = zipIn.read(buf)) != -1) {
                    out.write(buf, 0, len);
                    bytes += len;
                }
            }
        } finally {
            // Both streams are closed in every case, including after a read or write error.
            StreamUtils.closeQuietly(zipIn);
            StreamUtils.closeQuietly(out);
        }
        return bytes;
    }
}
