/*
 * Assembles an IPv4 or IPv6 header at the start of a big-endian ByteBuffer sized header plus
 * payload, choosing the version from the source address class, and keeps a small pseudo-header
 * buffer for transport checksums. Setters and getters address header fields at fixed offsets, the
 * address ones through the buffer position. buildAndSum fills the length fields, for IPv4 also the
 * header checksum, and returns a partial ones' complement sum of the pseudo header and both
 * addresses for a subclass to carry into its own checksum. setProtocol has to run before
 * buildAndSum so that the pseudo header holds the protocol.
 */
package app.net.icmp.packet;

import com.velledex.utilities.ByteBufferHelper;

import app.settings.Asserts;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class IpPacketBuilder {

    /**
     * Byte offsets into the IPv6 header: payload length, next header, hop limit and the two
     * 16-byte addresses.
     */
    public static final int OFFSET6_PAYLOAD_LEN = 4;
    public static final int OFFSET6_PROTOCOL = 6;
    public static final int OFFSET6_HOP = 7;
    public static final int OFFSET6_SRC = 8;
    public static final int OFFSET6_DST = 24;

    /**
     * Byte offsets into the IPv4 header.
     */
    public static final int OFFSET4_TOTAL_LEN = 2;
    public static final int OFFSET4_ID = 4;

    public static final int OFFSET4_PROTOCOL = 9;
    public static final int OFFSET4_TTL = 8;
    public static final int OFFSET4_CHECKSUM = 10;
    public static final int OFFSET4_SRC = 12;
    public static final int OFFSET4_DST = 16;
    /**
     * Protocol byte in the 4-byte IPv4 pseudo buffer; its length field sits at bytes 2 and 3.
     */
    public static final int PSEUDO_OFFSET_PROTOCOL = 1;

    /**
     * Next-header byte, the last of the 8-byte IPv6 pseudo buffer.
     */
    public static final int PSEUDO_OFFSET_PROTOCOL6 = 7;

    /**
     * Written as the initial IPv4 TTL.
     */
    public static final int TTL_INSIDE_MIN = 64;
    public final ByteBuffer PSEUDO_HEADERv4;
    public final ByteBuffer PSEUDO_HEADERv6;
    private final ChecksumAlgorithm checksumMethod = OnesComplementChecksum.INSTANCE;
    public byte version;
    /**
     * 20 for IPv4, 40 for IPv6; the transport header starts at this offset.
     */
    public int ipHeaderLen;
    public ByteBuffer buffer;

    public IpPacketBuilder(InetAddress source, InetAddress destination, int payloadLength) {

        if (source instanceof Inet4Address) {
            // zero, protocol and the 16-bit transport length; the addresses are summed from buffer
            PSEUDO_HEADERv4 = ByteBuffer.wrap(new byte[]{0, 0, 0, 0});
            PSEUDO_HEADERv6 = null;

            version = 4;

            // Fixed 20-byte header without options, so the buffer holds 20 + payloadLength bytes.
            ipHeaderLen = 20;
            buffer = ByteBuffer.allocate(ipHeaderLen + payloadLength);
            buffer.order(ByteOrder.BIG_ENDIAN);
            buffer.put((byte) 69); //Version 4, header length of 5 words
            buffer.put((byte) 0);
            buffer.putShort((short) (ipHeaderLen + payloadLength)); //Total Size Setting now. May be changed later.
            buffer.put(new byte[]{0, 0, 0x40, 0}); //Identification, flags (don't fragment), fragment offset
            buffer.put(new byte[]{TTL_INSIDE_MIN, 0, 0, 0}); //TTL, protocol (set later), header checksum
            //Write source
            buffer.put(source.getAddress());
            //Write Destination
            buffer.put(destination.getAddress());


        } else if (source instanceof Inet6Address) {
            PSEUDO_HEADERv4 = null;
            // transport length, three zero bytes and the next header; addresses are summed from buffer
            PSEUDO_HEADERv6 = ByteBuffer.wrap(new byte[]{0, 0, 0, 0, 0, 0, 0, 0});
            version = 6;
            // The IPv6 header is always 40 bytes: 8 fixed bytes and two 16-byte addresses.
            ipHeaderLen = 40;

            buffer = ByteBuffer.allocate(ipHeaderLen + payloadLength);
            buffer.order(ByteOrder.BIG_ENDIAN);
            buffer.put(new byte[]{0x60, 0, 0, 0}); //Version 6, traffic class and flow label 0
            buffer.putShort((short) (payloadLength)); //Payload Size Setting now. May be changed later.
            // Held only until setProtocol writes the real next header.
            buffer.put((byte) 6); //Next Header
            buffer.put((byte) 64); //Hop Limit
            buffer.put(source.getAddress());
            buffer.put(destination.getAddress());

        } else {
            // For any other address class no buffer is allocated and version stays 0, so the
            // version switches below take their default branch.
            PSEUDO_HEADERv4 = null;
            PSEUDO_HEADERv6 = null;
        }
    }

    /**
     * Only IPv4 has an identification field, so packetId is ignored for IPv6; an unknown version
     * adds nothing to the sum.
     */
    public long buildAndSum(final int packetId, final int payloadLength) {

        switch (version) {
            case 4:
                return buildAndSum4(packetId, payloadLength);
            case 6:
                return buildAndSum6(payloadLength);
            default:
                return 0;
        }
    }

    /**
     * The total length written is capacity plus payloadLength, so a 28-byte echo packet quoting 28
     * request bytes records 56; the header checksum is then computed over all 20 header bytes.
     */
    public long buildAndSum4(final int packetId, final int payloadLength) {
        //Write total length and packet id, then calculate the header checksum
        //Do intermediate checksum from the pseudo header

        buffer.putShort(OFFSET4_TOTAL_LEN, (short) (buffer.capacity() + payloadLength));
        // Only the low 16 bits of packetId fit the identification field.
        buffer.putShort(OFFSET4_ID, (short) (packetId & 0xFFFF));
        buffer.putShort(OFFSET4_CHECKSUM, (short) 0); //Reset checksum being summed
        // Complement of the header's ones' complement sum, taken while the checksum field is zero;
        // its low 16 bits become the checksum.
        long sum = ~checksumMethod.accumulateBuffer(0, buffer, 0, ipHeaderLen);
        buffer.putShort(OFFSET4_CHECKSUM, (short) (sum & 0xFFFF));
        // The pseudo length is the transport length without the IP header: 28 - 20 + 28 = 36 in
        // the example above, stored at offset 2, the pseudo buffer's length field.
        PSEUDO_HEADERv4.putShort(OFFSET4_TOTAL_LEN, (short) (buffer.capacity() - ipHeaderLen + payloadLength));
        // Sum of the zero byte, the protocol and the length; the addresses are not copied but
        // summed straight from buffer.
        long totalSum = checksumMethod.accumulateBuffer(0, PSEUDO_HEADERv4, 0, PSEUDO_HEADERv4.capacity());
        //Add source and destination addresses
        return checksumMethod.accumulateBuffer(totalSum, buffer, OFFSET4_SRC, 8);
    }

    public long buildAndSum6(final int payloadLength) {

        //Write the Payload Length .. Total Length - Header Length
        buffer.putShort(OFFSET6_PAYLOAD_LEN, (short) (buffer.capacity() - ipHeaderLen + payloadLength));
        // OFFSET6_DST + 16 - OFFSET6_SRC is 32, covering the source and destination addresses.
        long headerSum = checksumMethod.accumulateBuffer(0, buffer, OFFSET6_SRC, OFFSET6_DST + 16 - OFFSET6_SRC);
        //Construct the pseudo header for checksum
        PSEUDO_HEADERv6.putShort(0, (short) (buffer.capacity() - ipHeaderLen + payloadLength));
        // Adds the 8 pseudo bytes, whose first two now hold the same length and whose last holds
        // the next header from setProtocol.
        return checksumMethod.accumulateBuffer(headerSum, PSEUDO_HEADERv6, 0, PSEUDO_HEADERv6.capacity());

    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    /**
     * Copies the destination address out with a relative get, leaving the buffer position just
     * past it; for an unknown version null is returned if Asserts.check returns.
     */
    public byte[] getDest() {
        byte[] addrBuffer = null;
        switch (version) {
            case 4:
                addrBuffer = new byte[4];
                ByteBufferHelper.position(buffer, OFFSET4_DST);
                this.buffer.get(addrBuffer);
                break;
            case 6:
                addrBuffer = new byte[16];
                ByteBufferHelper.position(buffer, OFFSET6_DST);
                this.buffer.get(addrBuffer);
                break;
            default:
                Asserts.check(false, "Not possible");
                break;
        }
        return addrBuffer;
    }

    public int getIpHeaderLength() {
        return ipHeaderLen;
    }

    /**
     * Protocol byte for IPv4, next header for IPv6, 0 otherwise.
     */
    public byte getProtocol() {
        switch (version) {
            case 4:
                return buffer.get(OFFSET4_PROTOCOL);
            case 6:
                return buffer.get(OFFSET6_PROTOCOL);
            default:
                return 0;
        }
    }

    /**
     * Same as getDest for the source field, and it also moves the buffer position.
     */
    public byte[] getSrc() {
        byte[] addrBuffer = null;
        switch (version) {
            case 4:
                addrBuffer = new byte[4];
                ByteBufferHelper.position(buffer, OFFSET4_SRC);
                this.buffer.get(addrBuffer);
                break;
            case 6:
                addrBuffer = new byte[16];
                ByteBufferHelper.position(buffer, OFFSET6_SRC);
                this.buffer.get(addrBuffer);
                break;
            default:
                Asserts.check(false, "Not possible");
                break;
        }
        return addrBuffer;
    }

    public byte getVersion() {
        return version;
    }

    /**
     * Relative put at the destination field; the address must match the header's family, since a
     * 16-byte address in an IPv4 header would run past the 4-byte field.
     */
    public void setDest(InetAddress dest) {
        switch (version) {
            case 4:
                ByteBufferHelper.position(buffer, OFFSET4_DST);
                buffer.put(dest.getAddress());
                break;
            case 6:
                ByteBufferHelper.position(buffer, OFFSET6_DST);
                buffer.put(dest.getAddress());
                break;
            default:
                Asserts.check(false, "Not possible");
                break;
        }
    }

    /**
     * Byte 6 of an IPv4 header holds the flags and the high fragment-offset bits; IPv6 has no such
     * field, so the call does nothing there.
     */
    public void setFlags(int value) {
        if (version == 4) {
            buffer.put(6, (byte) (value & 0xFF));
        }
    }

    /**
     * Writes byte 7 whatever the version; in an IPv6 header that is the hop limit.
     */
    public void setHop(int value) {
        buffer.put(7, (byte) value);
    }

    /**
     * Writes both the header and the pseudo buffer, so the checksums from buildAndSum include the
     * protocol.
     */
    public void setProtocol(byte value) {
        switch (version) {
            case 4:
                buffer.put(OFFSET4_PROTOCOL, value);
                PSEUDO_HEADERv4.put(PSEUDO_OFFSET_PROTOCOL, value);
                break;
            case 6:
                buffer.put(OFFSET6_PROTOCOL, (value));
                PSEUDO_HEADERv6.put(PSEUDO_OFFSET_PROTOCOL6, value);
                break;
            default:
                Asserts.check(false, "Not possible");
                break;
        }

    }

    public void setSrc(InetAddress src) {
        switch (version) {
            case 4:
                ByteBufferHelper.position(buffer, OFFSET4_SRC);
                buffer.put(src.getAddress());
                break;
            case 6:
                ByteBufferHelper.position(buffer, OFFSET6_SRC);
                buffer.put(src.getAddress());
                break;
            default:
                Asserts.check(false, "Not possible");
                break;
        }

    }

    /**
     * IPv6 has no TTL field; its hop limit is set through setHop.
     */
    public void setTTL(int value) {
        if (version == 4) {
            buffer.put(OFFSET4_TTL, (byte) (value));
        }

    }

}
