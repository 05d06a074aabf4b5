/*
 * Contract for a packet capture target: call open before any of the three write methods, and close
 * when capture ends.
 */
package app.pcap;

import com.velledex.net.packets.IPPacket;

import app.net.icmp.packet.IpPacketBuilder;
import app.net.icmp.packet.TcpPacket;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public interface PcapSink {
    void open(File pcapFile) throws IOException;

    void writeUdpPacket(IPPacket udpPacket, ByteBuffer clientBuffer) throws IOException;

    void writeTcpPacket(IPPacket tcpPacket, TcpPacket tcpHeaderOnly) throws IOException;

    void writeIpPacket(IpPacketBuilder tcpUdpBuilder, ByteBuffer payload) throws IOException;

    void close();
}
