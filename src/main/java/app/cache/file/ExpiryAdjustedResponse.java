/*
 * Builds a new response with the same status, reason and body as the given one, and runs header
 * adjustment before attaching the headers. The adjustment rewrites the original response's headers
 * in place and the same Headers object is then attached to the copy.
 */
package app.cache.file;

import static dns.transport.Headers.Name2.CACHE_CONTROL;
import static dns.transport.Headers.Name2.DATE;
import static dns.transport.Headers.Name2.EXPIRES;

import dns.transport.Headers;
import dns.transport.HttpDate;
import dns.transport.HttpResponse;

import java.text.ParseException;

/**
 * Copy of a response that, when there is no max-age in Cache-Control and the Expires header
 * is not later than the Date header (or cannot be parsed), gets a Cache-Control: no-cache
 * directive added.
 *
 */
public class ExpiryAdjustedResponse extends HttpResponse{
    public ExpiryAdjustedResponse(HttpResponse response) throws ParseException {
        super(getStatusCode(response), getReasonPhrase(response), null, null);
        Headers headers = getAdjustedHeaders(response);
        attachHeaders(headers);
        setBodyBytes(getBody(response));
    }

    public static byte[] getBody(HttpResponse response) {
        return response.getBody();
    }

    public static Headers getAdjustedHeaders(HttpResponse response) {
        String cacheControl = response.getHeaders().getFirst(CACHE_CONTROL);
        // The case-insensitive match finds max-age anywhere in the value, so both "max-age=0" and
        // "s-MAXAGE=60" skip the adjustment.
        if (cacheControl == null || !cacheControl.matches("(?i).*max-age.*")) {
            String expires = response.getHeaders().getFirst(EXPIRES);
            if (expires != null) {
                boolean addNoCache = false;
                try {
                    // Equal times count too: Expires and Date both at the same instant give true,
                    // so no-cache is added.
                    addNoCache = HttpDate.parseHttpDate(expires) <= HttpDate.parseHttpDate(response.getHeaders().getFirst(DATE));
                } catch (java.text.ParseException e) {
                    // An unparseable date is treated as already expired.
                    addNoCache = true;
                } catch (NullPointerException e) {
                    // Do nothing
                }
                if (addNoCache) {
                    addNoCacheControl(response, cacheControl);
                }
            }
        }

        // Returns the original response's Headers, which may have just been changed.
        return response.getHeaders();
    }

    public static String getReasonPhrase(HttpResponse response) {
        return response.getStatusLine().getReason();
    }

    public static int getStatusCode(HttpResponse response) {
            return response.getStatusLine().getStatusCode();
    }

    public static HttpResponse addNoCacheControl(HttpResponse response, String originalCacheControl) {
        // Appends to any existing value, e.g. "private" becomes "private, no-cache"; with no prior
        // Cache-Control it becomes just "no-cache".
        String newCacheControl = "no-cache";
        if (originalCacheControl != null) {
            newCacheControl = originalCacheControl + ", " + newCacheControl;
        }
        response.getHeaders().set(CACHE_CONTROL, newCacheControl);
        return response;
    }
}
