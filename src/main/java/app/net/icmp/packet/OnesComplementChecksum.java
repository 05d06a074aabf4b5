/*
 * Implements ChecksumAlgorithm by adding big-endian 16-bit words into the running sum and folding
 * any carry above bit 15 back into the low end after each addition; an odd last byte counts as the
 * high half of a word with a zero low byte. The result is not complemented; callers do that.
 */
package app.net.icmp.packet;

import java.nio.ByteBuffer;

public class OnesComplementChecksum implements ChecksumAlgorithm {


    public static ChecksumAlgorithm INSTANCE = new OnesComplementChecksum();


    @Override
    public long accumulate(long sum, byte[] arr, int idx, int length) {
        int i = idx;
        int len = length;
        while (len > 1) {

            // The masks stop negative bytes from sign-extending, so byte 0x80 gives 0x8000 rather
            // than a negative number.
            long inputSum = ((arr[i] << 8) & 0xFF00);
            inputSum |= (arr[i + 1]) & 0xFF;
            sum += inputSum;
            //Wrap carry over addition to lower 16 bits
            if (((sum & 0xFFFF0000) > 0)) {
                // For example 0xFFFF + 0x0001 = 0x10000 folds to 0x0000 + 1 = 0x0001.
                sum = sum & 0xFFFF;
                sum += 1;
            }
            i += 2;
            len -= 2;
        }
        if (len > 0) {
            sum += (arr[i] << 8 & 0xFF00);
            if ((sum & 0xFFFF0000) > 0) {
                sum = sum & 0xFFFF;
                sum += 1;
            }
        }
        return sum;
    }


    @Override
    public long accumulateBuffer(long sum, ByteBuffer buffer, int idx, int length) {
        int i = idx;
        int len = length;

        // Heap buffers are summed straight from their backing array at the same index; direct
        // buffers use absolute gets, which leave the position untouched.
        if (!buffer.isDirect()) {
            return accumulate(sum, buffer.array(), i, length);
        }

        while (len > 1) {
            long inputSum = ((buffer.get(i) << 8) & 0xFF00);
            inputSum |= (buffer.get(i + 1)) & 0xFF;
            sum += inputSum;
            //Wrap carry over addition to lower 16 bits
            if (((sum & 0xFFFF0000) > 0)) {
                sum = sum & 0xFFFF;
                sum += 1;
            }
            i += 2;
            len -= 2;
        }
        if (len > 0) {
            sum += (buffer.get(i) << 8 & 0xFF00);
            if ((sum & 0xFFFF0000) > 0) {
                sum = sum & 0xFFFF;
                sum += 1;
            }
        }
        return sum;

    }
}
