/*
 * Represents an HTTP request with a parsed request line. It can be built in one blocking pass from
 * a stream, from raw header text, from a method and URL, or incrementally: the caller repeats
 * addIncrementalData with one ParseState until it returns true, moving through start line, headers
 * and body. For output, buildChunks either hands the whole request to the attached HttpClient
 * connection or emits header text followed by the body bytes. RequestLine keeps the method, the
 * target as given, its encoded path, the version and whether the target was absolute.
 */
package dns.transport;

import com.velledex.utilities.exceptions.NotFoundException;

import app.net.tls.UrlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;

public class HttpRequest2 extends HttpMessage implements Cloneable {
    public HttpClient connection;
    public RequestLine requestLine;
    /**
     * Tracks header completion separately from the inherited flag; isHeadersComplete reports this
     * one.
     */
    public boolean headersComplete2 = false;

    /**
     * For a GET request with no headers yet, it peeks at the last 4 available bytes: if two line
     * feeds are among them with no other byte after the first, the header block has ended. All
     * available bytes are then parsed in one go. Example: "\r\n\r\n" counts 2 and takes this path,
     * while "\n\n\n\n" counts 4 and does not. This needs a stream that supports mark and reset.
     */
    @Override
    public boolean addHeaderData(InputStream reader) throws IOException, ParseException {
        String method = this.requestLine.getMethod();
        if (this.headers == null && method.equals("GET")) {
            int available = reader.available();
            if (available >= 4) {
                // If the buffered data ends with an empty line, the whole header block is already here
                reader.mark(available);
                reader.skip(available - 4);
                int pos = 0;
                for (int x = 0; x < 4; x++) {
                    int c = reader.read();
                    if (c == 10) {
                        pos++;
                    } else if (c != 13) {
                        pos = 0;
                    }
                }
                // Rewinds to the start of the header data so either branch reads from the
                // beginning.
                reader.reset();
                if (pos == 2) {
                    byte[] headers = new byte[available];
                    reader.read(headers);
                    String headerText = new String(headers, headerCharset);
                    this.headers = new Headers();
                    this.headers.parseAll(headerText);
                    return true;
                }
            }
        }
        if (this.headers == null) {
            this.headers = new Headers();
        }
        return this.headers.readHeaders(reader, headerCharset, this.startLineBuffer);
    }

    /**
     * Three stages, each guarded by a flag, so a call that runs out of data resumes at the same
     * stage next time. It returns false until the body is complete.
     */
    public boolean addIncrementalData(InputStream in, ParseState readState, Logger parseLog, ResponseHandler handler) throws ParseException, IOException {
        if (!this.startLineComplete) {
            this.startLineComplete = readStartLine(in, headerCharset);
            if (!this.startLineComplete) {
                return false;
            }
            parseRequestLine(this.startLine);
            // Cleared after parsing because the parsed RequestLine now holds the data.
            this.startLine = "";
            if (parseLog.isDebugEnabled()) {
                parseLog.debug("HttpRequest.addIncrementalData: Request Line: " + getRequestLine());
            }
        }
        if (!this.headersComplete2) {
            this.headersComplete2 = addHeaderData(in);
            if (!this.headersComplete2) {
                return false;
            }
            if (parseLog.isDebugEnabled()) {
                parseLog.debug("url: {}", RequestLine.pathOf(this.requestLine));
                parseLog.debug("addIncrementalData: Headers complete: " + getHeaderString());
            }
        }
        readBodyIncremental(in, readState, parseLog, handler);
        // Once a chunked body is fully read, the headers are rewritten to describe the de-chunked
        // body: Transfer-Encoding is removed and Content-Length is set to the summed chunk sizes.
        if (readState.isComplete() && readState.getExpectContinue()) {
            getHeaders().clearValue(Headers.Name2.TRANSFER_ENCODING);
            if (parseLog.isDebugEnabled()) {
                parseLog.debug("HttpRequest.addIncrementalData: 'Removed the Transfer-Encoding header'");
            }
            getHeaders().set(Headers.Name2.CONTENT_LENGTH, Integer.toString(readState.getBytesConsumed()));
        }
        return readState.isComplete();
    }

    public static class RequestLine {
        /**
         * The target group is greedy and may contain spaces, and trailing CR/LF is allowed, so a
         * raw line from readStartLine matches; "GET /a b HTTP/1.1\r\n" yields the target "/a b".
         */
        public static final Pattern REQUEST_LINE_PATTERN = Pattern.compile("([^\\s]+) (.+) (HTTP/\\d\\.\\d)[\\r\\n]*");
        public boolean absoluteForm;
        public String cachedString;
        public final String method;
        public final String path;
        public String url;
        public final String version;

        /**
         * url keeps the target exactly as given. path is its encoded form, reduced through
         * UrlUtils.pathOf and flagged absolute when it does not start with "/".
         */
        public RequestLine(String method, String encodedPath, String version) {
            this.cachedString = null;
            this.absoluteForm = false;
            this.url = null;
            this.method = method;
            this.url = encodedPath;
            String path = UrlUtils.encodeIfNeeded(encodedPath);
            if (path.startsWith("/")) {
                this.absoluteForm = false;
            } else {
                path = UrlUtils.pathOf(path);
                this.absoluteForm = true;
            }
            this.path = path;
            this.version = version;
        }

        public static String pathOf(RequestLine requestLine) {
            return requestLine.path;
        }

        public String getMethod() {
            return this.method;
        }

        public String getPath() {
            return this.path;
        }

        public String getUrl() {
            return this.url;
        }

        public String getVersion() {
            return this.version;
        }

        public boolean isAbsoluteForm() {
            return this.absoluteForm;
        }

        public synchronized String formatLine(boolean withAbsoluteForm) {
            try {
                URL urlO = new URL(this.url);
                if (urlO.getFile().isEmpty() && !withAbsoluteForm) {
                    this.cachedString = this.method + " / " + this.version + "\r\n";
                } else {
                    StringBuilder append = new StringBuilder().append(this.method).append(" ");
                    String str = withAbsoluteForm ? this.url : urlO.getFile();
                    this.cachedString = append.append(str).append(" ").append(this.version).append("\r\n").toString();
                }
            } catch (MalformedURLException e) {
                this.cachedString = this.method + " " + this.url + " " + this.version + "\r\n";
            }
            return this.cachedString;
        }

        @Override
        public synchronized String toString() {
            return formatLine(false);
        }

        /**
         * The ParseException offset reports which regex group (1 to 3) was being handled when the
         * failure happened.
         */
        public RequestLine(String totalLine) throws ParseException {
            this.cachedString = null;
            this.absoluteForm = false;
            this.url = null;
            Matcher m = REQUEST_LINE_PATTERN.matcher(totalLine);
            if (!m.matches()) {
                throw new ParseException("Unable to parse request line: " + totalLine, 0);
            }
            int pos = 1;
            try {
                this.method = m.group(1);
                pos = 2;
                this.url = m.group(2);
                String path = UrlUtils.encodeIfNeeded(this.url);
                if (path.startsWith("/")) {
                    this.absoluteForm = false;
                } else {
                    path = UrlUtils.pathOf(path);
                    this.absoluteForm = true;
                }
                this.path = path;
                pos = 3;
                this.version = m.group(3);
            } catch (Exception e) {
                throw new ParseException("Unable to parse request line: " + totalLine, pos);
            }
            if (this.method == null || this.path == null || this.version == null) {
                throw new ParseException("Unable to parse request line: " + totalLine, 0);
            }
        }
    }

    /**
     * Shallow, like the parent: the copy shares requestLine and connection.
     */
    @Override
    public HttpRequest2 clone() {
        return (HttpRequest2) super.clone();
    }

    public String getHeaderString() {
        return buildHeaderString(false);
    }

    /**
     * The request line, then the header block, then the blank line that ends the headers.
     */
    public String buildHeaderString(boolean useAbsoluteForm) {
        return this.requestLine.formatLine(useAbsoluteForm) + getHeaders().toString() + "\r\n";
    }

    public String toRequestString() {
        RequestLine line = getRequestLine();
        if (line.isAbsoluteForm()) {
            return buildHeaderString(true);
        }
        StringBuilder out = new StringBuilder();
        Headers headers = getHeaders();
        String uri = line.getPath();
        out.append(line.getMethod() + " ");
        if (uri.startsWith("/")) {
            out.append("http://" + headers.getFirst(Headers.Name2.HOST));
        }
        return out.append(uri + " " + line.getVersion() + "\r\n").append(headers.toString() + "\r\n").toString();
    }

    public RequestLine getRequestLine() {
        return this.requestLine;
    }

    /**
     * Available only when an HttpClient connection is attached; otherwise it throws
     * NotFoundException.
     */
    public HttpResponse getHttp2Request() throws NotFoundException {
        if (this.connection == null) {
            throw new NotFoundException("Not using HTTP2");
        }
        return new HttpResponse(this.connection);
    }

    public void setConnection(HttpClient connection) {
        this.connection = connection;
    }

    public void setRequestLine(RequestLine requestLine2) {
        this.requestLine = requestLine2;
    }

    public void parseRequestLine(String requestLineString) throws ParseException {
        this.requestLine = new RequestLine(requestLineString);
    }

    /**
     * Always uses version HTTP/1.1.
     */
    public void setMethodAndUrl(String method, String url) {
        this.requestLine = new RequestLine(method, url, "HTTP/1.1");
    }

    /**
     * Appends to the given list, or to a new one when null. With a connection, it adds the single
     * array returned by fetch. Otherwise it adds the header text and the body, with
     * toRequestString supplying absolute-form header text.
     */
    public List<byte[]> buildChunks(boolean forceAbsolute, List<byte[]> chunks) throws IOException {
        if (chunks == null) {
            chunks = new ArrayList<>();
        }
        if (this.connection != null) {
            chunks.add(this.connection.fetch("https", this));
        } else {
            chunks.addAll(toByteChunks(forceAbsolute ? toRequestString() : getHeaderString()));
        }
        return chunks;
    }

    @Override
    public boolean isHeadersComplete() {
        return this.headersComplete2;
    }

    @Override
    public String toString() {
        return this.requestLine + super.toString();
    }

    public HttpRequest2() {
    }

    public HttpRequest2(String method, String url) {
        setMethodAndUrl(method, url);
    }

    public HttpRequest2(String method, String url, String headerString, byte[] body) throws ParseException {
        super(headerString, body);
        setMethodAndUrl(method, url);
    }

    /**
     * Blocking: it reads a complete request, and readBody applies the body-length rules.
     */
    public HttpRequest2(InputStream in) throws IOException, ParseException {
        parseRequestLine(new String(HttpResponseUtils.readLine(in), headerCharset));
        readHeaders(in);
        readBody(in);
    }

    /**
     * buf is split at its first CRLF into the request line and the header text. It must contain at
     * least one CRLF, or parts[1] is missing and an ArrayIndexOutOfBoundsException is thrown.
     * Proxy mode first unfolds the text with HeaderFolder.
     */
    public HttpRequest2(String buf, boolean proxyMode) throws ParseException {
        String str;
        if (proxyMode) {
            str = HeaderFolder.unfold(buf);
        } else {
            str = buf;
        }
        String[] parts = str.split("\r\n", 2);
        parseRequestLine(parts[0]);
        parseHeadersWith(parts[1], headerCharset);
    }

    public HttpRequest2(String buf) throws ParseException {
        this(buf, false);
    }
}
