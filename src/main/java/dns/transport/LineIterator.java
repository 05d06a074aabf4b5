package dns.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.util.NoSuchElementException;

/**
 * Iterates over the lines of a stream (line ends stripped), reading one line ahead. The stream is
 * left positioned after the last line handed out, so a caller that stops at the blank line after
 * the headers finds the body next.
 */
public class LineIterator {

    private final InputStream in;
    private final Charset charset;
    private String next;
    private boolean fetched;

    public LineIterator(InputStream in, Charset charset) {
        this.in = in;
        this.charset = charset;
    }

    public boolean hasNext() {
        if (!fetched) {
            try {
                byte[] line = HttpResponseUtils.readLine(in);
                next = line == null ? null : strip(new String(line, charset));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            fetched = true;
        }
        return next != null;
    }

    public String nextLine() {
        if (!hasNext())
            throw new NoSuchElementException();
        fetched = false;
        return next;
    }

    /** The first line of the stream (the start line of a message), or null on an empty stream. */
    public String getFirstLine() {
        return hasNext() ? nextLine() : null;
    }

    private static String strip(String line) {
        int end = line.length();
        while (end > 0 && (line.charAt(end - 1) == '\n' || line.charAt(end - 1) == '\r'))
            end--;
        return line.substring(0, end);
    }
}
