package com.velledex.cacheengine.vpn;

import static org.junit.Assert.assertEquals;

import app.net.icmp.packet.OnesComplementChecksum;

import java.nio.ByteBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** VPN capture: the native checksum over direct tun buffers agrees with the Java one. */
@RunWith(RobolectricTestRunner.class)
public class VPNHelperTest {

    @Test
    public void nativeOnesSumMatchesJavaChecksumIncludingOddTail() {
        byte[] data = new byte[1001];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 37 + 11);
        }
        ByteBuffer direct = ByteBuffer.allocateDirect(data.length + 8);
        direct.position(8);
        direct.put(data);
        long expected = OnesComplementChecksum.INSTANCE.accumulate(0x1234, data, 0, data.length);
        assertEquals(expected, VPNHelper.onesSum(0x1234, direct, 8, data.length));
        assertEquals(-1L, VPNHelper.onesSum(0, ByteBuffer.allocate(16), 0, 16));
    }
}
