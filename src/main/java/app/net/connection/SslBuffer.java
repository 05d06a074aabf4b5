/*
 * Holds one connection's plain-text data in one of two modes: a single internal ByteBuffer whose
 * live bytes are the dataStart..dataEnd range, or a queue of pooled ManagedByteBuffers counted by
 * pendingBytes. It moves that data to and from channels, either directly or through the SSLEngine
 * in SecureIO. Inbound ciphertext collects in netIn, unwrapNetData unwraps it and appends it to
 * the internal buffer. Outbound data goes out through writeTo for plain channels or wrapAndWrite
 * for TLS, and afterwards the range or queue head is advanced or cleared. The two modes exclude
 * each other: addBuffer demands an empty range, and many range accessors call checkNoBuffers
 * first. While recording is on, SavedState captures what is about to be sent so loadSavedState can
 * restore it, and both channel read paths turn recording off when they finish.
 */
package app.net.connection;

import com.velledex.proxyserver.ByteBufferPool;
import com.velledex.proxyserver.ManagedByteBuffer;
import com.velledex.utilities.ByteBufferHelper;
import com.velledex.utilities.Platform;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.exceptions.NotFoundException;

import app.net.tls.SecureIO;
import app.settings.Asserts;
import app.settings.ByteBuffers;
import app.vpn.control.ServiceCallbacks;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.WritableByteChannel;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLHandshakeException;

import org.slf4j.Logger;

/**
 * Data buffer readable as an InputStream which also handles the
 * TLS wrap/unwrap of its contents.
 *
 * Modes:
 *
 * - a queue of pooled buffers, in which case the data comes from it
 * - otherwise it reads/writes to the internal buffer
 */
public class SslBuffer extends InputStream {
    /**
     * Zero-capacity buffer shared by every instance and installed by setEmpty, so freeSpace
     * reports 0 until a larger buffer replaces it.
     */
    public static final ByteBuffer EMPTY_BUFFER = ByteBuffer.allocate(0);
    /**
     * Cursor for the InputStream view: asInputStream rewinds it to dataStart, and read() advances
     * it toward dataEnd without touching dataStart.
     */
    public int readPosition;
    /**
     * Start of unconsumed data in buffer; consume, seek and the write paths move it forward, and
     * clearData resets it to 0.
     */
    public int dataStart;
    /**
     * End of valid data and the point where the next append lands; it is taken from the buffer's
     * position after each channel read, put or unwrap.
     */
    public int dataEnd;
    /**
     * Ciphertext read from the channel, kept in fill mode between calls so a partial TLS record
     * waits for more bytes; allocated lazily at the engine's packet size.
     */
    public ByteBuffer netIn = null;
    /**
     * Queue-mode chunks; while this is non-empty, pendingBytes rather than the range measures the
     * data, and the range must stay at 0..0.
     */
    public Queue<ManagedByteBuffer> buffers;
    /**
     * Passed to the pool whenever the queue is returned, and shown in state errors.
     */
    public final int bufferId;
    /**
     * Size of the lazily allocated buffer, and the minimum capacity ensured before appending or
     * reading from a channel.
     */
    public int initialCapacity;
    /**
     * Guards range updates during channel reads, plain writes and byte appends, while
     * replaceBuffer, setBuffer and getOrCreateBuffer synchronize on the instance.
     */
    public final Object ioLock = new Object();
    public volatile boolean recording = false;
    /**
     * Snapshot used while recording: wrapAndWrite and the range path of writeTo store the range
     * they are about to send, and writeTo stores clones of fully sent queued chunks.
     */
    public volatile SavedState savedState;
    /**
     * Receives CLEAR, SETEMPTY, and SETBUFFER (the last only when a buffer is installed without
     * keeping its range); GETBUFFER2WRITE is not sent anywhere in this class.
     */
    public SimpleCallbackAPI<BufferEvent> listener;

    /**
     * Previous dataStart saved by seek so restoreMark can return to it.
     */
    public int mark;
    /**
     * Guards swapping the buffers queue in flushChunks and loadSavedState.
     */
    public final Object stateLock = new Object();
    /**
     * Internal buffer; most methods rewrite its position and limit for their own step, so the
     * range fields, not these, record where the data is.
     */
    public ByteBuffer buffer;

    /**
     * Sum of the chunks' remaining bytes counted when addBuffer queued them.
     */
    public int pendingBytes;

    /**
     * Starts with an empty queue and no internal buffer; the buffer is allocated on first use by
     * getOrCreateBuffer.
     */
    public SslBuffer(int id, int capacity) {
        this.bufferId = id;
        this.initialCapacity = capacity;
        initBuffers();
    }

    /**
     * Range mode returns dataEnd - dataStart; queue mode returns pendingBytes, so queuing chunks
     * of 300 and 200 bytes reports 500.
     */
    public int remaining() {
        if (buffers == null || buffers.isEmpty()) {
            return dataEnd - dataStart;
        }

        return pendingBytes;
    }


    public void setListener(SimpleCallbackAPI<BufferEvent> listener) {
        this.listener = listener;
    }


    /**
     * Get the size of the available free space
     */
    public int freeSpace() {
        // Counts only the room after dataEnd, not the consumed bytes before dataStart: capacity
        // 4096 with range 1000..3000 leaves 1096.
        ByteBuffer myBuffer = getOrCreateBuffer();
        return myBuffer.capacity() - dataEnd;
    }


    /**
     * Events passed to the listener.
     */
    public enum BufferEvent {
        CLEAR, SETBUFFER, SETEMPTY, GETBUFFER2WRITE;
    }

    /**
     * Installs a buffer with an empty range and fires SETBUFFER; callers that must keep data, such
     * as growBuffer, restore the range afterwards.
     */
    public synchronized ByteBuffer replaceBuffer(ByteBuffer buffer) {
        return setBuffer(buffer, false);
    }

    /**
     * With exsiting true the new buffer's own position..limit becomes the data range and no event
     * fires; otherwise the range resets to 0..0 and the listener gets SETBUFFER.
     */
    public synchronized ByteBuffer setBuffer(ByteBuffer buffer, boolean exsiting) {
        this.buffer = buffer;
        if (exsiting) {
            // we need to consume data from buffer, ignore our own data positions
            dataStart = buffer.position();
            dataEnd = buffer.limit();

        } else {
            dataStart = 0;
            dataEnd = 0;

            if (listener != null) {
                listener.callback(BufferEvent.SETBUFFER);
            }
        }
        return this.buffer;
    }

    public int getReadPosition() {
        return readPosition;
    }

    public synchronized boolean hasBuffer() {
        return buffer != null;
    }

    /**
     * Guard for range-only operations, which would misread the range while queued chunks hold the
     * data.
     */
    public final void checkNoBuffers() {
        if (buffers != null && !buffers.isEmpty()) {
            throw new IllegalStateException("Unexpected state, buffers not empty, id=" + bufferId);
        }
    }

    /**
     * Makes a single write attempt; returns true when the buffer was empty or fully written, and
     * false on a partial write, leaving the unwritten bytes between position and limit for a
     * retry.
     */
    public boolean writeBuffer(WritableByteChannel dst, ByteBuffer buffer, Logger logger, int sessionId, InetSocketAddress remoteAddress) throws IOException {
        if (!buffer.hasRemaining()) {
            return true;
        }

        int wrote = dst.write(buffer);
        logger.debug("SSL -> id={}, wrote={} pos={} limit={}, to={}, {}", sessionId, wrote, buffer.position(), buffer.limit(), remoteAddress, debugState(logger));
        if (buffer.hasRemaining()) {
            // partial write
            return false;
        } else {
            return true;
        }
    }

    /**
     * Queue mode wraps only the head chunk per call, and its callback pools the chunk once nothing
     * is left or moves its position to where wrapping stopped. Range mode wraps
     * dataStart..dataEnd, then either clears the data or advances dataStart and returns the buffer
     * to append mode at dataEnd.
     */
    public int writeSslTo(SelectionKey key, SecureIO secureIO, Logger logger, int sessionId, InetSocketAddress remoteAddress) throws IOException {


        int dataTotal = 0;

        if (buffers != null && buffers.size() > 0) {
            if (logger.isDebugEnabled()) {
                logger.debug("writeSSLTo: buffers.size={}", buffers.size());
            }
            ManagedByteBuffer managedByteBuffer = buffers.peek();
            ByteBuffer workingBuffer = managedByteBuffer.asByteBuffer();
            dataTotal += wrapAndWrite(workingBuffer, workingBuffer.position(), workingBuffer.limit(),
                    key, secureIO, logger, sessionId, remoteAddress, new SimpleCallbackAPI<ByteBuffer>() {
                        @Override
                        public void callback(ByteBuffer data) {
                            if (data.remaining() == 0) {
                                // Processed all workingBuffer, remove
                                logger.debug("writeSSLTo: finished with workingBuffer");
                                buffers.remove(managedByteBuffer);
                                ByteBufferPool.INSTANCE.returnBuffer(managedByteBuffer);
                            } else {
                                // More to process
                                ByteBufferHelper.position(workingBuffer, data.position());
                            }
                        }
                    });
        } else {
            logger.debug("writeSSLTo: single buffer write");

            ByteBuffer target = getOrCreateBuffer();
            dataTotal += wrapAndWrite(target, dataStart, dataEnd,
                    key, secureIO, logger, sessionId, remoteAddress, new SimpleCallbackAPI<ByteBuffer>() {
                        @Override
                        public void callback(ByteBuffer data) {
                            if (data.remaining() == 0) {
                                // Processed all buffer
                                logger.debug("writeSSLTo: finished with buffer");
                                clearData();
                            } else {
                                // More to process
                                dataStart = data.position();
                                ByteBufferHelper.limit(target, data.capacity());
                                ByteBufferHelper.position(target, dataEnd);
                            }

                            Asserts.assertCondition(dataStart <= dataEnd);
                        }
                    });
        }
        return dataTotal;
    }

    /**
     * Lazily allocates initialCapacity bytes through replaceBuffer, which zeroes the range and
     * fires SETBUFFER; an existing buffer is returned as it is.
     */
    public synchronized ByteBuffer getOrCreateBuffer() {
        if (buffer == null) {
            replaceBuffer(ByteBuffer.allocate(initialCapacity));
        }

        return buffer;
    }

    /**
     * Replaces the buffer with a copy of the given capacity and fires SETBUFFER. The data range
     * dataStart..dataEnd is kept, and the copy is left in append mode at dataEnd.
     */
    public final void growBuffer(int newSize) {
        ByteBuffer myBuffer = getOrCreateBuffer();
        // The range is saved first because replaceBuffer resets it to 0..0.
        int start = dataStart;
        int end = dataEnd;
        ByteBufferHelper.position(replaceBuffer(ByteBuffers.copyBufferWithCapacity(myBuffer, newSize)), end);
        dataStart = start;
        dataEnd = end;
    }


    /**
     * A write failure is reported to the callbacks as a warning and then rethrown; the read
     * wrappers report failures through onFailure instead.
     */
    public int writeSslToReporting(SelectionKey key, SecureIO secureIO, Logger logger, int sessionId, InetSocketAddress remoteAddress, ServiceCallbacks callbacks) throws IOException {
        try {
            return writeSslTo(key, secureIO, logger, sessionId, remoteAddress);
        } catch (IOException e) {
            callbacks.onWarning(e);
            throw e;
        }
    }

    /**
     * Creates a fresh concurrent queue; flushChunks relies on this to detach the old queue before
     * it copies from it.
     */
    public void initBuffers() {
        this.buffers = new ConcurrentLinkedQueue<>();
    }

    /**
     * Wraps the given range of a buffer and writes the result to the channel of the key.
     * Generic, it doesn't use the same buffer as readFrom or writeTo.
     *
     * @return the number of plain bytes consumed, or -1 when the engine is closed
     */
    public int wrapAndWrite(final ByteBuffer underlyingBuffer, int dataStart, final int dataEnd, SelectionKey key, SecureIO secureIO, Logger logger, int sessionId, InetSocketAddress remoteAddress, SimpleCallbackAPI<ByteBuffer> afterCallback) throws IOException {
        ByteBuffer outputBuffer;
        int totalWrotePlain = 0;
        WritableByteChannel dst = (WritableByteChannel) key.channel();
        SSLEngineResult result2;

        // One packet-sized output buffer per call; each loop pass clears and reuses it.
        ByteBuffer wrapBuffer = ByteBuffer.allocate(secureIO.getPacketBufferSize());

        // a buffer with less room than a packet is wrapped from a larger copy
        ByteBuffer inNetData;
        if (underlyingBuffer.capacity() < secureIO.getPacketBufferSize()) {
            // The copy, not the original, is wrapped and handed to afterCallback, so progress is
            // reported through the copy's position.
            inNetData = ByteBuffers.copyBufferWithCapacity(underlyingBuffer, secureIO.getPacketBufferSize());
        } else {
            inNetData = underlyingBuffer;
        }

        // Locks the buffer being wrapped so that two wraps of the same buffer cannot interleave.
        synchronized (inNetData) {

            // The range is saved before wrapping consumes it, so loadSavedState can put it back
            // for resending.
            if (recording && savedState != null) {
                savedState.setStart(dataStart);
                savedState.setEnd(dataEnd);
            }

            // Bounds the wrap to the requested slice; for example, 200..1200 gives wrap 1000 plain
            // bytes.
            ByteBufferHelper.position(inNetData, dataStart);
            ByteBufferHelper.limit(inNetData, dataEnd);

            loop:
            while (inNetData.hasRemaining()) {
                // The output buffer is cleared and re-used.
                ByteBufferHelper.clear(wrapBuffer);
                outputBuffer = wrapBuffer;

                result2 = secureIO.engine.wrap(inNetData, outputBuffer);
                // Switches the produced ciphertext into read mode for the channel write.
                ByteBufferHelper.flip(outputBuffer);

                switch (result2.getStatus()) {
                    case CLOSED:
                        // A closed engine ends the call at once with -1; the plain-byte count and
                        // afterCallback are skipped.
                        return -1;
                    case OK:
                        if (result2.bytesProduced() == 0 && result2.bytesConsumed() == 0)
                            logger.warn("Write unwrap 0: {} {}", result2, debugState(logger));

                        // Counted as soon as the engine consumes the bytes, even if the following
                        // channel write is only partial.
                        totalWrotePlain += result2.bytesConsumed();

                        if (!writeBuffer(dst, outputBuffer, logger, sessionId, remoteAddress)) {
                            // retried once more after the switch
                            break;
                        }

                        // Lets the handshake advance; a status that is still handshaking after a
                        // wrap that moved no bytes counts as stalled and fails with
                        // SSLHandshakeException.
                        SSLEngineResult.HandshakeStatus hsStatus = secureIO.processHandshakeStatus(key);

                        if (hsStatus != SSLEngineResult.HandshakeStatus.FINISHED
                                && hsStatus != SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING
                                &&
                                // in handshake with no progress
                                result2.bytesConsumed() == 0 && result2.bytesProduced() == 0) {
                            throw new SSLHandshakeException("Invalid handshake status: " + hsStatus);
                        }

                        break;

                    // Replaces the output buffer with a packet-sized one when it has less room
                    // than a packet, then tries the wrap again.
                    case BUFFER_UNDERFLOW:

                        if (wrapBuffer.remaining() < secureIO.getPacketBufferSize()) {
                            // Resize buffer if needed.
                            wrapBuffer = ByteBuffer.allocate(secureIO.getPacketBufferSize());
                        }
                        continue;

                    case BUFFER_OVERFLOW:

                        // Not enough space in the output buffer: flush it, resize if needed and try again.
                        if (writeBuffer(dst, outputBuffer, logger, sessionId, remoteAddress)) {
                            if (wrapBuffer.capacity() < secureIO.getPacketBufferSize()) {
                                int size = secureIO.getPacketBufferSize();
                                wrapBuffer = ByteBuffer.allocate(size);
                            }
                            continue;
                        } else {
                            break loop;
                        }


                }

                // Writes whatever the OK branch left unsent; a second partial write stops the
                // loop, with inNetData positioned at the first plain byte not yet wrapped.
                if (!writeBuffer(dst, outputBuffer, logger, sessionId, remoteAddress))
                    break loop;
            }

        }

        // The callback receives inNetData positioned after the consumed bytes with its limit at
        // dataEnd, so remaining() == 0 means the whole slice was wrapped.
        if (afterCallback != null) {
            afterCallback.callback(inNetData);
        }


        return totalWrotePlain;
    }


    public void clearListener() {
        this.listener = null;
    }

    /**
     * A write failure is reported as a warning, then rethrown.
     */
    public int writeToReporting(GatheringByteChannel dst, ServiceCallbacks callbacks, Logger logger) throws IOException {
        try {
            return writeTo(dst, logger);
        } catch (IOException e) {
            callbacks.onWarning(e);
            throw e;
        }
    }

    /**
     * Only positions past dataEnd are rejected; pos equal to dataEnd leaves an empty range, and
     * the old start is kept for restoreMark.
     */
    public void seek(int pos) throws NotFoundException {
        checkNoBuffers();
        if (pos > dataEnd) {
            throw new NotFoundException("Invalid position: " + pos + " > " + dataEnd);
        }

        this.mark = dataStart;
        dataStart = pos;
    }

    /**
     * Writes the pending data, either the queued buffers or the internal buffer, to the channel.
     */
    public int writeTo(GatheringByteChannel dst, Logger logger) throws IOException {
        int total = 0;
        int wrote = 0;

        if (buffers != null && !buffers.isEmpty()) {
            // Sends every queued chunk in one gathering write, and counts the bytes pending from
            // each chunk's position to its limit.
            synchronized (buffers) {
                ByteBuffer[] bufferArray = new ByteBuffer[buffers.size()];

                int i = 0;
                for (ManagedByteBuffer mbb : buffers) {
                    bufferArray[i] = mbb.asByteBuffer();
                    // The mark records each chunk's pre-write position so reset can recover it for
                    // the saved state.
                    ByteBufferHelper.mark(bufferArray[i]);

                    total += bufferArray[i].limit() - bufferArray[i].position();
                    i++;
                }

                long written = dst.write(bufferArray);

                // Only return buffers once all have been written
                if (written == total) {

                    if (recording && savedState != null) {
                        for (ManagedByteBuffer mbb : buffers) {
                            // The clone holds a copy of the pooled buffer's array. Its range is taken after
                            // reset, which restores the pre-write position, so the saved state
                            // covers the bytes just sent.
                            byte[] buffer = mbb.asByteBuffer().array().clone();
                            ManagedByteBuffer clone = new ManagedByteBuffer(mbb.getId(), buffer);
                            ByteBufferHelper.reset(mbb.asByteBuffer());

                            ByteBufferHelper.position(clone.asByteBuffer(), mbb.asByteBuffer().position());
                            ByteBufferHelper.limit(clone.asByteBuffer(), mbb.asByteBuffer().limit());
                            savedState.getBuffers().add(clone);
                        }
                    }

                    // Every chunk went out, so the whole queue goes back to the pool and the queue
                    // is emptied.
                    ByteBufferPool.INSTANCE.returnBuffer(this.bufferId, buffers);
                    buffers.clear();
                } else {
                    // On a partial write the queue stays, with chunk positions advanced by the
                    // channel, so the next call resends only what is left.
                    logger.warn("Didn't write all buffers {} / {}", written, total);
                }
                wrote = (int) written;
            }
        } else {
            synchronized (ioLock) {
                if (recording && savedState != null) {
                    savedState.setStart(dataStart);
                    savedState.setEnd(dataEnd);
                }

                ByteBuffer bb = getOrCreateBuffer();

                // Exposes exactly the range to the channel.
                ByteBufferHelper.position(bb, dataStart);
                ByteBufferHelper.limit(bb, dataEnd);

                wrote = dst.write(bb);

                if (bb.remaining() == 0) {
                    clearData();
                } else {
                    // Partial write: dataStart moves to the first unsent byte and the buffer
                    // returns to append mode; for example, range 0..500 with 300 written becomes
                    // 300..500.
                    dataStart = bb.position();
                    ByteBufferHelper.limit(bb, bb.capacity());
                    ByteBufferHelper.position(bb, dataEnd);
                }

                Asserts.assertCondition(dataStart <= dataEnd || total != 0);
            }
        }

        return wrote;
    }

    /**
     * Returns a buffer positioned on the readable data
     */
    public ByteBuffer toReadBuffer() {

        // In queue mode the head buffer is returned as it is, positioned on its data, and the
        // internal buffer is left untouched.
        if (buffers != null && !buffers.isEmpty()) {
            // Only the head chunk is exposed, with its own position and limit; later chunks are
            // not included.
            ManagedByteBuffer peek = buffers.peek();
            ByteBuffer bb = peek.asByteBuffer();
            return bb;
        } else {
            Asserts.assertCondition(dataStart <= dataEnd);
            // The buffer's limit and position are set to the range, putting it in read mode over
            // dataStart..dataEnd.
            ByteBuffer bb = getOrCreateBuffer();
            ByteBufferHelper.limit(bb, dataEnd);
            ByteBufferHelper.position(bb, dataStart);
            return bb;
        }
    }

    /**
     * Get the buffer and reset limit/position so it can be written to
     */
    public ByteBuffer getWriteBuffer() {
        // Puts the buffer in append mode at dataEnd; syncDataEnd later takes the new end from its
        // position.
        checkNoBuffers();

        ByteBuffer bb = getOrCreateBuffer();
        ByteBufferHelper.limit(bb, bb.capacity());
        ByteBufferHelper.position(bb, dataEnd);

        return bb;
    }

    /**
     * Allowed only while the range is 0..0; returns the chunk's remaining bytes and adds them to
     * pendingBytes.
     */
    public int addBuffer(ManagedByteBuffer buffer) {
        if (this.dataStart != 0 || this.dataEnd != 0 || buffers == null) {
            throw new IllegalStateException("id=" + bufferId + ", Unexpected state, buffers=" + buffers + " dataStart=" + dataStart + " dataEnd=" + dataEnd);
        }

        // A count left from an earlier, emptied queue is dropped when a new queue starts.
        if (this.buffers.isEmpty()) {
            this.pendingBytes = 0;
        }
        this.pendingBytes += buffer.asByteBuffer().remaining();

        this.buffers.add(buffer);
        return buffer.asByteBuffer().remaining();
    }

    /**
     * Moves the queued chunks into the internal buffer, in order, so the whole content stands as
     * one readable range (a stashed request must survive while another buffer is in use).
     */
    public void flushChunks() {
        if (buffers == null || buffers.isEmpty()) {
            return;
        }
        // The old queue is detached first because writeBytes calls checkNoBuffers and would throw
        // while chunks are still queued.
        synchronized (stateLock) {
            Queue<ManagedByteBuffer> queued = buffers;
            int total = pendingBytes;
            initBuffers();
            pendingBytes = 0;
            // Grows the buffer to at least the queued total, so each chunk fits whole into the
            // free space that writeBytes fills.
            ensureCapacity(total);
            for (ManagedByteBuffer chunk : queued) {
                ByteBuffer data = chunk.asByteBuffer();
                byte[] bytes = new byte[data.remaining()];
                // Reading the chunk advances its position before it is handed back to the pool.
                data.get(bytes);
                writeBytes(bytes);
            }
            ByteBufferPool.INSTANCE.returnBuffer(this.bufferId, queued);
        }
    }

    /**
     * May store fewer than data.length bytes when free space runs short; the return value says how
     * many.
     */
    public int writeBytes(byte[] data) {
        return writeBytesRange(data, 0, data.length);
    }

    /**
     * Appends as much of the given data as fits into the free space
     *
     * @return the number of bytes written
     */
    public int writeBytesRange(byte[] data, int offset, int writeAmount) {
        checkNoBuffers();

        synchronized (ioLock) {
            // Allocates or grows to at least initialCapacity before measuring free space. Growing
            // keeps the data range.
            ensureCapacity(initialCapacity);

            // Clamped to the free space after dataEnd: with capacity 4096, dataEnd 4000 and a
            // request of 200, only 96 bytes are stored.
            int maxAmount = Math.min(writeAmount, freeSpace());
            ByteBuffer buffer = getOrCreateBuffer();

            ByteBufferHelper.limit(buffer, buffer.capacity());
            ByteBufferHelper.position(buffer, dataEnd);
            buffer.put(data, offset, maxAmount);
            // The new end is read back from the position that put advanced.
            dataEnd = buffer.position();
            return maxAmount;
        }
    }

    /**
     * Reset read state so we can read as InputStream
     */
    public InputStream asInputStream() {
        // Queue mode returns a separate ByteArrayInputStream over the single head chunk, from its
        // position to its limit, so reading it leaves the chunk untouched; more than one chunk is
        // rejected. Range mode rewinds readPosition to dataStart and returns this stream.
        if (buffers != null && !buffers.isEmpty()) {
            ManagedByteBuffer peek = buffers.peek();

            if (peek == null) {
                return null;
            }

            if (buffers.size() > 1) {
                throw new IllegalStateException("Unexpected state, buffers.size=" + buffers.size());
            }

            ByteBuffer bb = peek.asByteBuffer();

            if (bb.hasArray()) {
                return new ByteArrayInputStream(bb.array(), bb.position(), bb.limit() - bb.position());
            } else {
                throw new IllegalStateException("Unexpected state, no backing array");
            }
        } else {
            readPosition = dataStart;
            return this;
        }
    }

    /**
     * Counts the range bytes not yet read through the InputStream view; queued chunks are not
     * counted.
     */
    @Override
    public int available() throws IOException {
        return dataEnd - readPosition;
    }

    public boolean isRecording() {
        return recording;
    }


    /**
     * Recording ends after each channel read, whether it succeeds or throws.
     */
    public int readFromChannel(ReadableByteChannel src) throws IOException {
        try {
            return readIntoBuffer(src);
        } finally {
            setRecording(false);
        }
    }

    /**
     * Resets the range to 0..0, returns every queued chunk to the pool and fires CLEAR; the
     * internal buffer itself is kept.
     */
    public void clearData() {
        if (hasBuffer()) {
            ByteBuffer bb = getOrCreateBuffer();
            ByteBufferHelper.clear(bb);
        }

        dataStart = 0;
        dataEnd = 0;

        if (buffers != null) {
            ByteBufferPool.INSTANCE.returnBuffer(this.bufferId, buffers);
            buffers.clear();
        }


        if (listener != null) {
            listener.callback(BufferEvent.CLEAR);
        }
    }

    /**
     * Grows to exactly the requested size while keeping the range; nothing changes when capacity
     * already suffices.
     */
    public void ensureCapacity(int reqBufferCapacity) {
        if (getOrCreateBuffer().capacity() < reqBufferCapacity) {
            growBuffer(reqBufferCapacity);
        }
    }

    /**
     * Puts dataStart back to the value seek saved.
     */
    public void restoreMark() {
        checkNoBuffers();
        Asserts.assertCondition(mark <= dataEnd);
        this.dataStart = mark;
    }

    /**
     * A read failure is reported through onFailure, then rethrown.
     */
    public int readFromReporting(ReadableByteChannel channel, ServiceCallbacks callbacks) throws IOException {

        try {
            return readFromChannel(channel);
        } catch (IOException e) {
            callbacks.onFailure(e);
            throw e;
        }
    }

    /**
     * Marks bytes as consumed; queued buffers are dropped at once.
     *
     * @param skipIfNotBuffer clear the data when everything has been consumed
     * @param negativeAssert  do nothing when set
     */
    public void consume(int bytesConsumed, boolean skipIfNotBuffer, boolean negativeAssert) {
        if (negativeAssert) {
            return;
        }

        // In queue mode bytesConsumed is ignored and every queued chunk goes back to the pool.
        if (buffers != null && !buffers.isEmpty()) {
            clearData();
            return;
        }

        // Example: with range 100..400, consuming 300 gives start 400 equal to end, which clears
        // everything when skipIfNotBuffer is set; otherwise an empty 400..400 range stays and the
        // buffer returns to append mode.
        dataStart += bytesConsumed;
        Asserts.assertCondition(dataStart <= dataEnd);

        if (skipIfNotBuffer && dataStart == dataEnd) {
            clearData();
        } else {
            ByteBuffer bb = getOrCreateBuffer();
            ByteBufferHelper.limit(bb, bb.capacity());
            ByteBufferHelper.position(bb, dataEnd);
        }
    }


    /**
     * Reads from the channel into the internal buffer; not usable with queued buffers
     *
     * @return the channel's read result
     */
    public int readIntoBuffer(ReadableByteChannel src) throws IOException {
        checkNoBuffers();

        synchronized (ioLock) {

            // The read appends after dataEnd: with dataEnd 1000 and capacity 4096 the channel may
            // deliver up to 3096 bytes.
            ensureCapacity(initialCapacity);
            ByteBuffer bb = getOrCreateBuffer();
            ByteBufferHelper.limit(bb, bb.capacity());
            ByteBufferHelper.position(bb, dataEnd);
            int resRead = src.read(bb);
            // On end of stream the position is unchanged, so dataEnd stays the same while -1 is
            // passed back.
            dataEnd = bb.position();

            return resRead;


        }

    }

    /**
     * Reads TLS data from the channel of the key and unwraps it into the buffer
     */
    public int readSslFrom(SelectionKey eq, SecureIO secureIO, Logger logger, int sessionId, InetSocketAddress from) throws IOException {

        try {
            return unwrapNetData(eq, secureIO, logger, sessionId, from);

        } finally {
            // Recording ends after each TLS read, whether it succeeds or throws.
            setRecording(false);
        }


    }

    /**
     * Takes the new data end from the buffer's position after a caller filled it through
     * getWriteBuffer.
     */
    public void syncDataEnd() {
        checkNoBuffers();
        ByteBuffer bb = getOrCreateBuffer();
        dataEnd = bb.position();
    }

    public int readSslFromReporting(SelectionKey eq, SecureIO secureIO, Logger logger, int sessionId, InetSocketAddress from, ServiceCallbacks callbacks) throws IOException {
        try {
            return readSslFrom(eq, secureIO, logger, sessionId, from);
        } catch (IOException e) {
            callbacks.onFailure(e);
            throw e;
        }
    }

    /**
     * Returns true only when a snapshot existed. Saved chunk clones replace the queue; otherwise
     * the saved start and end become the range again. In both cases recording stops.
     */
    public boolean loadSavedState() {
        if (recording && savedState != null) {

            if (!savedState.getBuffers().isEmpty()) {
                synchronized (stateLock) {
                    this.buffers = savedState.getBuffers();
                }
            } else {
                synchronized (ioLock) {
                    this.dataStart = savedState.getStart();
                    this.dataEnd = savedState.getEnd();

                    Asserts.assertCondition(dataStart <= dataEnd);
                }
            }

            setRecording(false);
            return true;
        } else {
            return false;
        }


    }

    /**
     * Treats the buffer as filled from index 0 up to its current position.
     */
    public void syncFromBuffer() {
        checkNoBuffers();
        this.dataStart = 0;
        this.dataEnd = getOrCreateBuffer().position();
    }

    public int unwrapNetData(SelectionKey key, SecureIO secureIO, Logger logger, int sessionId, InetSocketAddress from) throws IOException {


        ByteBuffer dst;
        checkNoBuffers();

        // Lazily sized to one TLS packet, the most ciphertext a single unwrap is given.
        if (netIn == null) {
            netIn = ByteBuffer.allocate(secureIO.getPacketBufferSize());
        }

        ByteBuffer buffer = getOrCreateBuffer();
        int read;

        synchronized (ioLock) {
            // The plain-text buffer must hold at least a packet before unwrapping. Growing it
            // keeps the data range and appends after it.
            if (buffer.capacity() < secureIO.getPacketBufferSize()) {

                growBuffer(secureIO.getPacketBufferSize());
                logger.debug("Increased buffer: {} to {} {}", buffer.capacity(), secureIO.getPacketBufferSize(), debugState(logger));
                // growBuffer installed a new buffer, so the local reference must be fetched again
                // before unwrapping into it.
                buffer = getOrCreateBuffer();
            }

            logger.debug("readSSLFrom: cap={} {}", buffer.capacity(), debugState(logger));


            // Without a key no channel read happens; only ciphertext already held in netIn is
            // unwrapped.
            if (key != null) {
                read = ((ReadableByteChannel) key.channel()).read(netIn);
            } else {
                read = 0;
            }

            logger.debug("SSL Net <- id={}, read={} pos={} limit={}, from={}, {}", sessionId, read, netIn.position(), netIn.limit(), from, debugState(logger));

            // End of stream with no ciphertext pending gives -1; when bytes are still pending in
            // netIn they are unwrapped first.
            if (read == -1 && netIn.position() == 0) {
                return -1;
            }

            /*
             * We have received some bytes, try to decode them.
             * Loop as there can be several messages in the buffer
             */
            while (true) {
                // Switches netIn to read mode over all ciphertext collected so far.
                ByteBufferHelper.flip(netIn);
                // Unwraps straight into buffer only when its position is 0; otherwise into a
                // temporary sized to the free space, copied in below, so capacity 20000 with
                // position 1000 gives a 19000-byte temporary.
                dst = buffer.position() == 0 ? buffer : ByteBuffer.allocate(buffer.capacity() - buffer.position());

                // Saved before unwrap to be compared after compact, detecting a pass that consumed
                // nothing.
                int limit = netIn.limit();
                int position = netIn.position();

                SSLEngineResult result = secureIO.engine.unwrap(netIn, dst);

                logger.debug("unwrap: res={} bytesProduced={} bytesConsumed={} {}", result.getStatus(), result.bytesProduced(), result.bytesConsumed(), debugState(logger));

                // keep the not yet unwrapped bytes for the next pass, in fill mode for the next
                // channel read
                netIn.compact();


                switch (result.getStatus()) {

                    // A closed engine still reports the plain text already in buffer; -1 comes
                    // only when buffer holds nothing.
                    case CLOSED:
                        if (buffer.position() > 0) {
                            break;
                        }
                        return -1;

                    case OK:
                        if (result.bytesProduced() == 0 && result.bytesConsumed() == 0)
                            logger.warn("Read unwrap 0: {} {}", result, debugState(logger));

                        // The handshake check needs the key, so it is skipped when unwrapping only
                        // pending bytes.
                        if (key != null) {
                            SSLEngineResult.HandshakeStatus hsStatus = secureIO.processHandshakeStatus(key);

                            if (hsStatus != SSLEngineResult.HandshakeStatus.FINISHED
                                    && hsStatus != SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING
                                    && result.bytesProduced() == 0 && result.bytesConsumed() == 0) {
                                throw new SSLHandshakeException("Invalid handshake status: " + hsStatus);
                            }
                        }

                        // Appends the temporary's output after the existing data in buffer.
                        if (dst != buffer) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("Appending to buffer: " + debugState(logger));
                            }

                            ByteBufferHelper.flip(dst);
                            buffer.put(dst);
                        }

                        // ensure we made progress so we dont spin in an endless loop
                        if (limit == netIn.limit() && position == netIn.position() && result.bytesProduced() == 0) {
                            logger.error("unwrap not reading buffer (position={}, limit={}, bytesProduced={})", netIn.position(), netIn.limit(), result.bytesProduced());
                            if (buffer.position() > 0) {
                                break;
                            }
                            return -1;
                        }

                        // Another pass only while unconsumed ciphertext is left in netIn, netIn
                        // has room, and buffer still has at least an application buffer of free
                        // space.
                        if (netIn.position() > 0 && netIn.hasRemaining() && buffer.remaining() >= secureIO.getAppBufferSize()) {
                            continue;
                        }

                        break;

                    // Ciphertext holds only part of a record, so it waits in netIn for the next
                    // read unless the stream has ended.
                    case BUFFER_UNDERFLOW:
                        if (read == -1) {
                            return -1;
                        }
                        break;

                    default:
                        break;
                }

                // Every case except the continue above ends the loop after a single pass.
                break;
            }
        }

        // The unwrapped plain text now ends at the buffer's position.
        dataEnd = buffer.position();

        if (logger.isDebugEnabled()) {
            logger.debug("exit: read=" + read + debugState(logger));
        }

        // Returns the total plain bytes in the buffer, not just this call's output: 1000 already
        // held plus 500 unwrapped returns 1500.
        return buffer.position();


    }


    /**
     * Reads by absolute index, so neither the buffer's position nor dataStart moves; the mask
     * returns the byte as 0..255.
     */
    @Override
    public int read() throws IOException {

        if (readPosition < dataEnd) {
            ByteBuffer bb = getOrCreateBuffer();
            return bb.get(readPosition++) & 0xFF;
        } else {
            return -1;
        }
    }

    /**
     * Unlike InputStream.reset, this discards pending ciphertext and all data instead of returning
     * to a mark.
     */
    @Override
    public void reset() {

        if (netIn != null) {
            ByteBufferHelper.clear(netIn);
        }

        clearData();
    }


    public void initAppleWorkaround() {
        // on Apple platforms the idle buffer is replaced by a minimal one
        if (Platform.isApple()) {
            clearData();

            // A one-byte buffer; the next append or channel read grows it through
            // ensureCapacity(initialCapacity), and unwrapNetData grows it to packet size.
            replaceBuffer(ByteBuffer.allocate(1));
        }
    }

    /**
     * Allows the current contents of the buffer to be restored in the future.
     * <p>
     * Changes to any state of this buffer will be recorded. {@link #loadSavedState()} must be called to restore
     * changes from the saved state.
     */
    public void setRecording(boolean recording) {
        this.recording = recording;
        if (this.recording) {
            // Starting a recording discards any earlier snapshot.
            savedState = new SavedState();
        } else {
            savedState = null;
            // When recording stops with no data left, the idle-buffer workaround gets its chance
            // to run.
            if (this.remaining() == 0) {
                initAppleWorkaround();
            }

        }
    }

    /**
     * Return state String of buffer
     */
    @Override
    public String toString() {
        // freeSpace may allocate the buffer as a side effect.
        return "start/end=" + dataStart + "/" + dataEnd + " rem=" + remaining() + " remfree=" + freeSpace();
    }

    /**
     * Range getters throw while chunks are queued.
     */
    public int getDataEnd() {
        checkNoBuffers();
        return dataEnd;
    }

    public int getDataStart() {
        checkNoBuffers();
        return dataStart;
    }


    /**
     * Holds either a saved range or clones of sent queued chunks; loadSavedState uses the clones
     * when there are any and the range otherwise.
     */
    public static class SavedState {

        public int start;
        public int end;
        public Queue<ManagedByteBuffer> buffers;

        public SavedState() {
            this.buffers = new ConcurrentLinkedQueue<>();
        }

        public int getEnd() {
            return end;
        }

        public int getStart() {
            return start;
        }

        public Queue<ManagedByteBuffer> getBuffers() {
            return buffers;
        }

        public void setEnd(int end) {
            this.end = end;
        }

        public void setStart(int start) {
            this.start = start;
        }
    }

    /**
     * Installs the shared zero-capacity buffer, empties the range and fires SETEMPTY.
     */
    synchronized public void setEmpty() {
        this.buffer = EMPTY_BUFFER;
        this.dataStart = 0;
        this.dataEnd = 0;

        if (listener != null) {
            this.listener.callback(BufferEvent.SETEMPTY);
        }
    }


    /**
     * Returns an empty string unless debug logging is on, so callers can pass it to log calls
     * unconditionally; it may allocate the buffer.
     */
    public final String debugState(Logger logger) {
        if (!logger.isDebugEnabled()) {
            return "";
        }

        if (netIn == null) {
            return " sslIn is null";
        }

        ByteBuffer buffer = getOrCreateBuffer();
        return "\n" +
                "sslIn.position=" + netIn.position() +
                " sslIn.limit=" + netIn.limit() +
                " sslIn.capacity=" + netIn.capacity() +
                "\n" +
                "buffer.position=" + buffer.position() +
                " buffer.limit=" + buffer.limit() +
                " buffer.capacity=" + buffer.capacity();
    }
}
