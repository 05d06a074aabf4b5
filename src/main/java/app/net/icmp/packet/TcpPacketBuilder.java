/*
 * Fills the TCP header that follows the IP header in the buffer inherited from IpPacketBuilder:
 * ports, protocol 6, the data-offset nibble, and later sequence, ack, flags and checksum. The
 * checksum starts from buildAndSum's pseudo-header sum, adds the header with the checksum field
 * zeroed and optionally a payload, then stores the complement. Call a checksum method last, after
 * options and window are written, since it sums the header as it stands.
 */
package app.net.icmp.packet;

import com.velledex.utilities.ByteBufferHelper;

import java.net.InetAddress;
import java.nio.ByteBuffer;

public class TcpPacketBuilder extends IpPacketBuilder {
    public final ChecksumAlgorithm checksumCalculator = OnesComplementChecksum.INSTANCE;
    /**
     * TCP header length in bytes, counting the 20 fixed bytes; it must be a multiple of 4.
     */
    public int optionsLength;

    public TcpPacketBuilder(InetAddress srcAddr, int srcPort, InetAddress destAddress, int destPort) {
        this(srcAddr, srcPort, destAddress, destPort, 20);
    }

    public TcpPacketBuilder(InetAddress srcAddr, int srcPort, InetAddress destAddress, int destPort, int optionsLength) {
        super(srcAddr, destAddress, optionsLength);
        this.optionsLength = optionsLength;
        setProtocol((byte) 6);
        setPorts(srcPort, destPort);
        // Writes length/4 into the upper nibble: 24 bytes becomes 6 << 4 = 0x60.
        buffer.put(ipHeaderLen + 12, (byte) ((optionsLength / 4) << 4));
        buffer.putShort(ipHeaderLen + 14, (short) 0);
    }

    /**
     * Adds the option sizes to 20 and rounds up to a multiple of 4: (4, 10) gives 34, rounded to
     * 36.
     */
    public static int computeHeaderLength(int... options) {
        int minLength = 20;
        for (int option : options) {
            minLength += option;
        }
        return (int) (Math.ceil(((float) minLength) / 4.0f) * 4);
    }

    public void setPorts(int srcPort, int destPort) {
        buffer.putShort(ipHeaderLen, (short) srcPort);
        buffer.putShort(ipHeaderLen + 2, (short) destPort);
    }

    public long computeChecksum(int ipId, long seq, long ack, int flags) {
        long checksum = computePseudoChecksum(ipId, seq, ack, flags, 0);
        // Takes the complement and keeps 16 bits. The buffer is rewound after the store so it
        // reads from the start.
        checksum = ~checksum;
        checksum &= 0xffff;
        buffer.putShort(ipHeaderLen + 16, (short) checksum);
        ByteBufferHelper.rewind(buffer);
        return checksum;
    }

    public long computeChecksumWithPayload(int ipId, long seq, long ack, int flags, ByteBuffer payload) {
        long checksum = computePseudoChecksum(ipId, seq, ack, flags, payload.remaining());
        checksum = checksumCalculator.accumulateBuffer(checksum, payload, payload.position(), payload.remaining());
        checksum = ~checksum;
        checksum &= 0xffff;
        buffer.putShort(ipHeaderLen + 16, (short) checksum);
        ByteBufferHelper.rewind(buffer);
        return checksum;
    }

    public long computePseudoChecksum(int ipId, long seq, long ack, int flags, int payloadLength) {
        // Writes seq, ack and flags and zeroes the checksum field before summing, so the sum
        // covers the final header values.
        long pseudoChecksum = buildAndSum(ipId, payloadLength);
        buffer.putInt(ipHeaderLen + 4, (int) seq);
        buffer.putInt(ipHeaderLen + 8, (int) ack);
        buffer.put(ipHeaderLen + 13, (byte) flags);
        buffer.putShort(ipHeaderLen + 16, (short) 0);
        return checksumCalculator.accumulateBuffer(pseudoChecksum, buffer, ipHeaderLen, optionsLength);
    }

    public int getOptionsLength() {
        return optionsLength;
    }

    public void setWindow(int window) {
        buffer.putShort(ipHeaderLen + 14, (short) window);
    }
}
