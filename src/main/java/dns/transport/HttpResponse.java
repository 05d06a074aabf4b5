/*
 * Models an HTTP response that is either filled in step by step from a stream or built at once
 * from a status code, a raw string or a file. Incremental parsing goes through parseIncremental or
 * addIncrementalData, then parseHeadersAndBody, then the handler's body reader. Progress is kept
 * in the message's start-line and header flags plus a ParseState, so a call that runs out of data
 * can be resumed by the next. A ResponseCallback hears when the headers finish and when the body
 * completes. When a decoder is present, the whole stream is read and split into bodyChunks
 * instead.
 */
package dns.transport;

import com.velledex.utilities.exceptions.NotFoundException;

import app.net.tls.HttpHelper;
import app.settings.Asserts;
import app.settings.StringUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.BufferUnderflowException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;

/**
 * A Http Response.
 */
public class HttpResponse extends HttpMessage {

    /**
     * Set by setStatusLine or setStatusLineFromCode and null until then; while it is null,
     * toRawHeaders returns an empty string.
     */
    public StatusLine statusLine;

    /**
     * Created lazily by parseIncremental; isComplete reads this field and throws NotFoundException
     * while it is null.
     */
    public ParseState parseState;
    /**
     * False when isBodyAllowed rejects the request, as for HEAD; readBody then skips the body
     * entirely.
     */
    public boolean parseEnabled = true;
    /**
     * Non-null only through the HttpClient constructor, and then addIncrementalData reads the
     * whole stream with readAllChunks instead of parsing step by step; being final, every
     * constructor must assign it.
     */
    public final HttpClient decoder;
    /**
     * Used by isComplete to treat a 2xx answer to CONNECT as finished once its headers are in.
     */
    public HttpRequest2 request;

    public HttpResponse() {
        decoder = null;
    }
    /**
     * Filled only by readAllChunks, alternating raw header bytes and body bytes for each parsed
     * response; getBodyChunks returns it in preference to the header fallback.
     */
    public List<byte[]> bodyChunks;

    /**
     * A response to a HEAD request carries no body.
     */
    public static boolean isBodyAllowed(HttpRequest2 request) {
        return !HttpHelper.isHeadRequest(request);
    }

    @Override
    public void readBody(InputStream instream) throws IOException {
        if (parseEnabled) {
            super.readBody(instream);
        }
    }

    @Deprecated
    public boolean parseIncrementalLegacy(
            InputStream instream,
            ParseState parseState,
            Logger logger,
            ResponseHandler requestHandler,
            ResponseCallback callback) throws ParseException, IOException {
        return addIncrementalData(instream, parseState, logger, requestHandler, callback);
    }

    /**
     * @returns true if parsing of this response is complete
     */
    public synchronized boolean parseIncremental(
            InputStream instream,
            Logger logger,
            ResponseHandler requestHandler,
            ResponseCallback callback) throws ParseException, IOException {
        // Creating the state once and storing it lets repeated calls over successive stream
        // fragments share progress; the method is synchronized so two callers cannot advance the
        // same state at once.
        if (parseState == null) {
            parseState = new ParseState();
        }
        return addIncrementalData(instream, parseState, logger, requestHandler, callback);
    }


    public final void parseHeadersAndBody(
            InputStream instream,
            ParseState parseState,
            ResponseCallback callback,
            Logger logger,
            ResponseHandler requestHandler) throws ParseException, IOException {
        // Each section is guarded by a flag kept on the message, so when data runs out the method
        // returns early and the next call resumes at the same section.
        if (!startLineComplete) {
            startLineComplete = readStartLine(instream, headerCharset);
            if (!startLineComplete) {
                // An unfinished status line means nothing after it can have been parsed, so the
                // state must not already report completion.
                Asserts.assertCondition(!parseState.isComplete());
                return;
            }
            setStatusLine(startLine);
            // The buffered start line is cleared once it has been turned into statusLine.
            startLine = "";
            if (logger.isDebugEnabled()) {
                logger.debug("HttpResponse.addIncrementalData: Request Line: " + getStatusLine());
            }
        }
        boolean headersWereComplete = headersComplete;
        if (!headersComplete) {
            headersComplete = addHeaderData(instream);
            if (!headersComplete) {
                Asserts.assertCondition(!parseState.isComplete());
                return;
            }
            if (logger.isDebugEnabled()) {
                logger.debug("HttpResponse.addIncrementalData: 'Headers Complete' \n"
                        + " ********* Begin Headers *********\n"
                        + toRawHeaders()
                        + "\n ********* End Headers *********\n");
            }
        }

        // Runs on every call after the headers are done; onHeadersParsed fires only on the call
        // that completes them, so once per response.
        if (headersComplete) {
            if (callback != null && !headersWereComplete) {
                callback.onHeadersParsed(this);
            }
            // Re-read on every call once the headers are done; a non-numeric value is ignored and
            // the earlier length stays, which starts as -1 in ParseState. For example,
            // "Content-Length: 512" sets 512.
            String contentLength = getHeaders().getFirst(Headers.Name2.CONTENT_LENGTH);
            if (contentLength != null) {
                try {
                    parseState.setContentLength(Integer.parseInt(contentLength));
                } catch (NumberFormatException e) {
                }
            }
        }
        // Body bytes are read here only when a handler is supplied.
        if (requestHandler != null) {
            readBodyIncremental(instream, parseState, logger, requestHandler);
        }
        if (parseState.isComplete() && logger.isDebugEnabled()) {
            logger.debug("HttpResponse.addIncrementalData: 'Body Complete' ");
        }
        // The callback receives the total bytes consumed, and only on a call where the state
        // reports completion.
        if (parseState.isComplete() && callback != null) {
            callback.onBodyProgress(this, parseState.getBytesConsumed());
        }
    }


    /**
     * Loads the entire stream into memory, one byte at a time until end of stream, before any
     * parsing, so it blocks until the peer closes the stream.
     */
    public final void readAllChunks(InputStream inputStream) throws IOException {
        // read all available stream data

        ByteArrayOutputStream decodedData = new ByteArrayOutputStream();
        int b;
        while ((b = inputStream.read()) != -1) {
            decodedData.write(b);
        }

        try {
            // Parse the chunks
            bodyChunks = new LinkedList<>();
            // Each pass asks the decoder to parse the buffered bytes and appends that response's
            // raw headers (as UTF-8) and then its body, so the list alternates header and body
            // entries; at most 100 pairs are added, fewer when a BufferUnderflowException ends the
            // loop.
            for (int i = 0; i < 100; i++) {
                HttpResponse parser = decoder.parse(decodedData.toByteArray(), decodedData.size());
                decodedData.reset();

                final String rawHeaders = parser.toRawHeaders();

                bodyChunks.add(rawHeaders.getBytes(StringUtils.UTF8));
                final byte[] decodedBody = parser.getBody();

                bodyChunks.add(decodedBody);
            }

        } catch (BufferUnderflowException e) {
            // parsing stops once there is no more data to read
        }
    }


    /**
     * @returns true if the parse state indicates that parsing is complete
     */
    public final boolean addIncrementalData(
            InputStream instream,
            ParseState parseState,
            Logger logger,
            ResponseHandler requestHandler,
            ResponseCallback callback) throws ParseException, IOException {

        // In decoder mode one call consumes the whole stream, so it always reports true; otherwise
        // only one incremental step runs and completion comes from parseState.
        if (decoder != null) {

            readAllChunks(instream);
            return true;

        } else {

            parseHeadersAndBody(instream, parseState, callback, logger, requestHandler);
            return parseState.isComplete();
        }
    }

    /**
     * The status line already ends in CRLF, and the extra CRLF closes the header block; a null
     * status line or null headers raise a NullPointerException, which yields an empty string.
     */
    public String toRawHeaders() {
        String result;
        try {
            result = statusLine.toString() + getHeaders().toString() + "\r\n";
        } catch (NullPointerException e) {
            result = "";
        }
        return result;
    }

    public StatusLine getStatusLine() {
        return statusLine;
    }

    /**
     * Requires the parseState field, which parseIncremental creates; addIncrementalData alone does
     * not set it.
     */
    public synchronized boolean isComplete() throws NotFoundException {
        if (parseState == null) {
            throw new NotFoundException("No response parsing state (use new addIncrementalData method)");
        }

        // If this HTTP response is the result of an HTTP CONNECT, we can consider this message
        // complete when the HTTP CONNECT headers have been received.
        if (request != null && request.getRequestLine() != null
                && "CONNECT".equals(request.getRequestLine().getMethod())) {
            // For example, "HTTP/1.1 200 Connection established" counts as complete as soon as its
            // headers are parsed, with no body awaited; any non-2xx status falls through to the
            // normal check.
            if (isHeadersComplete() && getStatusLine().getStatusCode() >= 200
                    && getStatusLine().getStatusCode() < 300) {
                return true;
            }
        }

        // Normal case.
        return parseState.isComplete();
    }

    public void parseRawResponse(String rawResponse) throws ParseException {
        parseRawResponseWithCharset(rawResponse, headerCharset);
    }

    public void parseRawResponseWithCharset(String rawResponse, Charset charset) throws ParseException {
        // The limit of 2 splits only at the first CRLF, so parts[1] holds every header line; the
        // input must contain at least one CRLF or parts[1] throws ArrayIndexOutOfBoundsException.
        String[] parts = rawResponse.split("\r\n", 2);
        // First line: statusLine
        setStatusLine(parts[0]);
        parseHeadersWith(parts[1], charset);
    }

    // Parses a full or short status line
    public void setStatusLine(String fullStatusLine) throws ParseException {
        // Setting startLineComplete stops parseHeadersAndBody from reading another status line for
        // this message.
        statusLine = new StatusLine(fullStatusLine);
        startLineComplete = true;
    }

    public void setStatusLineFromCode(String version, int statusCode, String message) throws ParseException {
        // A null message is replaced by the US-English reason phrase for the code; when none is
        // found, a ParseException is thrown with the status code as its error offset. Unlike
        // setStatusLine, this does not set startLineComplete.
        if (message == null) {
            message = HttpResponseUtils.getReasonPhrase(statusCode, Locale.US);
            if (message == null) {
                throw new ParseException("No reason specified and unable to determine from status code: " + statusCode, statusCode);
            }
        }
        statusLine = new StatusLine(version, statusCode, message);
    }

    // Split this data into its discrete 0...n byte[] chunks
    public List<byte[]> getBodyChunks() {

        if (bodyChunks != null) {
            return bodyChunks;
        }

        // Without readAllChunks having run, the chunks come from the raw status line and header
        // text only.
        return toByteChunks(toRawHeaders());
    }

    @Override
    public String toString() {
        return statusLine + super.toString();
    }

    /**
     * A HTTP Response status line
     */
    public static class StatusLine implements Serializable {
        /**
         * Parsed from text or built from its parts; the parsing constructor rejects a zero status
         * code, a null version and a null reason.
         */
        public final String version;
        public final int statusCode;
        public final String reason;
        /**
         * Built on the first toString call and reused afterwards, so it reflects the fields at
         * that moment.
         */
        public String cachedString = null;
        /**
         * For example, "HTTP/1.1 404 Not Found" gives version "HTTP/1.1", code "404" and reason
         * "Not Found"; trailing CR and LF characters are allowed.
         */
        public final static Pattern fullStatusPattern = Pattern.compile("([^\\s]+) ([^\\s]+) (.*)[\\r\\n]*");
        /**
         * Tried only when the full form fails, e.g. "HTTP/1.1 200" with no reason.
         */
        public static final Pattern shortStatusPattern = Pattern.compile("([^\\s]+) ([^\\s]+)[\\r\\n]*");

        public StatusLine(String statusLine) throws ParseException {
            Matcher matcher = fullStatusPattern.matcher(statusLine);
            if (!matcher.matches()) {
                matcher = shortStatusPattern.matcher(statusLine);
                if (!matcher.matches()) {
                    throw new ParseException("Unable to parse status line: " + statusLine, 0);
                }
            }
            String reason = "";
            // Tracks which group was being read, so a failure reports offset 1 for the version and
            // 2 for the code, e.g. 2 for "HTTP/1.1 abc OK".
            int errorOffset = 1;

            try {
                version = matcher.group(1);
                errorOffset = 2;
                statusCode = Integer.parseInt(matcher.group(2));
                try {
                    // A short-pattern match has no group 3, so the IndexOutOfBoundsException is
                    // swallowed and the reason stays "".
                    reason = matcher.group(3);
                } catch (IndexOutOfBoundsException ex) {
                }
                this.reason = reason;
            } catch (Exception e) {
                throw new ParseException("Unable to parse status line: " + statusLine, errorOffset);
            }

            // Rejects a status line such as "HTTP/1.1 0 OK" that matches the pattern but carries
            // code zero.
            if (statusCode == 0 || version == null || reason == null) {
                throw new ParseException("Unable to parse status line: " + statusLine, 0);
            }
        }

        public StatusLine(String version, int statusCode, String reason) {
            this.version = version;
            this.statusCode = statusCode;
            this.reason = reason;
        }

        public String getReason() {
            return reason;
        }

        public int getStatusCode() {
            return statusCode;
        }

        @Override
        public synchronized String toString() {
            if (cachedString == null) {
                // For example, "HTTP/1.1 404 Not Found\r\n", with the CRLF that toRawHeaders
                // relies on.
                cachedString = version + ' ' + statusCode + ' ' + reason + "\r\n";
            }
            return cachedString;
        }
    }

    /**
     * The version is fixed at HTTP/1.1, and a null message is looked up from the code.
     */
    public HttpResponse(int code, String message, String headers, byte[] body) throws ParseException {
        super(headers, body);
        setStatusLineFromCode("HTTP/1.1", code, message);
        decoder = null;
    }

    public HttpResponse(HttpRequest2 request, int code, String message,
                        String headers, byte[] body) throws ParseException {
        super(headers, body);
        // Decided from the request before the status line is set, so a response to HEAD never
        // reads a body.
        parseEnabled = isBodyAllowed(request);
        this.request = request;
        setStatusLineFromCode("HTTP/1.1", code, message);
        decoder = null;
    }

    public HttpResponse(HttpRequest2 request) {
        parseEnabled = isBodyAllowed(request);
        this.request = request;
        decoder = null;
    }

    public HttpResponse(String rawResponse) throws ParseException {
        parseRawResponse(rawResponse);
        decoder = null;
    }

    public HttpResponse(String rawResponse, Charset charset) throws ParseException {
        parseRawResponseWithCharset(rawResponse, charset);
        decoder = null;
    }

    public HttpResponse(File rawResponseFile) throws IOException, ParseException {
        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(rawResponseFile))) {
            // Only the first line, as the status line, and the header lines are read here; the
            // file stream is closed when the try block ends.
            LineIterator lines = StreamUtils.readLines(in, headerCharset);
            setStatusLine(lines.getFirstLine());
            attachHeaders(new Headers(lines));
        }
        decoder = null;
    }

    public HttpResponse(HttpClient decoder) {
        this.decoder = decoder;
    }
}
