package dns.transport;

import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Stream helpers of the HTTP message library.
 */
public final class StreamUtils {

    private StreamUtils() {}

    public static LineIterator readLines(InputStream in, Charset charset) {
        return new LineIterator(in, charset);
    }
}
