package app.cache.vpn;

import com.velledex.cacheengine.vpn.VPNHelper;
import com.velledex.utilities.logging.MoboLogger;

import app.net.icmp.packet.OnesComplementChecksum;

import java.nio.ByteBuffer;

import org.slf4j.Logger;

/**
 * Checksum that uses the native helper for direct buffers.
 */
public class VpnChecksumProvider extends OnesComplementChecksum {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(VpnChecksumProvider.class.getSimpleName());

    public static void install() {
        // Replaces the shared instance for all later checksum callers.
        INSTANCE = new VpnChecksumProvider();
    }

    /**
     * Compute checksum without consuming buffer data
     *
     * @param sum    running sum
     * @param buffer buffer holding the data
     * @param index  offset of the data
     * @param len    number of bytes to sum
     */
    @Override
    public long accumulateBuffer(long sum, ByteBuffer buffer, int index, int len) {
        if (LOG.isTraceEnabled())
            LOG.trace(String.format("checksum start: pos=%d rem=%d sum=%x",
                                    buffer.position(), buffer.remaining(), sum));

        if (buffer.isDirect()) {
            sum = VPNHelper.onesSum(sum, buffer, index, len);
            // A return of -1 is taken as the native error signal, not as a sum value.
            if (sum == -1L)
                throw new IllegalArgumentException("Not a direct buffer or invalid range");
            return sum;
        }
        return super.accumulateBuffer(sum, buffer, index, len);
    }
}
