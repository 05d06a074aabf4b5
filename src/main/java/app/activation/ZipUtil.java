/*
 * Compresses data in two ways: gzipBytes and compressString gzip bytes or UTF-8 text in memory,
 * and zipFiles streams files from disk into one zip archive under their base names. With
 * ignoreErrors set, zipFiles logs each file's failure and goes on; otherwise the first failure
 * stops it.
 */
package app.activation;

import com.velledex.utilities.logging.MoboLogger;

import app.io.StreamUtils;
import app.settings.StringUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;

public class ZipUtil {

    public static final Logger log = MoboLogger.INSTANCE.getLogger(ZipUtil.class.getName());

    /**
     * A null val throws NullPointerException when the buffer is sized, and any IOException is
     * rethrown as an unchecked RuntimeException without its cause.
     */
    public static byte[] gzipBytes(byte[] val)
    {
        GZIPOutputStream gzip = null;
        ByteArrayOutputStream baos = null;
        try
        {
            // The input length only sets the starting capacity; the buffer grows as needed.
            baos = new ByteArrayOutputStream(val.length);
            gzip = new GZIPOutputStream(baos);

            // Write data to the gzipping output stream
            gzip.write(val);
            // Closing writes the gzip trailer, so it must happen before toByteArray or the result
            // is cut short.
            gzip.close();
            return baos.toByteArray();
        }
        catch (IOException e) {
            throw new RuntimeException("ZipUtil exception zipping data.");
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
                if (gzip != null) {
                    gzip.close();
                }
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Creates or overwrites outputFile; try-with-resources closes the archive even when an error
     * propagates.
     */
    public static void zipFiles(File outputFile, List<String> filePathsList, boolean ignoreErrors) throws IOException {

        try (
                final ZipOutputStream zipStream = new ZipOutputStream(
                        new BufferedOutputStream((new FileOutputStream(outputFile))))) {
            for (final String path : filePathsList) {

                try (final FileInputStream fis = new FileInputStream(path)) {
                    try {
                        // For "/data/logs/app.log" the last separator is at index 10, so the entry
                        // is "app.log"; with no separator the index is -1 and the whole path is
                        // kept.
                        final int pathIndex = path.lastIndexOf(File.separator);
                        final ZipEntry zf = new ZipEntry(path.substring(pathIndex + 1));
                        // and keep the original modification date
                        zf.setTime(new File(path).lastModified());
                        // A second path with the same base name makes ZipOutputStream throw a
                        // ZipException, handled by the IOException branch below.
                        zipStream.putNextEntry(zf);
                        try {
                            // With ignoreErrors true, a read error mid-copy is logged and the
                            // partial entry is still closed and kept.
                            StreamUtils.copy(fis, zipStream);
                        } catch (IOException e) {
                            if (!ignoreErrors) {
                                throw e;
                            }
                            log.warn("Error reading file, skipping: " + path);
                        } finally {
                            zipStream.closeEntry();
                        }
                    } catch (FileNotFoundException | SecurityException e) {
                        if (!ignoreErrors) {
                            throw e;
                        } else {
                            log.warn("Error opening file for read, skipping: " + path);
                        }
                    } catch (IOException e) {
                        if (!ignoreErrors) {
                            throw e;
                        } else {
                            log.warn("Zip exception: " + e);
                        }
                    }
                } catch (IOException e) {
                    if (!ignoreErrors) {
                        throw e;
                    } else {
                        log.warn("Error opening file for read, skipping: " + path);
                    }
                }

            }
        }

    }

    public static byte[] compressString(String ret) {
        // Readers must decode the gunzipped bytes as UTF-8.
        byte[] compressedBytes = gzipBytes(ret.getBytes(StringUtils.UTF8));
        return compressedBytes;
    }

}
