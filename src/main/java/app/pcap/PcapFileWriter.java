package app.pcap;

import com.velledex.net.packets.IPPacket;
import com.velledex.net.packets.UDPHeader;
import com.velledex.utilities.logging.MoboLogger;

import app.io.StreamUtils;
import app.net.icmp.packet.IpPacketBuilder;
import app.net.icmp.packet.TcpPacket;
import app.net.icmp.packet.TcpPacketBuilder;
import app.settings.FileUtils;

import g.a.b.c_2;
import g.a.b.e_2;
import g.a.d.f_2;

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
     * The encoder prefixes every frame with the fake Ethernet header above.
     */
    public final c_2 encoder = e_2.e(PCAP_HEADER);
    public g.a.a pcapWriter;

    public PcapFileWriter() {
    }

    @Override
    public void open(File pcapFile) throws FileNotFoundException {
        if (pcapFile.exists()) {
            // Keeps up to three older captures; a result below 1 is logged but opening still
            // truncates the file.
            int rotated = FileUtils.rotateFiles(pcapFile.getPath(), 3);
            if (rotated < 1) {
                LOG.error("Unable to rotate pcap files");
            }
        }

        FileOutputStream fos = new FileOutputStream(pcapFile, false);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        synchronized(this.lock) {
            // An existing writer is kept, so calling open twice leaves the second stream unused
            // and open.
            if (this.pcapWriter == null) {
                this.pcapWriter = g.a.a.a(g.a.c.a.a(), bos);
            }

        }

        LOG.warn("Pcap file: {}", pcapFile);
    }

    @Override
    public void writeUdpPacket(IPPacket udpPacket, ByteBuffer clientBuffer) throws IOException {
        f_2 udpFrame = null;
        if (udpPacket.getProtocol() == 17) {
            udpFrame = this.buildUdpFrame(udpPacket, clientBuffer);
        } else {
            LOG.warn("Unhandled protocol: {}", Integer.valueOf(udpPacket.getProtocol()));
        }

        synchronized(this.lock) {
            // Writes after close, or for unsupported protocols, are silently dropped.
            if (this.pcapWriter != null && udpFrame != null) {
                this.pcapWriter.c(udpFrame);
            }

        }
    }

    @Override
    public void writeTcpPacket(IPPacket tcpPacket, TcpPacket tcpHeaderOnly) throws IOException {
        f_2 tcpFrame = null;
        if (tcpPacket.getProtocol() == 6) {
            tcpFrame = this.buildTcpFrame(tcpPacket, tcpHeaderOnly);
        } else {
            LOG.warn("Unhandled protocol: {}", Integer.valueOf(tcpPacket.getProtocol()));
        }

        synchronized(this.lock) {
            if (this.pcapWriter != null && tcpFrame != null) {
                this.pcapWriter.c(tcpFrame);
            }

        }
    }

    @Override
    public void writeIpPacket(IpPacketBuilder tcpUdpBuilder, ByteBuffer payload) throws IOException {
        f_2 frame = null;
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
                this.pcapWriter.c(frame);
            }

        }
    }

    @Override
    public void close() {
        synchronized(this.lock) {
            StreamUtils.closeQuietly(this.pcapWriter);
            this.pcapWriter = null;
        }

        LOG.warn("Closed pcap file");
    }

    public final g.a.d.a buildIpFrame(IpPacketBuilder tcpUdpBuilder) throws IOException {
        return this.buildFrame(tcpUdpBuilder.getBuffer(), tcpUdpBuilder.getIpHeaderLength(), tcpUdpBuilder.getVersion());
    }

    public final g.a.d.a buildPacketFrame(IPPacket packet) throws IOException {
        return this.buildFrame(packet.getBuffer(), packet.getHeaderLen(), packet.getVersion());
    }

    public final g.a.d.a buildFrame(ByteBuffer header, int len, int version) throws IOException {
        g.a.d.d_2 ctx = this.newFrameContext();
        // IPv4 headers use a decoder offset of 0 and other versions use 6; len bytes from the
        // array start form the IP header.
        return version == 4 ? new g.a.d.i.b_2(ctx, e_2.d(header.array(), 0, len), 0, null) : new g.a.d.i.c_2(ctx, e_2.d(header.array(), 0, len), 6, null);
    }

    public final g.a.d.d_2 newFrameContext() {
        g.a.c.b_2 timestamp = g.a.c.b_2.a(System.currentTimeMillis());
        return g.a.d.i.d_2.f(new g.a.d.i.e_2(timestamp, null), this.encoder);
    }

    public final f_2 buildTcpPacket(IpPacketBuilder tcpUdpBuilder, ByteBuffer clientBuffer) throws IOException {
        return tcpUdpBuilder instanceof TcpPacketBuilder ? new g.a.d.i.f_2(this.buildIpFrame(tcpUdpBuilder), e_2.d(tcpUdpBuilder.getBuffer().array(), tcpUdpBuilder.getIpHeaderLength(), tcpUdpBuilder.getIpHeaderLength() + ((TcpPacketBuilder) tcpUdpBuilder).getOptionsLength()), null, clientBuffer == null ? null : e_2.d(clientBuffer.array(), clientBuffer.position(), clientBuffer.position() + clientBuffer.remaining())) : null;
    }

    public final f_2 buildTcpFrame(IPPacket tcpPacket, TcpPacket tcpHeaderOnly) throws IOException {
        ByteBuffer header = tcpHeaderOnly.getBuffer().asByteBuffer();
        // The TCP header spans from the IP header length for getDataOffset bytes; an empty payload
        // passes null.
        return new g.a.d.i.f_2(this.buildPacketFrame(tcpPacket), e_2.d(header.array(), tcpPacket.getHeaderLen(), tcpPacket.getHeaderLen() + tcpHeaderOnly.getDataOffset()), null, tcpHeaderOnly.getPayloadLength() == 0 ? null : e_2.d(header.array(), tcpHeaderOnly.getPayloadOffset(), tcpHeaderOnly.getPayloadOffset() + tcpHeaderOnly.getPayloadLength()));
    }

    public final f_2 buildUdpPacket(IpPacketBuilder tcpUdpBuilder, ByteBuffer clientBuffer) throws IOException {
        // Returns null unless the builder is a UDPHeader, and the caller then writes nothing.
        return tcpUdpBuilder instanceof UDPHeader ? new g.a.d.i.h_2(this.buildIpFrame(tcpUdpBuilder), e_2.d(tcpUdpBuilder.getBuffer().array(), tcpUdpBuilder.getIpHeaderLength(), tcpUdpBuilder.getIpHeaderLength() + 8), clientBuffer != null ? e_2.d(clientBuffer.array(), clientBuffer.position(), clientBuffer.position() + clientBuffer.remaining()) : null) : null;
    }

    public final f_2 buildUdpFrame(IPPacket udpPacket, ByteBuffer clientBuffer) throws IOException {
        // The UDP header is the 8 bytes after the IP header. The payload end is headerLen +
        // payloadLen, not headerLen + 8 + payloadLen.
        return new g.a.d.i.h_2(this.buildPacketFrame(udpPacket), e_2.d(clientBuffer.array(), udpPacket.getHeaderLen(), udpPacket.getHeaderLen() + 8), udpPacket.getPayloadLen() == 0 ? null : e_2.d(clientBuffer.array(), udpPacket.getHeaderLen() + 8, udpPacket.getHeaderLen() + udpPacket.getPayloadLen()));
    }
}
