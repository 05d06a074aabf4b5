/*
 * Builds a cache key from a URL by swapping the path for its hash code plus any file extension,
 * keeping the query and fragment verbatim. The result is resolved against the original URL so that
 * scheme, host and port are kept.
 */
package app.net.tls;

import com.velledex.utilities.exceptions.NotFoundException;

import java.net.MalformedURLException;
import java.net.URL;

public class CacheKey {

    public final String key;

    public CacheKey(final String urlStr) throws MalformedURLException {
        final URL url = new URL(urlStr);

        // Replace the path with its hash plus the file extension
        final StringBuilder toCache = new StringBuilder();
        toCache.append('/');
        if (url.getPath().length() > 1) {
            toCache.append(url.getPath().hashCode());
            try {
                toCache.append(getFileExtension(url.getPath()));
            } catch (NotFoundException e) {
                // no extension: keep only the hash
            }
        }

        // Append query
        if (url.getQuery() != null) {
            toCache.append('?');
            toCache.append(url.getQuery());
        }

        // Append ref
        if (url.getRef() != null) {
            toCache.append('#');
            toCache.append(url.getRef());
        }

        // Resolving an absolute path such as "/93.js?q" against the original URL keeps only its
        // scheme and authority.
        key = new URL(url, toCache.toString()).toString();
    }

    /**
     * Takes the last segment from its final dot, so "/a/b.min.js" gives ".js"; a trailing slash,
     * or a last segment with no dot as in "/a.b/c", throws NotFoundException.
     */
    public final String getFileExtension(String path) throws NotFoundException {
        if (path.charAt(path.length()-1) == '/')
            throw new NotFoundException("No file extension in path: " + path);

        int i = path.lastIndexOf('/');
        if (i != -1) {
            String lastElem = path.substring(i);
            int j = lastElem.lastIndexOf('.');
            if (j != -1)
                return lastElem.substring(j);
        }
        throw new NotFoundException("No file extension in path: " + path);
    }

    @Override
    public String toString() {
        return key;
    }
}
