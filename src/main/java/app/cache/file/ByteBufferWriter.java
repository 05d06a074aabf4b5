/*
 * Writes values as encoded bytes into a caller-supplied ByteBuffer and records the byte count of
 * the most recent value. putInt turns the int into its decimal text and hands it to putString with
 * US-ASCII; putString encodes, stores the count in length, and puts the bytes only when they fit
 * in the buffer's remaining space.
 */
package app.cache.file;

import com.velledex.utilities.logging.MoboLogger;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import org.slf4j.Logger;

public class ByteBufferWriter {
    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(ByteBufferWriter.class.getName());

    public final ByteBuffer buffer;
    /**
     * Byte count of the last string passed to putString, set even when the bytes did not fit and
     * were not written.
     */
    public int length = 0;

    public ByteBufferWriter(ByteBuffer buf) {
        buffer = buf;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public int getLength() {
        return length;
    }

    /**
     * Writes the decimal form of the value into the buffer as US-ASCII bytes.
     *
     * @param o the value to write
     * @throws java.io.UnsupportedEncodingException
     */
    public void putInt(int o) throws UnsupportedEncodingException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("putValue(value = " + o + ")");
        }

        // For example, -42 becomes "-42", which encodes to 3 bytes.
        final String ourString = String.valueOf(o);
        final String encoding = "US-ASCII";
        putString(ourString, encoding);
    }

    public void putString(String o, String encoding) throws UnsupportedEncodingException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("putValue(value = " + o + ", encoding = " + encoding + ")");
        }
        final byte[] bites = o.getBytes(encoding);
        // length is updated before the space check, so after a value that did not fit it still
        // reports that value's size although the buffer position is unchanged.
        length = bites.length;
        if (buffer.remaining() >= length) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("putting " + length + " bytes into _buffer");
            }
            buffer.put(bites);
        }
    }
}
