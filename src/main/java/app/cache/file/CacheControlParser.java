/*
 * Parses an HTTP response's Cache-Control header into a no-cache flag and the list of header
 * fields named in a no-cache="..." directive. The constructor does both steps, so the results are
 * ready once it returns: the first Cache-Control value is split on commas to find the bare flag,
 * then every Cache-Control value is matched to build the field list.
 */
package app.cache.file;

import com.velledex.utilities.exceptions.NotFoundException;

import dns.transport.Headers;
import dns.transport.HttpResponse;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CacheControlParser {

    /**
     * Matched against a whole header line, so the quoted list has to end the line; the single
     * group holds the text inside the quotes.
     */
    public static final java.util.regex.Pattern NO_CACHE_PATTERN = java.util.regex.Pattern.compile("(?i).*no-cache=\"([^\"]+)\"");
    public boolean noCache = false;
    public List<String> noCacheFields = null;

    public CacheControlParser(HttpResponse response) {
        // The MOBO_MAXAGE header and the max-age values are read but not applied
        response.getHeaders().getFirst(Headers.Name2.MOBO_MAXAGE);
        String cacheControl = response.getHeaders().getFirst(Headers.Name2.CACHE_CONTROL);

        if (cacheControl != null) {
            String[] items = cacheControl.split(",");
            for (String item: items) {
                item = item.trim();
                if (item.matches("(?i)max-age.*") && item.indexOf('=')!=-1) {
                    item.substring(item.indexOf('=')+1);
                } else if (item.matches("(?i)no-cache")) {
                    // Only a bare no-cache item sets the flag; an item like no-cache="Set-Cookie"
                    // fails this exact match and only feeds the field list.
                    noCache = true;
                } else if (item.matches("(?i)must-revalidate")) {
                    // must-revalidate is not handled
                } else if (item.matches("(?i)s-maxage.*") && item.indexOf('=')!=-1) {
                    item.substring(item.indexOf('=')+1);
                }
            }
        }
        parseNoCacheFields(response);
    }

    public boolean isNoCache() {
        return noCache;
    }

    /**
     * The list stays null until a match adds a field, so the throw means no field list was
     * present; once created, the list holds at least one field.
     */
    public List<String> getNoCacheFields() throws NotFoundException {
        if (noCacheFields == null) {
            throw new NotFoundException("No no-cache fields set");
        }
        return noCacheFields;
    }

    public final void parseNoCacheFields(HttpResponse response) {
        Headers headers = response.getHeaders();
        if(headers != null) {
            // Unlike the constructor, which reads only the first value, this scans every
            // Cache-Control line and appends the fields from all matching lines in order.
            List<String> cacheControl = headers.getValues(Headers.Name2.CACHE_CONTROL);
            if(cacheControl != null) {
                for(String line : cacheControl) {
                    Matcher matcher = NO_CACHE_PATTERN.matcher(line);
                    if(matcher.matches()) {
                        String fieldsStr = matcher.group(matcher.groupCount());
                        // Fields are split on commas without trimming, so no-cache="Set-Cookie,
                        // Expires" yields "Set-Cookie" and " Expires".
                        String fields[] = fieldsStr.split(",");
                        for(String field: fields) {
                            if(noCacheFields == null) {
                                noCacheFields = new LinkedList<String>();
                            }
                            noCacheFields.add(field);
                        }
                    }
                }
            }
        }
    }
}
