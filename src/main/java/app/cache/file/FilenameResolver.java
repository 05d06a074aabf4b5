/*
 * Derives a file name from a response's Content-Disposition header or from the last path segment
 * of its URL. The two flags passed to resolveFilename choose which sources are tried and in what
 * order. Each source throws NotFoundException when it yields nothing.
 */
package app.cache.file;

import com.velledex.utilities.exceptions.NotFoundException;

import dns.transport.Headers;
import dns.transport.HttpResponse;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;

/**
 * Determine a filename based on the Content-Disposition filename, or the last token in the URL
 */
public class FilenameResolver {

    public final String url;
    public final HttpResponse response;

    public FilenameResolver(String url, HttpResponse response) throws ParseException {
        this.url = url;
        this.response = response;
    }

    public String resolveFilename(boolean ignoreCase, boolean ignoreQuery) throws NotFoundException {
        // With ignoreCase set, Content-Disposition is tried first, and the URL is used as a
        // fallback only if ignoreQuery is also set. With only ignoreQuery set, just the URL is
        // used. With neither flag set, or when every tried source fails, NotFoundException
        // results.
        if (ignoreCase) {
            try {
                return fromContentDisposition();
            } catch (NotFoundException ex) {
                // ok
                if (ignoreQuery) {
                    return fromUrl();
                }
            }
        } else if (ignoreQuery) {
            return fromUrl();
        }

        throw new NotFoundException("No method to find filename given");
    }

    public final String fromContentDisposition() throws NotFoundException {
        if (this.response != null && this.response.getHeaders() != null
                && this.response.getHeaders().getFirst(Headers.Name2.CONTENT_DISPOSITION) != null) {
            // All Content-Disposition values are joined before parsing, so a header sent more than
            // once is read as one.
            ContentDispositionParser parser = new ContentDispositionParser(
                    this.response.getHeaders().joinValues(Headers.Name2.CONTENT_DISPOSITION));
            return parser.getFilename();
        }
        throw new NotFoundException("No Content-Disposition header");
    }

    public final String fromUrl() throws NotFoundException {
        String name;

        try {
            URL u = new URL(url);
            name = u.getPath();
            int idx = name.lastIndexOf((int) '/');
            if (idx != -1) {
                name = name.substring(idx + 1);
            }

            if (name.length() == 0) {
                throw new NotFoundException("No filename present in url: " + url);
            }

            return name;
        } catch (MalformedURLException e) {
            throw new NotFoundException("Unable to parse url: " + url, e);
        }
    }
}
