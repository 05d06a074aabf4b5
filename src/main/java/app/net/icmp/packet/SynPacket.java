/*
 * Builds a TCP SYN with options written right after the 20-byte TCP header. The first form writes
 * only an MSS option (kind 2, length 4). The second also writes a timestamp option (kind 8, length
 * 10) holding the current time in milliseconds and the echoed senderTs. computeHeaderLength(4, 10)
 * rounds 34 up to a 36-byte header.
 */
package app.net.icmp.packet;

import java.net.InetAddress;

public class SynPacket extends TcpPacketBuilder {

    public SynPacket(InetAddress srcAddr, int srcPort, InetAddress destAddress, int destPort) {
        super(srcAddr, srcPort, destAddress, destPort, 24);
        buffer.put(ipHeaderLen + 20, (byte) 2);
        buffer.put(ipHeaderLen + 20 + 1, (byte) 4);
        buffer.putShort(ipHeaderLen + 20 + 2, (short) 0x59c);
    }

    public SynPacket(InetAddress srcAddr, int srcPort, InetAddress destAddress, int destPort,
                     long senderTs) {
        super(srcAddr, srcPort, destAddress, destPort, computeHeaderLength(4, 10));
        buffer.put(ipHeaderLen + 20, (byte) 2);
        buffer.put(ipHeaderLen + 20 + 1, (byte) 4);
        buffer.putShort(ipHeaderLen + 20 + 2, (short) 0x59c);
        buffer.put(ipHeaderLen + 20 + 4, (byte) 8);
        buffer.put(ipHeaderLen + 20 + 4 + 1, (byte) 10);
        buffer.putInt(ipHeaderLen + 20 + 4 + 2, (int) System.currentTimeMillis());
        buffer.putInt(ipHeaderLen + 20 + 4 + 6, (int) senderTs);
    }
}
