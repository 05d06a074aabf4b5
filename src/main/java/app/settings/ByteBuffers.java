package app.settings;

import com.velledex.utilities.ByteBufferHelper;

import java.nio.ByteBuffer;

public class ByteBuffers {

    public static ByteBuffer copyBuffer(ByteBuffer buffer) {
        // The copy has the same capacity; position and limit come from the flip below.
        ByteBuffer newBuffer = ByteBuffer.allocate(buffer.capacity());

        // need to reset the old buffer
        ByteBufferHelper.rewind(buffer);
        // Copies from position 0 up to the source's current limit; the source is rewound again
        // afterwards.
        newBuffer.put(buffer);
        ByteBufferHelper.rewind(buffer);

        // need to reset the new buffer
        ByteBufferHelper.flip(newBuffer);
        return newBuffer;
    }

    public static ByteBuffer copyBufferWithCapacity(ByteBuffer buffer, int newCapacity) {
        ByteBuffer newBuffer = ByteBuffer.allocate(newCapacity);
        // newCapacity must cover the source's limit or put throws BufferOverflowException.
        if (buffer.capacity() > 0) {
            // need to reset the old buffer
            ByteBufferHelper.rewind(buffer);
            newBuffer.put(buffer);
        }
        // need to reset the new buffer
        ByteBufferHelper.rewind(newBuffer);
        return newBuffer;
    }
}
