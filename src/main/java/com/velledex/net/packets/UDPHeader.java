package com.velledex.net.packets;

import com.velledex.utilities.ByteBufferHelper;

import app.net.icmp.packet.ChecksumAlgorithm;
import app.net.icmp.packet.IpPacketBuilder;
import app.net.icmp.packet.OnesComplementChecksum;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

/**
 * Represents UDP packet which can be built from scratch and is derived from {@link IpPacketBuilder}.
 *
 */
public class UDPHeader extends IpPacketBuilder {

    /**
     * UDP port number for TLS connections
     */
    public static final int PORT_TLS = 443;
    /**
     * Port number for multicast DNS
     */
    public static final int PORT_DNS_MULTICAST = 5353;

    public static final short UDPHEADERLEN = 8;

    private static final int OFFSET_SRCPORT = 0;
    private static final int OFFSET_DESTPORT = 2;
    private static final int OFFSET_LENGTH = 4;
    private static final int OFFSET_CHECKSUM = 6;

    private final ChecksumAlgorithm checksumMethod;

    public UDPHeader(InetAddress src, InetAddress dest) {
        super(src, dest, UDPHEADERLEN);
        checksumMethod = OnesComplementChecksum.INSTANCE;
        super.setProtocol((byte) 17); // UDP
    }

    public static int getDestinationPort(ByteBuffer buf, int offset) {
        return (buf.getShort(offset + OFFSET_DESTPORT) & 0xFFFF);
    }

    public static int getSourcePort(ByteBuffer buf, int offset) {
        return (buf.getShort(offset + OFFSET_SRCPORT) & 0xFFFF);
    }

    private void setDestPort(int port) {
        buffer.putShort(ipHeaderLen + OFFSET_DESTPORT, (short) port);
    }

    /**
     * Build a UDP packet with all necessary header information (length, checksum, ...) from scratch.
     *
     * @param phs bytes summation sum of the IP pseudo header
     * @param pa  source socket address
     * @param pb  destination socket address
     * @param data payload data
     * @param finalBuild compute the UDP checksum (always done for IPv6)
     */
    public void build(int phs, InetSocketAddress pa, InetSocketAddress pb, ByteBuffer data, boolean finalBuild) {
        setSrc(pa.getAddress());
        setSrcPort(pa.getPort());
        setDest(pb.getAddress());
        setDestPort(pb.getPort());

        // The pseudo header sum from the builder seeds the checksum; the length must be read
        // before the payload is consumed.
        long sum = buildAndSum(phs, data.remaining());

        // also set UDP total length
        buffer.putShort(ipHeaderLen + OFFSET_LENGTH, (short) (data.remaining() + UDPHEADERLEN));

        // zero the checksum field; it stays 0 unless the checksum is computed below
        buffer.putShort(ipHeaderLen + OFFSET_CHECKSUM, (short) 0);

        // IPv4 allows an all-zero UDP checksum, but IPv6 requires it, so it is always computed
        // there.
        if (finalBuild || version == IPPacket.IPv6) {
            // Accumulate UDP header: source and destination port, length and checksum
            sum = checksumMethod.accumulateBuffer(sum, buffer, ipHeaderLen, 8);

            // Accumulate payload
            int payload_position = data.position();
            sum = checksumMethod.accumulateBuffer(sum, data, payload_position, data.remaining());

            // The ones complement of the folded sum is stored; only the low 16 bits are written.
            sum = ~sum;

            // Store the final checksum
            buffer.putShort(ipHeaderLen + OFFSET_CHECKSUM, (short) (0xffff & sum));
        }

        // Leaves the buffer at position zero, ready to be read from the start of the IP header.
        ByteBufferHelper.rewind(buffer);
    }


    @Override
    public long buildAndSum6(int dataLen) {
        long sum = 0;

        int totalLen = dataLen + UDPHEADERLEN;

        // Length, assumes header is 8 bytes
        buffer.putShort(OFFSET_LENGTH, (short) (totalLen));

        // Accumulate the IPv6 source and destination addresses
        sum = checksumMethod.accumulateBuffer(sum, buffer, 8, 32);

        // The pseudo header's upper-layer length holds the UDP length, header included.
        PSEUDO_HEADERv6.putInt(0, totalLen);
        sum = checksumMethod.accumulateBuffer(sum, PSEUDO_HEADERv6, 0, PSEUDO_HEADERv6.capacity());

        return sum;
    }

    public short getChecksum() {
        return buffer.getShort(ipHeaderLen + OFFSET_CHECKSUM);
    }

    public short getDstPort() {
        // Returned as a signed short; mask with 0xFFFF for ports above 32767, as the static
        // getters do.
        return buffer.getShort(ipHeaderLen + OFFSET_DESTPORT);
    }


    public short getSrcPort() {
        return buffer.getShort(ipHeaderLen + OFFSET_SRCPORT);
    }

    public void setSrcPort(int port) {
        buffer.putShort(ipHeaderLen + OFFSET_SRCPORT, (short) port);
    }
}
