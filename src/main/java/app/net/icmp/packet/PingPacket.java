/*
 * Extends TcpPacketBuilder with room for a single 10-byte TCP option and writes its kind and
 * length bytes. The accessors read and write 32-bit fields inside that option at fixed offsets
 * from ipHeaderLen + 20, where the option area starts right after the fixed TCP header. Option
 * byte 0 is the kind, byte 1 the length, bytes 2 to 5 the checksum field and bytes 6 to 9 the
 * sequence field.
 */
package app.net.icmp.packet;

import java.net.InetAddress;

/**
 * Packet with a 10-byte option written after the 20-byte TCP header.
 */
public class PingPacket extends TcpPacketBuilder {

    /**
     * @param srcAddr   src IP
     * @param srcPort   src port
     * @param dstAddr   dst IP
     * @param dstPort   dst port
     */
    public PingPacket(final InetAddress srcAddr, final int srcPort,
                      final InetAddress dstAddr, final int dstPort) {
        // computeHeaderLength(10) sizes the header to hold the option. The writes below assume the
        // option sits directly after the 20-byte TCP header.
        super(srcAddr, srcPort, dstAddr, dstPort, TcpPacketBuilder.computeHeaderLength(10));
        // option kind 8
        this.buffer.put(ipHeaderLen + 20, (byte) 0x08);
        // option length 10
        this.buffer.put(ipHeaderLen + 20 + 1, (byte) 0x0A);
    }

    public long getSequence() {
        // Reads the four bytes at option offsets 6 through 9.
        return buffer.getInt(ipHeaderLen + 20 + 6);
    }

    public void setSequence(final long newSequence) {
        // The int cast stores only the low 32 bits of newSequence, and any higher bits are
        // dropped.
        buffer.putInt(ipHeaderLen + 20 + 6, (int) newSequence);
    }

    public void setChecksum(final long sum) {
        // Writes option bytes 2 through 5, between the length byte and the sequence field, keeping
        // only the low 32 bits of sum.
        buffer.putInt(ipHeaderLen + 20 + 2, (int) sum);
    }
}
