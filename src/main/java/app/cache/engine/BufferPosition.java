package app.cache.engine;

import java.nio.ByteBuffer;

/**
 * Holds a position value; the buffer itself is not kept.
 */
public class BufferPosition {

    public final long position;

    public BufferPosition(ByteBuffer out, int length) {
        // position takes the length argument; the buffer is ignored.
        position = length;
    }

    public long getPosition() {
        return position;
    }
}
