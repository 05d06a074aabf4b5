package app.net.icmp.packet;

import java.nio.ByteBuffer;

/**
 * Accumulates a 16-bit ones' complement sum over a range of bytes.
 */
public interface ChecksumAlgorithm {


    long accumulate(long sum, byte[] arr, int offset, int length);


    long accumulateBuffer(long sum, ByteBuffer buffer, int offset, int length);
}
