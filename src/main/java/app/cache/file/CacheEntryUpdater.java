package app.cache.file;

import app.settings.WifiSecurityHelper;

import dns.transport.Headers;
import dns.transport.HttpResponse;

import app.cache.storage.CacheFile;
import app.cache.storage.TextFileReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;

/**
 * Instances of this class will compare a cached entry in the disk cache to a update HttpResponse and if the updates
 * warrant the rewriting of headers for the cached entry, it will write the updated entry to the target file.
 */
public class CacheEntryUpdater {

    public static Headers.Name2[] CACHE_HEADERS = new Headers.Name2[]{
            Headers.Name2.DATE,
            Headers.Name2.ETAG,
            Headers.Name2.EXPIRES,
            Headers.Name2.CACHE_CONTROL,
            Headers.Name2.VARY,
            Headers.Name2.CONTENT_LOCATION,
            Headers.Name2.MOBO_REQUEST_URL,
            Headers.Name2.MOBO_REQUEST_METHOD
    };

    public HttpResponse cacheEntry;

    public final File sourceFile;
    public final File targetFile;

    public CacheEntryUpdater(File sourceFile, File targetFile) {
        this.sourceFile = sourceFile;
        this.targetFile = targetFile;
    }

    /**
     * Returns null when no tracked header differs; a header missing from the update never removes
     * the stored value.
     */
    public final Headers diffHeaders(HttpResponse update, HttpResponse baseline) throws ParseException {
        Headers diff = null;
        for (Headers.Name2 name : CACHE_HEADERS) {
            String updateVal = update.getHeaders().getFirst(name);
            String baseVal = baseline.getHeaders().getFirst(name);
            if (updateVal != null && (baseVal == null || !updateVal.equals(baseVal))) {
                if (diff == null) {
                    // The copy starts from the full baseline headers, so untracked headers such as
                    // Content-Type are kept.
                    diff = new Headers(baseline.getHeaders().toString());
                }
                diff.set(name, updateVal);
            }
        }
        return diff;
    }

    /**
     * Returns the HttpResponse corresponding to the data stored on disk. If {@linkplain CacheEntryUpdater#writeUpdate(HttpResponse)}
     * was not called or found no header changes, this value is undefined.
     *
     * @return the updated response
     */
    public HttpResponse getCacheEntry() {
        return cacheEntry;
    }

    /**
     * Writes an update of an HttpResponse
     *
     * @param update
     * @return the length of the written file, or 0 if no headers changed
     */
    public long writeUpdate(HttpResponse update) throws IOException, FileNotFoundException, ParseException {
        TextFileReader reader = new TextFileReader(sourceFile);
        HttpResponse baseline = new HttpResponse(reader.toString(), reader.getCharset());
        Headers diff = diffHeaders(update, baseline);
        // Returns before anything is written, so targetFile is untouched and cacheEntry keeps its
        // previous value.
        if (diff == null) {
            // No diff so no need to update
            return 0;
        }

        // Create the response for the caller
        cacheEntry = new HttpResponse(baseline.getStatusLine().getStatusCode(),
                baseline.getStatusLine().getReason(),
                diff.toString(),
                null);

        // Write the new response to disk
        CacheFile file = new CacheFile(targetFile.getParent(), targetFile, false);
        // Status line first, then the merged headers, matching the layout read back from the
        // source file.
        file.writeBytes(baseline.getStatusLine().toString().getBytes(WifiSecurityHelper.UTF8), true);
        file.writeBytes(diff.toString().getBytes(WifiSecurityHelper.UTF8), true);

        // Length after both writes, i.e. the size of the rewritten file in bytes.
        return file.getFile().length();
    }
}
