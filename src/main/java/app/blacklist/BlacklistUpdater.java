/*
 * Downloads blacklist files and feeds them into the domain blacklist, both as jobs on one
 * single-thread executor, so downloads and processing run one at a time in submission order.
 * enqueueDownloads picks a decompressor from each URL's suffix and streams the result into
 * BlacklistFileStore; enqueueProcessing later walks the stored files in name order through
 * BlacklistFileProcessor. Both do nothing when the domain blacklist reports itself unavailable.
 * The updating flag is true only while a processing job runs.
 */
package app.blacklist;

import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.logging.MoboLogger;

import app.activation.NamedThreadFactory;
import app.api.blacklist.BlacklistStore;
import app.api.blacklist.DomainBlacklist;
import app.io.GzipStreamCopier;
import app.io.ReaderFactory;
import app.io.StreamCopier;
import app.io.UrlDownloader;
import app.io.ZipStreamCopier;
import app.settings.SettingsStore2;
import app.io.StreamUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import org.slf4j.Logger;

public class BlacklistUpdater implements BlacklistStore{
    public final static Logger log = MoboLogger.INSTANCE.getLogger(BlacklistUpdater.class.getName());
    public final BlacklistFileStore fileStore;
    public final DomainBlacklist domainBlacklist;
    public boolean updating = false;
    /**
     * One worker thread, so a processing job queued after a download job starts only once that
     * download job has finished.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(
            "BlacklistUpdater", 3));


    @Inject
    public BlacklistUpdater(ReaderFactory contentStore, DomainBlacklist domainBlacklist, SettingsStore2 settings) {
        this.domainBlacklist = domainBlacklist;
        this.fileStore = new BlacklistFileStore(contentStore);
    }

    @Override
    public void enqueueDownloads(final List<String> urls) {
        if (!this.domainBlacklist.isAvailable()) {
            log.warn("Skipping blacklist processing, feature unavailable");
            return;
        }
        log.warn("Enqueuing blacklist file downloads");
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    UrlDownloader downloader = new UrlDownloader();
                    // One downloader serves all URLs in the list, in list order.
                    for (String zipUrl : urls) {
                        StreamCopier decompressor = createDecompressor(zipUrl);
                        try (OutputStream out = fileStore.openOutputStream(zipUrl)) {
                            long size = downloader.download(zipUrl, decompressor, out);
                            log.warn("Downloaded url=" + zipUrl + " uncompressed size=" + size);
                        }
                        catch (IOException e) {
                            log.warn("Error downloading url: " + zipUrl, e);
                            fileStore.deleteFile(zipUrl);
                        }
                    }
                }
                catch (Exception e) {
                    log.warn("Error downloading blacklist file", e);
                }
                log.warn("Done downloading blacklist files");
            }
        });
    }

    /**
     * The "gzip" test must come first because "gzip" also ends in "zip": "list.gzip" gets the gzip
     * copier, "list.zip" the zip copier, and "list.gz" or "list.txt" fall through to plain copy.
     */
    public static StreamCopier createDecompressor(String url) {
        if (url.endsWith("gzip")) {
            return new GzipStreamCopier();
        }
        if (url.endsWith("zip")) {
            return new ZipStreamCopier();
        }
        // Fallback, plain text
        return new StreamCopier() {
            @Override
            public long copy(InputStream in, OutputStream out) throws IOException {
                // Closes both streams after copying; the output stream is also closed by the
                // caller's try-with-resources.
                try {
                    return StreamUtils.copy(in, out);
                }
                finally {
                    StreamUtils.closeQuietly(in);
                    StreamUtils.closeQuietly(out);
                }
            }
        };
    }

    @Override
    public boolean isUpdating() {
        // Reports only processing; it is false while a download job runs.
        return this.updating;
    }

    @Override
    public void enqueueProcessing() {
        if (!this.domainBlacklist.isAvailable()) {
            log.warn("Skipping blacklist processing, feature unavailable");
            return;
        }
        log.warn("Enqueuing blacklist file processing");
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Set at job start and cleared in finally, so it returns to false even when
                    // processing fails.
                    updating = true;
                    final BlacklistFileProcessor processor = new BlacklistFileProcessor(
                            new BlacklistFileReader(domainBlacklist),
                            domainBlacklist);
                    // Files are processed in sorted name order; an exception escaping one file
                    // stops the rest and is logged below.
                    fileStore.forEachFile(new SimpleCallbackAPI<File>() {
                        @Override
                        public void callback(File file) {
                            processor.process(file);
                        }
                    });
                    log.warn("Done processing blacklist files");
                }
                catch (Exception e) {
                    log.error("Error processing file", e);
                }
                finally {
                    updating = false;
                }
            }
        });
    }
}
