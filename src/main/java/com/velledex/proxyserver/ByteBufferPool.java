/*
 * Pools fixed-size ManagedByteBuffer objects through a single shared INSTANCE that must be given
 * its config and two timeout callbacks by initialize before getBuffer is used. getBuffer may block
 * once the allocation count reaches the immediate limit, then takes a free buffer from the queue
 * or allocates a new one. Returns put buffers back on the free queue and wake a blocked getter
 * through waitLock. While the count is above the pooled limit, returned batches are dropped and
 * the count lowered, unless a getter is waiting. Copy buffers are never queued.
 */
package com.velledex.proxyserver;

import com.velledex.common.config.ByteBufferPoolConfig;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.logging.MoboLogger;

import com.google.common.base.Preconditions;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;

/**
 * This is a pool of re-usable managed byte buffers.   These byte buffers are reused to reduce
 * memory usage of constant allocations and deallocations of byte buffers.
 */
public enum ByteBufferPool {
    /**
     * Enum singleton, so the queue, counters and config are shared by every caller in the process.
     */
    INSTANCE;

    private static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(ByteBufferPool.class.getSimpleName());

    /**
     * Lock-free queue, so buffers can be polled and added from many threads without holding
     * waitLock.
     */
    private final Queue<ManagedByteBuffer> freeBuffers = new ConcurrentLinkedQueue<>();
    /**
     * Raised for each buffer created and lowered only when returnBuffer drops a batch, so it
     * counts pooled buffers plus those in use.
     */
    private final AtomicInteger allocatedBuffers = new AtomicInteger();
    /**
     * Stays null until initialize runs, which is why getBuffer checks it first.
     */
    private ByteBufferPoolConfig config;
    private SimpleCallbackAPI<Void> allocationMaxTimeoutCallback;
    private SimpleCallbackAPI<Void> immediateMaxTimeoutCallback;

    /**
     * Ids start at 1 and only tag buffers for logging.
     */
    private final AtomicInteger idGen = new AtomicInteger();

    private final Object waitLock = new Object();
    /**
     * Volatile so that returnBuffer can read it without taking waitLock; it is written only while
     * waitLock is held.
     */
    private volatile boolean isWaiting = false;

    private ByteBufferPool() {
    }

    /**
     * Allocate a new buffer.
     *
     * @return New buffer
     */
    private ManagedByteBuffer makeNewBuffer() {
        // Ids come from their own counter, so dropped buffers never reduce them and ids are not
        // reused.
        final int id = idGen.incrementAndGet();

        final int bufferSize = config.getBufferSize();

        // Create a new buffer all the time
        final ManagedByteBuffer newBuffer = new ManagedByteBuffer(id, bufferSize);
        // Counted only after construction succeeds, so an OutOfMemoryError from the allocation
        // leaves the count unchanged.
        allocatedBuffers.incrementAndGet();
        return newBuffer;
    }

    private void returnBuffers(Queue<ManagedByteBuffer> buffers) {
        for (ManagedByteBuffer buffer : buffers) {
            returnSingle(buffer);
        }
        // One wake-up is sent after the whole batch is queued, not one per buffer.
        signalImmediateMax();
    }

    private void returnSingle(ManagedByteBuffer buffer) {
        // Throws IllegalStateException on a second return, which keeps one buffer from sitting in
        // the free queue twice and being handed to two users.
        Preconditions.checkState(!buffer.isReturned(), "Buffer returned multiple times");
        // Copies are neither marked returned nor queued, so they simply fall out of use.
        if (buffer.isCopy()) {
            // Don't pool fake buffers
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("Buffer{} was a copy for resend, don't pool", buffer.getId());
            }
        } else {
            buffer.setReturned(true);
            freeBuffers.add(buffer);
        }
    }

    private void signalImmediateMax() {
        // Need to send a notify if input is waiting for buffers
        synchronized (waitLock) {
            // Checked under the same lock the getter holds while it tests the queue and starts
            // waiting, so a buffer added in between still produces a notify once the getter is
            // waiting.
            if (isWaiting) {
                waitLock.notifyAll();
            }
        }
    }

    private void waitForImmediateMax() {
        // Below the immediate limit getters never wait.
        if (allocatedBuffers.get() < config.getImmediateMax()) {
            return;
        }
        // The timeout depends on which limit has been reached: with immediateMax 200 and
        // allocationMax 400, a count of 250 uses the immediate-max timeout and 400 uses the
        // allocation-max timeout.
        boolean performAllocationMaxCheck = allocatedBuffers.get() >= config.getAllocationMax();
        long timeout = performAllocationMaxCheck ?
                config.getAllocationMaxWaitTimeoutMS() : config.getImmediateMaxWaitTimeoutMS();
        long timeBeforeTryAcquire = 0;
        if (LOGGER.isTraceEnabled()) {
            timeBeforeTryAcquire = System.currentTimeMillis();
            LOGGER.trace("Before tryAcquire: " + timeBeforeTryAcquire);
        }
        synchronized (waitLock) {
            // Re-checks the queue after every wake-up and waits only for the time left: with a
            // 1000 ms timeout and a wake-up after 300 ms with no buffer, it waits at most 700 ms
            // more. The timeout > 0 test also keeps wait(0), which would block with no time limit,
            // from being called.
            while (freeBuffers.isEmpty() && timeout > 0) {
                long waitStart = System.currentTimeMillis();
                try {
                    LOGGER.warn("Waiting: allocated={} free={} max={}/{}/{}",
                            allocatedBuffers.get(),
                            freeBuffers.size(),
                            config.getPooledMax(),
                            config.getImmediateMax(),
                            config.getAllocationMax());
                    isWaiting = true;
                    waitLock.wait(timeout);
                } catch (InterruptedException ex) {

                }
                long waitEnd = System.currentTimeMillis();
                timeout -= (waitEnd - waitStart);
            }
            isWaiting = false;
        }
        // If the wait ends with the queue still empty, the callback for the reached limit runs;
        // unless it throws, getBuffer then goes on and allocates a new buffer.
        if (freeBuffers.isEmpty()) {
            if (performAllocationMaxCheck) {
                allocationMaxTimeoutCallback.callback(null);
            } else {
                immediateMaxTimeoutCallback.callback(null);
            }
        }

        if (LOGGER.isTraceEnabled()) {
            long timeAfterTryAcquire = System.currentTimeMillis();
            LOGGER.trace("After tryAcquire: " + timeAfterTryAcquire + " waited "
                    + (timeAfterTryAcquire - timeBeforeTryAcquire));
        }
    }

    private boolean waitingForImmediateMax() {
        return isWaiting;
    }

    /**
     * Get a new buffer.  The managed byte buffer is created and ready to use.   An
     * existing buffer may be returned, so it will be prepared for use.  After use return
     * with {@link #returnBuffer(int, Queue)}.
     *
     * @return Prepared buffer for use
     */
    public ManagedByteBuffer getBuffer() {
        Preconditions.checkState(config != null, "ByteBufferPool used before initialized");
        // Waiting happens before the queue is polled, so a buffer freed during the wait is picked
        // up in the loop below.
        waitForImmediateMax();

        ManagedByteBuffer managedBuffer;
        // Loops until a buffer is obtained; an OutOfMemoryError during allocation leads to another
        // wait and then a retry.
        do {
            managedBuffer = freeBuffers.poll();
            if (managedBuffer == null) {
                try {
                    managedBuffer = makeNewBuffer();
                } catch (OutOfMemoryError ex) {
                    waitForImmediateMax();
                }
            }
        } while (managedBuffer == null);

        // Clearing resets position and limit and the transferred flag, so a reused buffer starts
        // empty whatever its last user left in it.
        managedBuffer.prepare();

        // Marks the buffer as out again, so the double-return check in returnSingle accepts its
        // next return.
        managedBuffer.setReturned(false);
        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("allocatedBuffers=" + allocatedBuffers + " poolSize=" + freeBuffers.size());
        }

        // Warnings are rate-limited by count: above immediateMax they log at multiples of 100, and
        // between pooledMax and immediateMax at multiples of 500; for example, 500 logs but 600
        // does not.
        if (allocatedBuffers.get() > config.getImmediateMax()) {
            if (allocatedBuffers.get() % 100 == 0) {
                LOGGER.warn("Allocated buffers: " + allocatedBuffers.get()
                        + " immediateMax: " + config.getImmediateMax()
                        + " allocationMax: " + config.getAllocationMax());
            }
        } else if (allocatedBuffers.get() > config.getPooledMax()) {
            if (allocatedBuffers.get() % 500 == 0) {
                LOGGER.warn("Allocated buffers: " + allocatedBuffers.get()
                        + " pooledMax: " + config.getPooledMax()
                        + " allocationMax: " + config.getAllocationMax());
            }
        }

        return managedBuffer;
    }

    /**
     * Must run before getBuffer; both callbacks are invoked by waitForImmediateMax when a wait
     * times out.
     */
    public void initialize(ByteBufferPoolConfig config, SimpleCallbackAPI<Void> allocationMaxTimeoutCallback,
                           SimpleCallbackAPI<Void> immediateMaxTimeoutCallback) {
        this.config = config;
        this.allocationMaxTimeoutCallback = allocationMaxTimeoutCallback;
        this.immediateMaxTimeoutCallback = immediateMaxTimeoutCallback;
    }

    /**
     * Return a list of managed byte buffers back to the pool for re-use.
     */
    public void returnBuffer(int connectionId, Queue<ManagedByteBuffer> buffers) {

        if (LOGGER.isTraceEnabled()) {
            for (ManagedByteBuffer byteBuffer : buffers) {
                LOGGER.trace("returnedBuffer, bufferId=" + byteBuffer.getId() + " poolSize=" + freeBuffers.size()
                        + " handlerId=" + connectionId);
            }
        }


        // Above pooledMax a returned batch is kept only if a getter is waiting for it; otherwise
        // it is not queued and the count drops by the batch size. For example, with pooledMax 100,
        // 120 allocated and no waiter, returning 3 buffers leaves the count at 117.
        if (allocatedBuffers.get() > config.getPooledMax()) {
            boolean waitingForPipe = waitingForImmediateMax();

            if (waitingForPipe) {
                returnBuffers(buffers);
            } else {
                // Outside trace logging, the warning appears only when the count is a multiple of
                // 100.
                if (LOGGER.isTraceEnabled() || allocatedBuffers.get() % 100 == 0) {
                    LOGGER.warn("Waiting: allocated={} free={} max={}/{}/{}",
                            allocatedBuffers.get(),
                            freeBuffers.size(),
                            config.getPooledMax(),
                            config.getImmediateMax(),
                            config.getAllocationMax());
                }
                // Buffer will be GC'ed, decrement our counter
                allocatedBuffers.addAndGet(-buffers.size());
            }
        } else {
            // At or below pooledMax every non-copy buffer in the batch goes back to the free
            // queue.
            returnBuffers(buffers);
        }
    }

    /**
     * Return a single managed byte buffer back to the pool for re-use.
     */
    public void returnBuffer(ManagedByteBuffer buffer) {
        // A single return is always queued, unless it is a copy, whatever the count is, and then a
        // waiting getter is woken.
        returnSingle(buffer);
        signalImmediateMax();
    }
}
