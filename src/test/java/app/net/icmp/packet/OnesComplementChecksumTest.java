package app.net.icmp.packet;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnesComplementChecksumTest {

    // An IPv4 header with its checksum field zeroed; its checksum is 0xb861.
    private static final byte[] HEADER = {
        0x45, 0x00, 0x00, 0x73, 0x00, 0x00, 0x40, 0x00, 0x40, 0x11, 0x00, 0x00,
        (byte) 0xc0, (byte) 0xa8, 0x00, 0x01, (byte) 0xc0, (byte) 0xa8, 0x00, (byte) 0xc7
    };

    @Test
    public void heapAndDirectBuffersGiveTheIpHeaderChecksum() {
        long heap = OnesComplementChecksum.INSTANCE.accumulate(0, HEADER, 0, HEADER.length);
        assertEquals(0xb861, ~heap & 0xFFFF);

        ByteBuffer direct = ByteBuffer.allocateDirect(HEADER.length + 1);
        direct.put(HEADER).put((byte) 0x01);
        long odd = OnesComplementChecksum.INSTANCE.accumulateBuffer(0, direct, 0, HEADER.length + 1);
        assertEquals(OnesComplementChecksum.INSTANCE.accumulate(0, new byte[] {0x01}, 0, 1) + heap, odd);
    }
}
