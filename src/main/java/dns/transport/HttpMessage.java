/*
 * Holds one HTTP message (start line, headers, body) and fills it from a byte stream, either in
 * one blocking pass (readHeaders then readBody) or in pieces as data arrives (readStartLine,
 * addHeaderData, then repeated readBodyIncremental calls sharing one ParseState). The body lives
 * in one of three places: the finished array body, the growing bodyBuffer used while incremental
 * reads are in progress, or a MultipartBody writer for streamed output. The asserts keep the
 * writer and the byte array from being used together. getBody folds bodyBuffer into body on first
 * use. Subclass checks on HttpResponse and HttpRequest2 decide when no body is expected.
 */
package dns.transport;

import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.net.tls.HttpHelper;
import app.settings.Asserts;
import app.settings.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

public abstract class HttpMessage implements Cloneable, Serializable {
    public static final Charset headerCharset = Headers.US_ASCII;
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(HttpMessage.class.getName());
    public static final Charset utf8Charset = Charset.forName("UTF-8");
    /**
     * decodeBytes and decodeBytesWith decode at most this many bytes; anything past it in a longer
     * array is dropped without error.
     */
    private static final int MAX_STRING_LEN = 5242880;
    public static Charset fallbackCharset;
    public byte[] body;
    public ByteArrayOutputStream bodyBuffer;
    public Headers headers;
    public int headerLength;
    public boolean headersComplete = false;
    public boolean bodyComplete = false;
    public MultipartBody bodyWriter = null;

    static {
        // Chosen once at class load: ISO-8859-1 first, then the header charset, then the platform
        // default, so getCharset always has a charset to return.
        try {
            fallbackCharset = Charset.forName("ISO-8859-1");
        } catch (Exception e) {
            try {
                fallbackCharset = headerCharset;
            } catch (Exception e2) {
                fallbackCharset = Charset.defaultCharset();
            }
        }
    }

    /**
     * 1xx, 204 and 304 responses never carry a body, so both body readers force the length to 0
     * for them whatever the headers say; for example 101 and 304 give true, 200 gives false.
     */
    public static boolean isBodilessStatus(int code) {
        return (code >= 100 && code < 200) || code == 204 || code == 304;
    }

    public static String decodeBytes(byte[] buf) {
        return new String(buf, 0, Math.min(buf.length, MAX_STRING_LEN), headerCharset);
    }

    public static String decodeBytesWith(byte[] buf, Charset encoding) {
        return new String(buf, 0, Math.min(buf.length, MAX_STRING_LEN), encoding);
    }

    /**
     * Uses the Content-Type charset parameter only when exactly one is present. Zero or several
     * parameters, or a name Charset.forName rejects (its unknown and illegal name exceptions are
     * RuntimeExceptions), all fall back to fallbackCharset.
     */
    public static Charset getCharset(Headers headers) {
        List<String> charsets = headers.extractParams(Headers.Name2.CONTENT_TYPE, "charset");
        if (charsets.size() == 1) {
            try {
                return Charset.forName(charsets.get(0));
            } catch (RuntimeException e) {
            }
        }
        return fallbackCharset;
    }

    /**
     * Start-line parsing state: readStartLine gathers bytes in startLineBuffer across calls until
     * a line feed arrives, and addHeaderData later hands the same buffer to Headers.readHeaders.
     */
    public boolean startLineComplete = false;
    public String startLine = "";
    public ByteArrayOutputStream startLineBuffer = new ByteArrayOutputStream();

    /**
     * A substring test, so a value such as "gzip, chunked" counts as chunked; the match is
     * case-sensitive.
     */
    public static boolean isChunked(Headers headers) {
        String encoding = headers.getFirst(Headers.Name2.TRANSFER_ENCODING);
        return encoding != null && encoding.contains("chunked");
    }

    /**
     * Used only by readBody; readBodyIncremental keeps its own list of methods, which covers only
     * GET and HEAD.
     */
    public static boolean hasNoBody(String method) {
        return method.equals("GET") || method.equals("HEAD") || method.equals("DELETE");
    }

    public void readHeaders(InputStream conn) throws IOException, ParseException {
        this.headers = new Headers(conn, headerCharset);
    }

    public void parseHeaders(String str) throws ParseException {
        parseHeadersWith(str, headerCharset);
    }

    public void parseHeadersWith(String str, Charset enc) throws ParseException {
        if (str == null) {
            this.headers = new Headers();
        } else {
            this.headers = new Headers(str, enc);
        }
    }

    public void setHeaders(String[] headers) throws ParseException {
        if (headers == null) {
            this.headers = new Headers();
        } else {
            this.headers = new Headers(headers);
        }
    }

    /**
     * Creates the Headers lazily so repeated calls keep adding to the same object; the return
     * value from Headers.readHeaders is what callers treat as "header block finished".
     */
    public boolean addHeaderData(InputStream in) throws IOException, ParseException {
        if (this.headers == null) {
            this.headers = new Headers();
        }
        return this.headers.readHeaders(in, headerCharset, this.startLineBuffer);
    }

    /**
     * Must come before any byte body exists; once a writer is set, getBody, setBody, setBodyBytes
     * and readBody all refuse through their asserts.
     */
    public void setBodyWriter(MultipartBody writer) {
        Asserts.assertCondition(this.body == null);
        this.bodyWriter = writer;
    }

    /**
     * Reads one byte at a time until a line feed (10) or end of stream, keeping every byte, CR and
     * LF included, in startLineBuffer so a partial line survives to the next call. It returns
     * false when the stream ends first. For "GET / HTTP/1.1\r\n" it stores all 16 bytes as
     * startLine, CRLF included, and sets headerLength to 16.
     */
    public boolean readStartLine(InputStream in, Charset encoding) throws ParseException, IOException {
        int c = 0;
        Boolean valueOf = null;
        while (true) {
            if (c >= 0) {
                c = in.read();
                if (c < 0) {
                    valueOf = false;
                    break;
                }
                this.startLineBuffer.write(c);
                if (c == 10) {
                    break;
                }
            } else {
                break;
            }
        }
        if (valueOf == null) {
            if (c != 10) {
                valueOf = false;
            } else {
                this.startLine = new String(this.startLineBuffer.toByteArray(), encoding);
                // getTotalSize later adds this start-line byte count to the header byte count.
                this.headerLength = this.startLineBuffer.size();
                valueOf = true;
                // The reset is required because addHeaderData passes this same buffer to
                // Headers.readHeaders; leftover start-line bytes would otherwise be read as header
                // data.
                this.startLineBuffer.reset();
            }
        }
        return valueOf;
    }

    /**
     * Returns two arrays: the given text encoded as UTF-8, which buildChunks supplies as the full
     * header block, then getBody(), which is an empty array when there is no body.
     */
    public List<byte[]> toByteChunks(String startLine) {
        return new ArrayList<byte[]>() {
            {
                add(startLine.getBytes(StringUtils.UTF8));
                add(HttpMessage.this.getBody());
            }
        };
    }

    /**
     * Only for streaming messages: setBodyWriter must have been called first, because the writer
     * is used without a null check.
     */
    public void writeBody(OutputStream outputStream) throws IOException {
        Asserts.assertCondition(this.body == null);
        this.bodyWriter.writeTo(outputStream);
    }

    /**
     * Object.clone is shallow, so the copy shares headers, body, bodyBuffer and bodyWriter with
     * the original. The AssertionError cannot occur because the class implements Cloneable.
     */
    @Override
    public HttpMessage clone() {
        try {
            return (HttpMessage) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }

    /**
     * On first call after an incremental read, it moves the bytes out of bodyBuffer into body and
     * drops the buffer; later calls return the same array. With neither field set, it caches an
     * empty array, so getBodyString then returns "" instead of null.
     */
    public byte[] getBody() {
        Asserts.assertCondition(this.bodyWriter == null);
        if (this.body == null) {
            if (this.bodyBuffer == null) {
                this.body = new byte[0];
            } else {
                this.body = this.bodyBuffer.toByteArray();
                this.bodyBuffer = null;
            }
        }
        return this.body;
    }

    /**
     * Returns null while body is unset even if bodyBuffer already holds data, because it does not
     * call getBody.
     */
    public String getBodyString() {
        Asserts.assertCondition(this.bodyWriter == null);
        if (this.body == null) {
            return null;
        }
        return decodeBytesWith(this.body, getCharset(this.headers));
    }

    public Headers getHeaders() {
        return this.headers;
    }

    public MultipartBody getBodyWriter() {
        return this.bodyWriter;
    }

    /**
     * Counts start-line bytes plus header bytes only; body bytes are never included.
     */
    public int getTotalSize() {
        int headerSize = this.headerLength;
        if (this.headers != null) {
            headerSize += this.headers.getByteCount();
        }
        return headerSize;
    }

    public boolean isStreaming() {
        return this.bodyWriter != null;
    }

    public boolean hasChunkedEncoding() {
        Headers headers = getHeaders();
        return isChunked(headers);
    }

    public boolean isBodyComplete() {
        return this.bodyComplete;
    }

    public boolean isHeadersComplete() {
        return this.headersComplete;
    }

    /**
     * Headers, a blank line, then the body decoded with the message charset; it needs headers to
     * be non-null.
     */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        out.append(this.headers.toString());
        out.append("\r\n");
        if (this.body != null) {
            out.append(getBodyString());
        }
        return out.toString();
    }

    public void attachHeaders(Headers headers) {
        this.headers = headers;
    }

    /**
     * Starts with empty headers so getHeaders and the charset lookups never see null on a
     * default-built message.
     */
    public HttpMessage() {
        attachHeaders(new Headers());
    }

    /**
     * Headers must be parsed before the body is stored; the array is kept by reference.
     */
    public HttpMessage(String headerData, byte[] bodyData) throws ParseException {
        parseHeaders(headerData);
        setBodyBytes(bodyData);
    }

    /**
     * Takes the length from Content-Length, or -1 when it is absent, then forces 0 for bodiless
     * response codes and for GET, HEAD and DELETE requests. Length 0 returns at once and leaves
     * body unchanged. A positive length reads up to that many bytes. -1 reads until the stream
     * ends.
     */
    public void readBody(InputStream in) throws IOException {
        Asserts.assertCondition(this.bodyWriter == null);
        int cl = -1;
        try {
            cl = HttpHelper.getContentLength(getHeaders());
        } catch (NotFoundException e) {
        }
        if ((this instanceof HttpResponse) && isBodilessStatus(((HttpResponse) this).getStatusLine().getStatusCode())) {
            cl = 0;
        }
        if ((this instanceof HttpRequest2) && hasNoBody(((HttpRequest2) this).getRequestLine().getMethod())) {
            cl = 0;
        }
        if (cl == 0) {
            return;
        }
        if (cl > 0) {
            // Grow the body as data arrives instead of sizing it from the declared length up front
            byte[] chunk = new byte[Math.min(cl, 8192)];
            ByteArrayOutputStream buf = new ByteArrayOutputStream(chunk.length);
            int total = 0;
            while (total < cl) {
                // Never asks for more than the bytes still owed, so data after the body stays in
                // the stream.
                int s = in.read(chunk, 0, Math.min(chunk.length, cl - total));
                if (s == -1) {
                    break;
                }
                buf.write(chunk, 0, s);
                total += s;
            }
            // Only a completely empty read is an error; a short body, such as 100 of 500 bytes
            // before end of stream, is kept as is without complaint.
            if (total == 0) {
                logger.warn("setBody - reading InputStream - expected={}, read={}", Integer.valueOf(cl),
                        Integer.valueOf(total));
                throw new IOException("No data received but contentLength=" + cl);
            }
            this.body = buf.toByteArray();
            return;
        }
        // No length known: read until the stream ends
        ByteArrayOutputStream buf2 = new ByteArrayOutputStream();
        // Blocks until the peer closes the stream, since end of stream is the only way this loop
        // stops.
        while (true) {
            int b = in.read();
            if (b != -1) {
                buf2.write(b);
            } else {
                this.body = buf2.toByteArray();
                return;
            }
        }
    }

    /**
     * Encodes with the Content-Type charset, so headers must be set first; a later charset change
     * does not re-encode the stored bytes.
     */
    public void setBody(String body) {
        Asserts.assertCondition(this.bodyWriter == null);
        this.body = body.getBytes(getCharset(this.headers));
    }

    public void setBodyBytes(byte[] body) {
        Asserts.assertCondition(this.bodyWriter == null);
        this.body = body;
    }

    // Reads whatever body data is available now; the state keeps the progress between calls.
    public ParseState readBodyIncremental(InputStream conn, ParseState state, Logger parseLog, ResponseHandler handler) throws IOException {
        // Holds the number of body bytes already buffered, so a resumed non-chunked read asks only
        // for the rest.
        int len;
        Asserts.assertCondition(this.bodyWriter == null);
        state.setReadingAllowed(true);
        // A null expectContinue marks the first call for this message: the length and mode are
        // worked out once, and the flag then records whether the body is chunked.
        if (state.getExpectContinue() == null) {
            // -2 means "no Content-Length"; a bodiless response status turns it into 0 instead.
            state.setContentLength(-2);
            try {
                state.setContentLength(HttpHelper.getContentLength(getHeaders()));
            } catch (NotFoundException e) {
                if ((this instanceof HttpResponse) && isBodilessStatus(((HttpResponse) this).getStatusLine().getStatusCode())) {
                    state.setContentLength(0);
                }
            }
            // A reply to a HEAD request never has a body, whatever its headers claim.
            if (handler.getRequest() != null && handler.getRequest().getRequestLine().getMethod().equals("HEAD")) {
                state.setContentLength(0);
            }
            if (this instanceof HttpRequest2) {
                HttpRequest2 req = (HttpRequest2) this;
                if (req.getRequestLine() != null && req.getRequestLine().getMethod() != null) {
                    String method = req.getRequestLine().getMethod();
                    // GET and HEAD request bodies count as empty, but a chunked Transfer-Encoding
                    // still gets read because the early exit below also requires the body not to
                    // be chunked.
                    if (method.equals("GET") || method.equals("HEAD")) {
                        state.setContentLength(0);
                    }
                }
            }
            state.setExpectContinue(hasChunkedEncoding());
            if (parseLog.isDebugEnabled()) {
                parseLog.debug("setBodyIncremental - Content-Length: " + state.getContentLength() + " isChunked: " + state.getExpectContinue());
            }
            // Finishes at once only for a known zero length without chunking; -2 goes on to the
            // read-to-end path.
            if (state.getContentLength() == 0 && !state.getExpectContinue()) {
                if (parseLog.isDebugEnabled()) {
                    parseLog.debug("setBodyIncremental - No body expected ");
                }
                state.setComplete(true);
                return state;
            }
        }
        // bodyBuffer lives across calls and accumulates the body until the message is complete.
        ByteArrayOutputStream baos = this.bodyBuffer;
        if (baos == null) {
            len = 0;
            this.bodyBuffer = new ByteArrayOutputStream();
        } else {
            len = baos.size();
        }
        // Chunked mode alternates between reading a size line (remaining length -1) and copying
        // that many data bytes. Example "5\r\nhello\r\n0\r\n": size 5, then the LF is skipped as a
        // retry and hello is copied; CR and LF are skipped before "0", then the LF after it
        // completes the body with 5 bytes consumed.
        if (state.getExpectContinue()) {
            while (true) {
                if (state.getRemainingLength() == -1) {
                    parseLog.debug("Need chunk length");
                    // state.isChunked() is true right after a chunk's data, so leftover CR/LF
                    // bytes are skipped. Other bytes go into the state buffer until a CR ends the
                    // size line. The LF after that CR is left for the data loop.
                    while (true) {
                        int reply = conn.read();
                        if (reply != -1) {
                            if (!state.isChunked() || (reply != 10 && reply != 13)) {
                                state.setChunked(false);
                                if (reply != 13) {
                                    state.getBuffer().append((char) reply);
                                } else {
                                    state.setChunked(true);
                                    state.setRetries(0);
                                    // An empty size line is treated as the end of the body.
                                    if (state.getBuffer().length() == 0) {
                                        state.setComplete(true);
                                        if (parseLog.isDebugEnabled()) {
                                            parseLog.debug("setBodyIncremental - request complete: Chunked found closing chunk");
                                        }
                                    } else {
                                        // The size is hex text; one that does not parse is logged
                                        // and becomes 0, which ends the body at the next line
                                        // feed.
                                        String chunkLengthString = state.getBuffer().toString().toUpperCase().trim();
                                        state.getBuffer().setLength(0);
                                        int chunkLength = 0;
                                        try {
                                            chunkLength = Integer.parseInt(chunkLengthString, 16);
                                        } catch (NumberFormatException e2) {
                                            parseLog.error("Error parsing chunk header: " + chunkLengthString, e2);
                                        }
                                        if (parseLog.isDebugEnabled()) {
                                            parseLog.debug("Chunk length=" + chunkLength);
                                        }
                                        state.setRemainingLength(chunkLength);
                                        state.setChunkCount(0);
                                    }
                                    break;
                                }
                            }
                        } else {
                            // At end of stream mid size line, the partial text stays in the state
                            // buffer and the outer loop exits, so the next call resumes it.
                            state.setReadingAllowed(false);
                            break;
                        }
                    }
                }
                // Copies data only when a size is known and the body is not finished.
                if (!state.isComplete() && state.isReadingAllowed() && state.getRemainingLength() != -1) {
                    int pstart = 0;
                    while (true) {
                        int read = conn.read();
                        if (read == -1) {
                            if (parseLog.isDebugEnabled()) {
                                parseLog.debug("Read EOF: last={} consumed={}", Integer.valueOf(pstart), Integer.valueOf(read));
                            }
                            state.setReadingAllowed(false);
                            break;
                        } else {
                            // Right after a size line (chunked flag set, no retry yet), a CR or LF
                            // is a line ending, not data; every other byte is body data.
                            if (!state.isChunked() || state.getRetries() >= 1 || (read != 10 && read != 13)) {
                                state.setChunked(false);
                                this.bodyBuffer.write(read);
                                state.incrementChunkCount();
                                pstart++;
                                // When the chunk's byte count is reached, it adds the size to
                                // bytesConsumed and sets the remaining length to -1 so the next
                                // pass reads a size line.
                                if (state.getChunkCount() == state.getRemainingLength()) {
                                    if (parseLog.isDebugEnabled()) {
                                        parseLog.debug("Done reading chunk {}, chunkLength={}", Integer.valueOf(state.getLineCount()), Integer.valueOf(state.getRemainingLength()));
                                    }
                                    state.incrementLineCount();
                                    state.addBytesConsumed(state.getRemainingLength());
                                    state.setChunked(true);
                                    state.setRemainingLength(-1);
                                    break;
                                }
                            } else {
                                state.incrementRetries();
                                // A zero-size chunk followed by its line ending marks the body
                                // complete.
                                if (state.getRetries() >= 1 && state.getRemainingLength() == 0) {
                                    state.setComplete(true);
                                    parseLog.debug("setBodyIncremental - request complete: Chunked found chunk length = 0");
                                    break;
                                }
                            }
                        }
                    }
                    // At end of stream mid chunk, it returns unfinished; chunkCount and the
                    // buffered bytes carry the position into the next call.
                    if (!state.isReadingAllowed()) {
                        return state;
                    }
                } else {
                    // Leaves when the body is complete or the stream ran dry while reading a size
                    // line. Chunked bodies stay in bodyBuffer until getBody moves them.
                    break;
                }
            }
            parseLog.debug("Read body complete");
        } else {
            // Without a Content-Length, reading to end of stream is treated as a finished body.
            boolean readToEnd = false;
            // When handler.isParsingComplete is true, raw bytes go straight into bodyBuffer.
            // Otherwise handler.readAndParse consumes the stream, and its count becomes len
            // without anything being written to bodyBuffer.
            if (handler.isParsingComplete(state)) {
                readToEnd = state.getContentLength() == -2;
                // Since len starts at the buffered size, a Content-Length of 100 with 60 bytes
                // already held reads at most 40 more; -2 keeps reading until end of stream.
                for (; state.getContentLength() == -2 || len < state.getContentLength(); len++) {
                    int read2 = conn.read();
                    if (read2 == -1) {
                        break;
                    }
                    this.bodyBuffer.write(read2);
                }
            } else {
                state.addBytesConsumed(handler.readAndParse(conn, parseLog));
                len = state.getBytesConsumed();
            }
            state.setReadingAllowed(false);
            // No declared length and nothing read means no body: the state is complete, the buffer
            // is dropped and body is left as it was.
            if (state.getContentLength() <= 0 && len == 0) {
                state.setComplete(true);
                if (parseLog.isDebugEnabled()) {
                    parseLog.debug("setBodyIncremental - request complete: ContentLen() <= 0 &&  buf.size() == 0");
                }
                this.bodyBuffer = null;
            } else if (state.getContentLength() == len || readToEnd) {
                state.setComplete(true);
                if (parseLog.isDebugEnabled()) {
                    parseLog.debug("setBodyIncremental - request complete: getContentLen() == buf.size()");
                }
                this.body = this.bodyBuffer.toByteArray();
                this.bodyBuffer = null;
            } else if (parseLog.isDebugEnabled()) {
                parseLog.debug("setBodyIncremental - not-chunked waiting for more body...");
            }
        }
        return state;
    }
}
