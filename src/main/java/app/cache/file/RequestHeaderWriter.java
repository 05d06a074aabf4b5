/*
 * Saves the request headers for a cache entry as a file. It builds a request from the URL, strips
 * the If-Modified-Since and If-None-Match conditional headers, writes the request text as UTF-8
 * into the entry's header store, and renames the file to the name derived from the entry's lookup
 * key.
 */
package app.cache.file;

import static dns.transport.Headers.Name2.IF_MODIFIED_SINCE;
import static dns.transport.Headers.Name2.IF_NONE_MATCH;

import com.velledex.utilities.logging.MoboLogger;

import app.cache.file.CacheManager.CacheEntry;
import app.cache.storage.CacheFile;
import dns.transport.Headers;
import dns.transport.HttpRequest2;
import app.settings.StringUtils;

import org.slf4j.Logger;

public class RequestHeaderWriter {    
    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(RequestHeaderWriter.class.getName());

    public static void writeRequestHeaders(String url, CacheEntry cacheEntry) {
        CacheFile requestHeaderStore = cacheEntry.getRequestHeaderStore();
        // Entries without a header store are skipped.
        if (requestHeaderStore != null) {
            try {
                if (requestHeaderStore.getFile().exists()) {
                    // An existing file is passed to deleteIfTemp before the new content is
                    // written.
                    requestHeaderStore.deleteIfTemp();
                }
                HttpRequest2 httpRequest = new HttpRequest2(url);
                Headers headers = httpRequest.getHeaders();
                headers.clearValue(IF_MODIFIED_SINCE);
                headers.clearValue(IF_NONE_MATCH);
                requestHeaderStore.writeBytes(httpRequest.toString().getBytes(StringUtils.UTF8), false);
                // The rename must follow the write so the final name refers to the newly written
                // headers.
                requestHeaderStore.rename(CacheFile.requestHeadersName(cacheEntry.getLookupKey()), false);
            } catch (Exception e) {
                // Any failure is logged and swallowed, so the caller continues without the saved
                // headers.
                LOGGER.warn("Unable to write request headers", e);
            }
        }
    }
    
}
