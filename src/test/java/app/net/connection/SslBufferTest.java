package app.net.connection;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The plain data range of the internal buffer.
 */
public class SslBufferTest {

    private static String readable(SslBuffer buffer) {
        ByteBuffer read = buffer.toReadBuffer();
        byte[] bytes = new byte[read.remaining()];
        read.get(bytes);
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    @Test
    public void growingKeepsTheUnconsumedDataAndAppendsAfterIt() {
        SslBuffer buffer = new SslBuffer(1, 8);
        buffer.writeBytes("abcdefgh".getBytes(StandardCharsets.US_ASCII));
        buffer.consume(3, false, false);

        buffer.ensureCapacity(16);
        buffer.writeBytes("ij".getBytes(StandardCharsets.US_ASCII));

        assertEquals("defghij", readable(buffer));
    }
}
