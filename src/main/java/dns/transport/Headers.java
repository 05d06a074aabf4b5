package dns.transport;


import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Contains a set of headers in a request or response, does not contain method line.
 */
public class Headers implements Cloneable, Serializable {

    public enum Name2 {

        HOST("Host"),
        SERVER("Server"),

        DATE("Date"),
        REFERER("Referer"),
        CACHE_CONTROL("Cache-Control"),
        MOBO_MAXAGE("X-mobo-maxage"),

        CONTENT_TYPE("Content-Type"),
        CONTENT_ENCODING("Content-Encoding"),
        CONTENT_LENGTH("Content-Length"),

        ACCEPT("Accept"),
        ACCEPT_CHARSET("Accept-Charset"),
        ACCEPT_ENCODING("Accept-Encoding"),
        ACCEPT_LANGUAGE("Accept-Language"),
        ACCEPT_RANGES("Accept-Ranges"),

        EXPIRES("Expires"),
        MOBO_EXPIRES("X-mobo-expires"),
        ETAG("ETag"),
        LAST_MODIFIED("Last-Modified"),
        USER_AGENT("User-Agent"),
        COOKIE("Cookie"),
        SET_COOKIE("Set-Cookie"),

        TRANSFER_ENCODING("Transfer-Encoding"),
        CONNECTION("Connection"),
        KEEP_ALIVE("Keep-Alive"),
        PROXY_AUTHENTICATE("Proxy-Authenticate"),
        PROXY_AUTHORIZATION("Proxy-Authorization"),
        TE("TE"),
        TRANSLATE("Translate"),
        WWW_AUTHENTICATE("WWW-Authenticate"),
        AUTHORIZATION("Authorization"),
        X_OFFICE_VERSION("X-Office-Version"),
        TRAILERS("Trailers"),
        UPGRADE("Upgrade"),
        VARY("Vary"),
        CONTENT_LOCATION("Content-Location"),
        IF_MODIFIED_SINCE("If-Modified-Since"),
        IF_NONE_MATCH("If-None-Match"),

        LOCATION("Location"),
        CONTENT_DISPOSITION("Content-Disposition"),

        MOBO_REQUEST_URL("X-mobo-request-url"),

        X_CONTENT_TYPE_OPTIONS("x-content-type-options"),
        MOBO_REQUEST_METHOD("X-mobo-request-method"),
        MOBO_RESPONSE_BODY_LAST_MODIFIED("X-mobo-response-last_modified"),
        DNT("DNT"),

        MOBO_FSE_GETDOCUMENT_LOOKUP_KEY("X-mobo-fse-getdoc-lookup-key"),
        MOBO_FSE_GETDOCUMENT_URL("X-mobo-fse-getdoc-url"),

        MOBO_CLIENT_VERSION("X-mobo-client-version"),

        MOBO_HASHCODE("X-mobo-hashcode"),

        PROXY_CONNECTION("Proxy-Connection"),

        MOBO_PROXY_VALIDATE("X-mobo-proxy"),

        MOBO_NO_STORE("X-mobo-no-store"),

        MOBO_IS_SSL("X-mobo-is-ssl"),

        MOBO_PROXY_TYPE("X-mobo-proxy-type"),

        MOBO_PROXY_AUTHORIZATION("X-mobo-proxy-authorization"),

        ORIGINAL_CONTENT_LENGTH("x-original-content-length"),

        MOBO_CLIENT_NO_ALIAS("X-mobo-no-alias"),

        MOBO_CAPTIVE_CHECK("X-mobo-captive-check"),

        CHROME_PROXY("chrome-proxy"),

        MOBO_AUTH("X-mobo-auth"),

        FORWARDED("Forwarded"),

        MOBO_PROXY_IP("X-mobo-proxy-ip"),

        //HTTP2 specific
        H2_METHOD(":method", true),
        H2_SCHEME(":scheme", true),
        H2_AUTHORITY(":authority", true),
        H2_PATH(":path", true),
        H2_STATUS(":status", true);

        public final String rawName, lowerName;
        public final int hash;

        private Name2(String name) {
            this(name, false);
        }

        private Name2(String name, boolean isH2) {
            this.rawName = name;
            this.lowerName = name.toLowerCase();
            this.hash = lowerName.hashCode();
        }

        /**
         * Only lower-case names match, because entries are compared against lowerName; callers
         * lower-case first (addHeader, removeIgnoreCase, getValuesIgnoreCase). The hash test
         * cheaply rejects most entries before the string comparison.
         */
        public static Name2 lookup(String name) {
            // matches the lower-cased name, using its hash as a first check
            int hash = name.hashCode();
            for (Name2 n : values()) {
                if (hash == n.hash && n.lowerName.equals(name))
                    return n;
            }
            return null;
        }

        public String getLowerName() {
            return this.lowerName;
        }

        @Override
        public String toString() {
            return this.rawName;
        }
    }

    public static final Charset US_ASCII = Charset.forName("US-ASCII");

    /**
     * Indexed by Name2 ordinal, so adding, removing or reordering enum constants shifts every
     * slot, which matters for any serialized instance. A null slot means the header is absent.
     */
    public final Object[] namedValues = new Object[Name2.values().length];
    /**
     * Keys are lower-case header names not in Name2; each list keeps values in the order they were
     * added.
     */
    public Map<String, List<String>> otherValues = new HashMap<>();

    public int byteCount;

    /**
     * Reads and parses header lines from the stream until one does not parse as a header.
     * @return true if the headers were ended by an empty line, false if the stream ended first.
     */
    public boolean readHeaders(InputStream httpIn, Charset cs, ByteArrayOutputStream lineBuf)
            throws ParseException, IOException {
        // Null means the headers are still being read. False means the stream ended first, and
        // true means a blank line ended them.
        Boolean noContentLengthSoFar = null;

        for (; ; ) {
            int ch = httpIn.read();
            // At end of stream, any partial line still in lineBuf is returned unparsed.
            if (ch < 0) {
                noContentLengthSoFar = false;
            } else {
                lineBuf.write(ch);
                // Bytes are collected until a full line ending in a newline is available, so each
                // parse sees a whole line.
                if (ch != '\n')
                    continue;
            }
            if (noContentLengthSoFar == null) {
                String line = new String(lineBuf.toByteArray(), cs);
                // parseHeaderLine returns false only for a bare CRLF line; any other line without
                // a colon throws ParseException.
                if (parseHeaderLine(line)) {
                    lineBuf.reset();
                    continue;
                }
                // An empty line ("\r\n") ends the headers.
                noContentLengthSoFar = (lineBuf.size() == 2);
            }
            return noContentLengthSoFar;
        }
    }

    /**
     * Names are lower-cased before storage, so "Host" and "HOST" end up in the same list.
     */
    public void addHeader(String name, String val) {
        addValue(name.toLowerCase(), val);
    }

    public void addValue(String name, String val) {
        List<String> v = getValuesByName(name);
        if (v == null) {
            v = new LinkedList<>();
            putValues(name, v);
        }
        v.add(val);
    }

    /**
     * @param name the name of the header
     * @param val the header value
     */
    public void set(Name2 name, String val) {
        // A null value is ignored, and any existing values are kept rather than cleared.
        if (val == null)
            return;
        List<String> v = new LinkedList<>();
        v.add(val);
        // Replaces all earlier values with a single new list.
        setValues(name, v);
    }

    public void setByName(String name, String val) {
        if (val == null)
            return;
        List<String> v = new LinkedList<>();
        v.add(val);
        putValues(name, v);
    }

    /**
     * Append a header value to one with given name.
     */
    public void add(Name2 name, String val) {
        // The returned list is the stored one, so appending to it updates the headers in place.
        List<String> v = getValues(name);
        if (v == null) {
            v = new LinkedList<>();
            setValues(name, v);
        }
        v.add(val);
    }

    /**
     * Remove the values associated with a header.
     */
    public void clearValue(Name2 name) {
        namedValues[name.ordinal()] = null;
	}

    /**
     * Remove any values associated with a header (case-insensitive matching)
     * @param name the name of the header
     */
    public void removeIgnoreCase(String name) {
        remove(name, true);
    }

    public void remove(String name, boolean toLowerCase) {
        if (toLowerCase)
            name = name.toLowerCase();
        // Name2 entries and otherValues are separate stores, so removal must go to whichever one
        // the name maps to.
        Name2 headerName = Name2.lookup(name);
        if (headerName != null)
            clearValue(headerName);
        else
            otherValues.remove(name);
    }

    /**
     * Remove any values associated with headers whose names start with the given prefix.
     *
     * Header names are compared in lower case, so the prefix should be lower case
     * or be lower-cased by passing toLowerCase.
     * For example to remove all Sec-* headers: removePrefix("Sec-", true).
     *
     * @param prefix prefix against which to search header names.
     * @param toLowerCase whether to lower-case the prefix before comparing
     */
    public void removePrefix(String prefix, boolean toLowerCase) {
        if (toLowerCase)
            prefix = prefix.toLowerCase(Locale.ENGLISH);
        for (Name2 name : Name2.values()) {
            if (name.getLowerName().startsWith(prefix))
                clearValue(name);
        }
        // Removal goes through the iterator because removing from the map directly while looping
        // over its keys would throw ConcurrentModificationException.
        Iterator<String> iter = otherValues.keySet().iterator();
        while (iter.hasNext()) {
            if (iter.next().startsWith(prefix))
                iter.remove();
        }
    }

    public List<String> getValues(Name2 name) {
        // This cast is unchecked; every slot is written through setValues or putValues with a
        // List<String>.
        return (List<String>) namedValues[name.ordinal()];
    }

    public void setValues(Name2 name, List<String> val) {
        namedValues[name.ordinal()] = val;
    }

    /**
     * @param name lower-case header name.
     * @return list of all header values associated with given name, or null if name is not in headers.
     */

    public List<String> getValuesByName(String name) {
        List<String> values = null;
        // otherValues is checked first. putValues never stores a Name2 name there, so the two
        // stores do not overlap.
        if ((values = otherValues.get(name)) != null)
            return values;
        Name2 headerName = Name2.lookup(name);
        if (headerName != null)
            return getValues(headerName);
        return null;
    }

    /**
     * @param name case-insensitive header name.
     * @return list of all header values associated with given name, or null if name is not in headers.
     */

    public List<String> getValuesIgnoreCase(String name) {
        return getValuesByName(name.toLowerCase());
    }

    /**
     * Parse a http header line.
     * @param line request/response line, only header lines are handled by this method.
     * @return true if the header line was parsed correctly (false in case of an empty line).
     */

    public boolean parseHeaderLine(String line) throws ParseException {
        // parseHeader returns -1 for the empty line that ends a header block, and the next index
        // otherwise, which is always positive.
        return parseHeader(line, 0) > 0;
    }

    /**
     * Parse headers specified as a single string.
     * @param headers Lines separated by "\r\n"
     */

    public void parseAll(String headers) throws ParseException {
        int start = 0;
        // Stops at the -1 returned for the blank line, or when the text is used up.
        while (start < headers.length() && start >= 0)
            start = parseHeader(headers, start);
    }

    public void addLines(String[] lines) throws ParseException {
        for (String s : lines) {
            // A terminator is appended because parseHeader needs CRLF to find the end of the
            // value. An empty string therefore becomes a blank line, which is skipped, and later
            // lines are still read.
            if (!s.endsWith("\r\n"))
                s += "\r\n";
            parseHeaderLine(s);
        }
    }

    /**
     * Parse one header line.
     * @param buffer String containing one or more header lines.
     * @param start index in buffer from where to start parsing.
     * @return int index of next header line, or -1 if none.
     */

    public int parseHeader(String buffer, int start) throws ParseException {
        int colonPos = buffer.indexOf(":", start);
        int eolPos = buffer.indexOf("\r\n", start);
        // This branch also catches a colon that lies on a later line (colonPos > eolPos), and a
        // name that is empty (colonPos == start).
        if (colonPos == -1 || colonPos <= start || colonPos > eolPos) {
            // Only an empty line (CRLF) may lack the colon character.
            if (!buffer.regionMatches(false, start, "\r\n", 0, 2))
                throw new ParseException("No colon delimiter found: " + buffer, start);
            // The blank line's CRLF counts toward byteCount so that it totals the whole header
            // block.
            byteCount += 2;
            return -1;
        }
        // Worked example: for "Host: a\r\n" from 0, the colon is at 4, giving 5 bytes for the name
        // and colon. finPos is 7, adding (7-5)+2 = 4, for a total of 9, which is the line length.
        // The count is in chars, so it equals bytes only for single-byte text.
        int byteIncrement = (colonPos - start) + 1;
        String name = buffer.substring(start, colonPos).trim();
        colonPos++;
        int finPos = buffer.indexOf("\r\n", colonPos);
        if (finPos == -1 || finPos < colonPos)
            throw new ParseException("EOL not found: " + buffer, colonPos);
        byteIncrement += (finPos - colonPos) + 2;
        // An empty value ("X:\r\n") is counted in byteCount but stores no header.
        if (finPos > colonPos) {
            // The loop always stops at the CR at finPos, so it cannot run past the line.
            while (buffer.charAt(colonPos) == ' ')
                colonPos++;
            String value = buffer.substring(colonPos, finPos).trim();
            addHeader(name, value);
        }
        byteCount += byteIncrement;
        return finPos + 2;
    }

    /**
     * Shallow copy of this object.
     */

    @Override
    public Object clone() {
        try {
            // The copy is shallow, so namedValues, otherValues and every value list are shared
            // with the original, and changes through either are seen by both.
            return super.clone();
        } catch (CloneNotSupportedException cnse) {
            throw new UnsupportedOperationException("Base class is not cloneable", cnse);
        }
    }


    public void putValues(String name, List<String> v) {
        Name2 headerName = Name2.lookup(name.toLowerCase());
        if (headerName != null)
            setValues(headerName, v);
        else
            otherValues.put(name.toLowerCase(), v);
    }

    public StringBuilder appendHeader(StringBuilder sb, String name, List<String> values) {
        return appendHeaderValues(sb, name, values, false);
    }

    /**
     * Append the header name followed by its associated values
     * to build a http header, inclusive of trailing line separator.
     * @param sb StringBuilder containing part of a http header
     * @param name Name to be appended - may contain original case
     * @param values All the values associated with this header name
     * @param compress Whether to combine header lines into one, or separate lines
     * @return the same StringBuilder instance
     */

    public StringBuilder appendHeaderValues(StringBuilder sb, String name,
                                            List<String> values, boolean compress) {
        sb.append(name);
        sb.append(": ");
        // Worked example: values [a, b] under name X give "X: a\r\nX: b\r\n", or "X: a, b\r\n"
        // when compress is true. An empty list still writes "X: \r\n".
        Iterator<String> iter = values.iterator();
        while (iter.hasNext()) {
            sb.append(iter.next());
            if (!iter.hasNext())
                break;
            if (compress) {
                sb.append(", ");
            } else {
                sb.append("\r\n");
                sb.append(name);
                sb.append(": ");
            }
        }
        sb.append("\r\n");  // end of header line
        return sb;
    }

    public StringBuilder appendValues(StringBuilder sb, List<String> values) {
        Iterator<String> iter = values.iterator();
        while (iter.hasNext()) {
            sb.append(iter.next());
            if (!iter.hasNext())
                break;
            sb.append(", ");
        }
        return sb;
    }

    public Headers copy() {
        try {
            // Same shallow copy as clone(): the arrays and lists are shared, not duplicated.
            return (Headers) super.clone();
        } catch (CloneNotSupportedException cnse) {
            throw new UnsupportedOperationException("Base class is not cloneable", cnse);
        }
    }

    public String getFirstByName(String name) {
        return getValueByName(name, 0);
    }

    public String getValue(Name2 name, int index) {
        List<String> values = getValues(name);
        if (values != null && index < values.size())
            return values.get(index);
        return null;
    }

    public String getValueByName(String name, int index) {
        // The name is lower-cased, unlike getValuesByName, so any case works here.
        List<String> values = getValuesIgnoreCase(name);
        if (values != null && index < values.size())
            return values.get(index);
        return null;
    }

    public String getFirst(Name2 name) {
        return getValue(name, 0);
    }

    /**
     * @param name the header whose values are joined
     * @return All values associated with given header as a String, or null if there are none,
     * with \r\n and name headers repeated like in the original response, between values.
     */

    public String joinValues(Name2 name) {
        List<String> values = getValues(name);
        if (values == null)
            return null;
        StringBuilder sb = new StringBuilder();
        appendHeader(sb, name.toString(), values);
        return sb.toString();
    }

    /**
     * @return Map of all name/values in the headers, using proper definition
     * name if found
     */

    public Map<String, String> toMap() {
        Map<String, String> ret = new HashMap<>();
        for (Name2 name : Name2.values()) {
            List<String> list = getValues(name);
            if (list == null || list.size() == 0) continue;
            String nm = name.toString();
            StringBuilder sb = new StringBuilder();
            // Multiple values are joined with ", ". Name2 headers use their raw-case name as the
            // key, and other headers use the lower-case key.
            appendValues(sb, list);
            ret.put(nm, sb.toString());
        }
        for (Map.Entry<String, List<String>> entry : otherValues.entrySet()) {
            String name = entry.getKey();
            StringBuilder sb = new StringBuilder();
            appendValues(sb, entry.getValue());
            String value = sb.toString();
            ret.put(name, value);
        }
        return ret;
    }

    /**
     * @return total number of bytes in the header that was used to parse this object.
     */

    public int getByteCount() {
        return byteCount;
    }

    public List<String> extractParams(Name2 name, String param) {
        List<String> values = new LinkedList<>();
        // param is placed into the regex unescaped, so regex metacharacters in it change the
        // match. Example: for "text/html; charset=utf-8" and param "charset", the result is
        // "utf-8".
        Pattern pat = Pattern.compile("(?i)\\b" + param + "=([^;\\s]*)");
        List<String> headerValues = getValues(name);
        if (headerValues == null)
            return values;
        for (String value : headerValues) {
            Matcher mat = pat.matcher(value);
            // Only the first match in each header value is taken, and the pattern has one group,
            // so the loop runs once.
            if (mat.find()) {
                for (int i = 1; i <= mat.groupCount(); i++) {
                    String val = mat.group(i);
                    if (val != null && val.length() > 0)
                        values.add(val);
                }
            }
        }
        return values;
    }

    /**
     * Generate raw header string for the given headers.
     * @return String with all the raw headers concatenated with "\r\n" after each header line.
     * For e.g.<br>
     * <code>
     * Host: host.example<br>
     * Other: foo<br>
     * Other: bar<br>
     * Referred-By: none<br>
     * </code>
     */

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Name2 headers come first in enum order, then the others in HashMap order, so the output
        // order can differ from the order of input.
        for (Name2 name : Name2.values()) {
            List<String> values = getValues(name);
            if (values == null || values.size() == 0) continue;
            appendHeader(sb, name.toString(), values);
        }
        for (Map.Entry<String, List<String>> entry : otherValues.entrySet()) {
            appendHeader(sb, entry.getKey(), entry.getValue());
        }
        return sb.toString();
    }

    public Headers(String headers, Charset charset) throws ParseException {
        // The charset is not used; the text is already decoded.
        this(headers);
    }

    public Headers(String headers) throws ParseException {
        parseAll(headers);
    }

    public Headers(String[] lines) throws ParseException {
        addLines(lines);
    }

    public Headers(LineIterator lines) throws ParseException {
        while (lines.hasNext()) {
            String header = lines.nextLine();
            // The CRLF is appended so that parseHeader can find the end of the line. A blank line
            // from the iterator stops parsing.
            if (!parseHeaderLine(header + "\r\n"))
                break;
        }
    }

    /**
     * Generate headers parsed from given InputStream.
     * @param stream in which to look for headers.
     * @param charset the charset to be used with the stream
     *
     * @throws IOException if there was a problem reading from the stream
     * @throws ParseException if there was a problem parsing from the stream
     */

    public Headers(InputStream stream, Charset charset) throws IOException, ParseException {
        byte[] bline;
        while ((bline = HttpResponseUtils.readLine(stream)) != null) {
            String line = new String(bline, charset);
            // Parsing stops at the first blank line, which leaves the stream positioned at the
            // body.
            if (!parseHeaderLine(line))
                break;
        }
    }

    public Headers() {}
}
