package com.velledex.proxyserver;

import com.velledex.utilities.ByteBufferHelper;

import app.net.connection.SslBuffer;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * This represents a {@link java.nio.ByteBuffer} with management functions.  Mainly it is used to track data while
 * it is in the pipeline.  This object is re-usable to avoid unnecessary memory allocations.  It has an
 * id to facilitate tracking for logging.
 */
public class ManagedByteBuffer implements Serializable {
    private static final long serialVersionUID = 5719752947290838124L;
    /**
     * Transient, so after deserialization this final field is null and the object is not usable as
     * a buffer.
     */
    private final transient ByteBuffer buffer; // This must be the desired endianess
    private final boolean copy;
    private final int id;
    private boolean transferred = false;
    private boolean returned = false;

    /**
     * Create a new managed byte buffer.
     *
     * @param id         An ID for logging purposes
     * @param bufferSize Size of the buffer
     */
    public ManagedByteBuffer(int id, int bufferSize) {
        this.id = id;
        this.copy = false;
        this.buffer = ByteBuffer.allocate(bufferSize);
        // Pooled buffers are explicitly big-endian; the copy constructor relies on the ByteBuffer
        // default, which is also big-endian.
        this.buffer.order(ByteOrder.BIG_ENDIAN);
    }

    /**
     * Create a fake managed byte buffer.  This makes a new ManagedByteBuffer that holds a copy of a given array.
     * This is used to create a ManagedByteBuffer to resend data.   The ManagedByteBuffer is not backed
     * by a pooled ByteBuffer.
     *
     * @param id        An id for logging
     * @param resendBuf Data to be resent
     */
    public ManagedByteBuffer(int id, byte[] resendBuf) {
        this.id = id;
        // Copies are never put back into the pool; returnSingle skips them.
        this.copy = true;
        this.buffer = ByteBuffer.allocate(resendBuf.length);
        this.buffer.put(resendBuf);
        // Left in read mode with the whole copied array readable, ready to resend.
        ByteBufferHelper.flip(this.buffer);
    }

    public ByteBuffer asByteBuffer() {
        return this.buffer;
    }

    public int getId() {
        return id;
    }

    public boolean isCopy() {
        return copy;
    }

    public boolean isReturned() {
        return returned;
    }

    public boolean isTransferred() {
        return transferred;
    }

    public void prepare() {
        transferred = false;
        // Resets position to zero and limit to capacity for a fresh write.
        ByteBufferHelper.clear(buffer);
    }

    public void setReturned(boolean returned) {
        this.returned = returned;
    }

    public void transferTo(SslBuffer buffer, int offset, int length) {
        // Position is set before limit; setting a limit below the current position first would
        // also move the position. The offset plus length must not exceed the capacity.
        ByteBufferHelper.position(this.buffer, offset);
        ByteBufferHelper.limit(this.buffer, (offset + length));
        // The SslBuffer receives this buffer itself rather than a copy, so it must not be returned
        // to the pool while still in use there.
        buffer.addBuffer(this);
        transferred = true;
    }
}
