/*
 * Writes captured packets into a pcap file through the pkts library, putting an all-zero Ethernet
 * header in front of each IP packet. Writes build a pkts frame outside the lock, then hold `lock`
 * only to write it to `pcapWriter`. open creates the writer and close drops it. While it is null,
 * a frame is built but not written.
 */
package app.pcap;

import com.velledex.net.packets.IPPacket;
import com.velledex.net.packets.UDPHeader;
import com.velledex.utilities.logging.MoboLogger;

import app.io.StreamUtils;
import app.net.icmp.packet.IpPacketBuilder;
import app.net.icmp.packet.TcpPacket;
import app.net.icmp.packet.TcpPacketBuilder;
import app.settings.FileUtils;

import io.pkts.PcapOutputStream;
import io.pkts.buffer.Buffer;
import io.pkts.buffer.Buffers;
import io.pkts.frame.PcapGlobalHeader;
import io.pkts.frame.PcapRecordHeader;
import io.pkts.packet.MACPacket;
import io.pkts.packet.Packet;
import io.pkts.packet.impl.IPv4PacketImpl;
import io.pkts.packet.impl.IPv6PacketImpl;
import io.pkts.packet.impl.MACPacketImpl;
import io.pkts.packet.impl.PCapPacketImpl;
import io.pkts.packet.impl.TcpPacketImpl;
import io.pkts.packet.impl.UdpPacketImpl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.slf4j.Logger;

public class PcapFileWriter implements PcapSink {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(PcapFileWriter.class.getSimpleName());
    // Ethernet header with zeroed MAC addresses and EtherType IPv4 (0x0800)
    public static final byte[] PCAP_HEADER = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8, 0};
    public final Object lock = new Object();
    /**
     * A single Buffer over PCAP_HEADER, reused as the link-layer header of every frame.
     */
    public final Buffer encoder = Buffers.wrap(PCAP_HEADER);
    public PcapOutputStream pcapWriter;

    public PcapFileWriter() {
    }

    @Override
    public void open(File pcapFile) throws FileNotFoundException {
        if (pcapFile.exists()) {
            int rotated = FileUtils.rotateFiles(pcapFile.getPath(), 3);
            if (rotated < 1) {
                LOG.error("Unable to rotate pcap files");
            }
        }

        FileOutputStream fos = new FileOutputStream(pcapFile, false);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        synchronized(this.lock) {
            if (this.pcapWriter == null) {
                this.pcapWriter = PcapOutputStream.create(PcapGlobalHeader.createDefaultHeader(), bos);
            }

        }

        LOG.warn("Pcap file: {}", pcapFile);
    }

    @Override
    public void writeUdpPacket(IPPacket udpPacket, ByteBuffer clientBuffer) throws IOException {
        // Only IP protocol 17 (UDP) is built; for any other protocol the frame stays null, so
        // nothing is written.
        Packet udpFrame = null;
        if (udpPacket.getProtocol() == 17) {
            udpFrame = this.buildUdpFrame(udpPacket, clientBuffer);
        } else {
            LOG.warn("Unhandled protocol: {}", Integer.valueOf(udpPacket.getProtocol()));
        }

        synchronized(this.lock) {
            if (this.pcapWriter != null && udpFrame != null) {
                this.pcapWriter.write(udpFrame);
            }

        }
    }

    @Override
    public void writeTcpPacket(IPPacket tcpPacket, TcpPacket tcpHeaderOnly) throws IOException {
        Packet tcpFrame = null;
        // Only IP protocol 6 (TCP) is built; for any other protocol nothing is written.
        if (tcpPacket.getProtocol() == 6) {
            tcpFrame = this.buildTcpFrame(tcpPacket, tcpHeaderOnly);
        } else {
            LOG.warn("Unhandled protocol: {}", Integer.valueOf(tcpPacket.getProtocol()));
        }

        synchronized(this.lock) {
            if (this.pcapWriter != null && tcpFrame != null) {
                this.pcapWriter.write(tcpFrame);
            }

        }
    }

    @Override
    public void writeIpPacket(IpPacketBuilder tcpUdpBuilder, ByteBuffer payload) throws IOException {
        Packet frame = null;
        // Dispatches on the builder's protocol. A builder of the wrong class for its protocol also
        // yields a null frame, because buildTcpPacket and buildUdpPacket return null in that case.
        switch(tcpUdpBuilder.getProtocol()) {
            case 6:
                frame = this.buildTcpPacket(tcpUdpBuilder, payload);
                break;
            case 17:
                frame = this.buildUdpPacket(tcpUdpBuilder, payload);
                break;
            default:
                LOG.warn("Unhandled protocol: {}", Byte.valueOf(tcpUdpBuilder.getProtocol()));
        }

        synchronized(this.lock) {
            if (this.pcapWriter != null && frame != null) {
                this.pcapWriter.write(frame);
            }

        }
    }

    @Override
    public void close() {
        synchronized(this.lock) {
            // Setting the field to null under the lock makes later writes drop their frames until
            // open runs again.
            StreamUtils.closeQuietly(this.pcapWriter);
            this.pcapWriter = null;
        }

        LOG.warn("Closed pcap file");
    }

    public final io.pkts.packet.IPPacket buildIpFrame(IpPacketBuilder tcpUdpBuilder) throws IOException {
        return this.buildFrame(tcpUdpBuilder.getBuffer(), tcpUdpBuilder.getIpHeaderLength(), tcpUdpBuilder.getVersion());
    }

    public final io.pkts.packet.IPPacket buildPacketFrame(IPPacket packet) throws IOException {
        return this.buildFrame(packet.getBuffer(), packet.getHeaderLen(), packet.getVersion());
    }

    /**
     * Takes bytes 0 to `len` of the backing array as the IP header, so the header must start at
     * array index 0. Version 4 builds an IPv4 packet and any other value builds an IPv6 one.
     */
    public final io.pkts.packet.IPPacket buildFrame(ByteBuffer header, int len, int version) throws IOException {
        MACPacket ctx = this.newFrameContext();
        return version == 4 ? new IPv4PacketImpl(ctx, Buffers.wrap(header.array(), 0, len), 0, null) : new IPv6PacketImpl(ctx, Buffers.wrap(header.array(), 0, len), 6, null);
    }

    public final MACPacket newFrameContext() {
        // Each frame is stamped with the time it is built, not the time the packet was captured.
        PcapRecordHeader timestamp = PcapRecordHeader.createDefaultHeader(System.currentTimeMillis());
        return MACPacketImpl.create(new PCapPacketImpl(timestamp, null), this.encoder);
    }

    /**
     * The TCP header slice ends at the IP header length plus getOptionsLength. The payload is the
     * client buffer from its position through its remaining bytes. A null client buffer gives a
     * frame with no payload.
     */
    public final Packet buildTcpPacket(IpPacketBuilder tcpUdpBuilder, ByteBuffer clientBuffer) throws IOException {
        return tcpUdpBuilder instanceof TcpPacketBuilder ? new TcpPacketImpl(this.buildIpFrame(tcpUdpBuilder), Buffers.wrap(tcpUdpBuilder.getBuffer().array(), tcpUdpBuilder.getIpHeaderLength(), tcpUdpBuilder.getIpHeaderLength() + ((TcpPacketBuilder) tcpUdpBuilder).getOptionsLength()), null, clientBuffer == null ? null : Buffers.wrap(clientBuffer.array(), clientBuffer.position(), clientBuffer.position() + clientBuffer.remaining())) : null;
    }

    public final Packet buildTcpFrame(IPPacket tcpPacket, TcpPacket tcpHeaderOnly) throws IOException {
        ByteBuffer header = tcpHeaderOnly.getBuffer().asByteBuffer();
        // Both the TCP header and the payload are sliced out of the array under the
        // `tcpHeaderOnly` buffer, at the given offsets. A payload length of 0 gives a frame with
        // no payload.
        return new TcpPacketImpl(this.buildPacketFrame(tcpPacket), Buffers.wrap(header.array(), tcpPacket.getHeaderLen(), tcpPacket.getHeaderLen() + tcpHeaderOnly.getDataOffset()), null, tcpHeaderOnly.getPayloadLength() == 0 ? null : Buffers.wrap(header.array(), tcpHeaderOnly.getPayloadOffset(), tcpHeaderOnly.getPayloadOffset() + tcpHeaderOnly.getPayloadLength()));
    }

    public final Packet buildUdpPacket(IpPacketBuilder tcpUdpBuilder, ByteBuffer clientBuffer) throws IOException {
        return tcpUdpBuilder instanceof UDPHeader ? new UdpPacketImpl(this.buildIpFrame(tcpUdpBuilder), Buffers.wrap(tcpUdpBuilder.getBuffer().array(), tcpUdpBuilder.getIpHeaderLength(), tcpUdpBuilder.getIpHeaderLength() + 8), clientBuffer != null ? Buffers.wrap(clientBuffer.array(), clientBuffer.position(), clientBuffer.position() + clientBuffer.remaining()) : null) : null;
    }

    public final Packet buildUdpFrame(IPPacket udpPacket, ByteBuffer clientBuffer) throws IOException {
        // The UDP header is taken as the 8 bytes after the IP header, with the payload following
        // it in the client buffer's array. With a 20-byte IPv4 header the UDP header spans 20 to
        // 28. A payload length of 0 omits the payload.
        return new UdpPacketImpl(this.buildPacketFrame(udpPacket), Buffers.wrap(clientBuffer.array(), udpPacket.getHeaderLen(), udpPacket.getHeaderLen() + 8), udpPacket.getPayloadLen() == 0 ? null : Buffers.wrap(clientBuffer.array(), udpPacket.getHeaderLen() + 8, udpPacket.getHeaderLen() + udpPacket.getPayloadLen()));
    }
}
