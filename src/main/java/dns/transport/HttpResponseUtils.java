package dns.transport;

import app.settings.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * General utilities for interpreting HTTP responses.
 */
public final class HttpResponseUtils {
    static {
        // The charset is local to this block and is not used elsewhere.
        Charset charset = StandardCharsets.US_ASCII;
    }


    /**
     * Describes the length of a message body.  The body itself is not consumed or inspected.
     */
    public static String describeBodyLength(HttpResponse response) {
        final Headers headers = response.getHeaders();
        final String contentLength = headers.getFirst(Headers.Name2.CONTENT_LENGTH);

        // An explicit Content-Length wins over Transfer-Encoding.
        if (!StringUtils.isEmpty(contentLength)) {
            return contentLength;
        }

        final String transferEncoding = headers.getFirst(Headers.Name2.TRANSFER_ENCODING);

        if (!StringUtils.isEmpty(transferEncoding)) {
            return "<" + transferEncoding + ">";
        }

        final int httpStatus = response.getStatusLine().getStatusCode();

        // 1xx, 204 and 304 responses never carry a body, so their length is zero.
        if ((httpStatus >= 100 && httpStatus < 200) || httpStatus == 204 || httpStatus == 304) {
            return "<0>";
        }

        return "<unknown>";
    }


    /**
     * Gets the reason phrase for a given status code.
     *
     * @param statusCode        the HTTP response status code
     * @param locale            the locale for which the reason phrase is to be selected
     *
     * @return the reason phrase for the given status code, or {@code null}
     * if it cannot be determined
     */
    public static String getReasonPhrase(final int statusCode, Locale locale) {
        // Negative codes are a caller error; unknown codes give null rather than an exception.
        if (statusCode < 0) {
            throw new IllegalArgumentException("Status code may not be negative. sc=" + statusCode);
        }

        try {
            return ReasonPhrases.getReasonPhrase(statusCode, locale);
        } catch (IllegalArgumentException e) {
            return null;
        }


    }

    public static boolean isPostRequest(HttpRequest2 request) {
        return request != null
                && request.getRequestLine() != null
                && "POST".equalsIgnoreCase(request.getRequestLine().getMethod());
    }

    /**
     * Reads a line up to the newline out of an input stream
     */
    public static byte[] readLine(InputStream inputStream) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int read = -1;
        do {
            read = inputStream.read();
            if (read < 0) {
                break;
            }
            line.write(read);
        } while (read != '\n');

        //return null if nothing could be read
        return line.size() == 0 ? null : line.toByteArray();
    }
}
