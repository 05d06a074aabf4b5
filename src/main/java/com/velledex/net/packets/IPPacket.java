package com.velledex.net.packets;

import com.velledex.utilities.ByteBufferHelper;
import com.velledex.web.net.InetHelper;

import app.net.icmp.packet.TcpPacket;
import app.settings.Asserts;
import app.settings.StringUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.xbill.DNS.Message;

public class IPPacket {

    public static final byte IPv6 = 6;
    public static final byte IPv4 = 4;

    public static final int PROTOCOL_ICMP = 1;
    public static final int PROTOCOL_TCP = 6;
    public static final int PROTOCOL_UDP = 17;
    public static final int PROTOCOL_ICMP_FOR_IPV6 = 58;

    /**
     * The set of IPv6 extension headers—all optional hop-by-hop, routing
     * header (type 43) fragment header (type 44), authentication header
     * (type 51) encapsulating security payload (ESP) headers (type 50) and
     * destination options headers
     */
    public static final byte[] IPv6ExtensionHeaders = new byte[] {
            0x00,       // hop by hop (56 bits fixed and optional variable length TLV format encoding of additional options)
            0x3C,       // IPv6 Destination Options (only intended for used by the destination node or nodes) 
            0x2B,       // routing (extra header fields)
            0x2C,       // fragmentation headers
            0x33,       // authentication (security related check fields)
            0x32,       // encryption in ipv6
            (byte) 0x87 // IPv6 mobility (used to manage mobile nodes)
    };

    /**
     * Byte transport buffer containing the headers included packet
     */
    public ByteBuffer buffer;
    /**
     * Length of the transport payload (protocol header and data)
     */
    public int payloadLen;
    /**
     * Length of IP header
     */
    public int headerLen;
    /**
     * IP version
     */
    public int version;
    /**
     * Protocol number
     */
    public int protocol;
    /**
     * IP source address
     */
    public InetAddress source;
    /**
     * IP dest address
     */
    public InetAddress destination;

    /**
     * Represents IP V4 or IP V6 packet. All packet types must have accessible source- IP, destination- IP and payload.
     *
     * @param buffer a {@link ByteBuffer} containing a packet data
     */
    public IPPacket(ByteBuffer buffer) {
        this.buffer = buffer;
        // The version is the high nibble of the first byte, so the buffer must be positioned
        // anywhere but hold at least the fixed header from index 0.
        version = getVersion(buffer);

        switch (version) {
            default: {
                Asserts.assertWithMessage(false, "Not possible");
                break;
            }
            case IPv4: {
                try {
                    byte[] srcAddr = new byte[4];
                    // Source and destination addresses are read from the backing array at absolute
                    // offsets, so the buffer must have an accessible array that starts at the
                    // packet.
                    System.arraycopy(buffer.array(), 12, srcAddr, 0, srcAddr.length);
                    this.source = InetAddress.getByAddress(srcAddr);
                    System.arraycopy(buffer.array(), 16, srcAddr, 0, srcAddr.length);
                    this.destination = InetAddress.getByAddress(srcAddr);
                    // The IHL field counts 32-bit words, e.g. a value of 5 gives a 20-byte header.
                    this.headerLen =  (0xf & buffer.get(0)) * 4; // header length is given in 32-bit words
                    this.protocol = buffer.get(9);
                    // The total length field is unsigned 16 bit, hence the mask; subtracting the
                    // header leaves only the transport part.
                    this.payloadLen = (buffer.getShort(2) & 0xFFFF) - headerLen; // get payload length data and subtract header length of ipv4 to get payload length
                } catch (UnknownHostException e) {
                    Asserts.assertWithMessage(false, "Bad packet: " + e.getMessage());
                }
                break;
            }
            case IPv6: {
                try {
                    byte[] srcAddr = new byte[16];
                    System.arraycopy(buffer.array(), 8, srcAddr, 0, srcAddr.length);
                    this.source = InetAddress.getByAddress(srcAddr);
                    System.arraycopy(buffer.array(), 24, srcAddr, 0, srcAddr.length);
                    this.destination = InetAddress.getByAddress(srcAddr);

                    // Only the first next-header field is checked; when it is an extension header
                    // the protocol becomes 0xff, and later layer 4 lookups on it throw.
                    byte nextHdrType = buffer.get(6);
                    for (byte ipv6_exhdr : IPv6ExtensionHeaders) {
                        if (ipv6_exhdr == nextHdrType) {
                            /*
                             * interpreted as header extension, the upper layer protocol stays unknown
                             */
                            nextHdrType = (byte) 0xff;
                            break;
                        }
                    }

                    /*
                     * no header extension identified, interpret
                     * as final upper layer protocol, such as UDP, TCP, ICMPv6, ...
                     */
                    this.protocol = nextHdrType;
                    // Extension headers are not counted here; headerLen is always the 40-byte
                    // fixed header.
                    this.headerLen = 40; // fixed IPv6 header length

                    /*
                     * The length field indicates the length of the payload, including any extension headers— this is
                     * unlike IPv4, where the length given includes the length of the IP header itself.
                     */
                    this.payloadLen = (buffer.getShort(4) & 0xFFFF); // get payload length data. no subtraction of header length (size) needed.
                } catch (UnknownHostException e) {
                    Asserts.assertWithMessage(false, "Bad packet: " + e.getMessage());
                }
                break;
            }
        }
    }

    public IPPacket() {
    }

    public static IPPacket clone(IPPacket packet) {
        // The copy uses the full capacity, not just the limit, and rewinds the source both before
        // and after so its position is left at zero.
        ByteBuffer buffer = ByteBuffer.allocate(packet.getBuffer().capacity());
        packet.getBuffer().rewind();
        buffer.put(packet.getBuffer());
        packet.getBuffer().rewind();
        buffer.flip();

        return new IPPacket(buffer);
    }

    /**
     * Make a copy of IPPacket bytes into new instance while using {@code getBuffer().limit()} instead of {@code allocation size}.
     *
     * @param packet the packet to copy
     * @return a new instance of reduced packet
     */
    public static IPPacket copy(IPPacket packet) {
        // Copies only up to the limit, so a packet in a larger buffer gives a smaller copy.
        int packetSize = packet.getBuffer().limit();
        ByteBuffer buffer = ByteBuffer.allocate(packetSize);
        buffer.put(packet.getBuffer().array(), 0, packetSize);
        ByteBufferHelper.position(buffer, 0);

        return new IPPacket(buffer);
    }

    public static ByteBuffer getDnsRequestPayload(IPPacket ipPkt) {
        // Assumes a UDP packet: the DNS message starts after the IP header and the 8-byte UDP
        // header, and runs to the end of the backing array.
        int offset = ipPkt.getHeaderLen() + UDPHeader.UDPHEADERLEN;
        return ByteBuffer.wrap(ipPkt.getBuffer().array(), offset, ipPkt.getBuffer().array().length - offset);
    }

    public static int getVersion(ByteBuffer buffer) {
        // Arithmetic shift; a first byte with the top bit set gives a negative value that matches
        // neither IPv4 nor IPv6.
        return buffer.get(0) >> 4;
    }

    public static Map<String, InetHelper.DnsQueryType> parseDnsQueries(IPPacket packet,
                                                                       boolean[] isResponse,
                                                                       Message[] dnsMsg) {
        return InetHelper.parseAnswers(getDnsRequestPayload(packet), isResponse, dnsMsg);
    }

    /**
     * Prepare the transport buffer for the corresponding layer 4 layer protocol.
     *
     * @param packet packet which gets its buffer prepared for layer 4 send
     */
    public static void prepareL4Send(IPPacket packet) {
        ByteBuffer buffer = packet.getBuffer();
        // Position points at the layer 4 payload and the limit at the end of the IP payload, so a
        // send reads only the data after the transport header.
        ByteBufferHelper.position(buffer, packet.getHeaderLen() + packet.getL4HeaderOffset());
        ByteBufferHelper.limit(buffer, packet.getHeaderLen() + packet.getPayloadLen());
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public InetAddress getDestination() {
        return destination;
    }

    public int getHeaderLen() {
        return headerLen;
    }

    /**
     * Get layer 4 (transport) protocol offset.
     *
     * @return the offset value
     */
    public int getL4HeaderOffset() {
        switch (getProtocol()) {
            default:
            {
                // Also hit for IPv6 packets whose next header was an extension header, since the
                // protocol was then set to 0xff.
                throw new IllegalStateException("Unsupported/unknown protocol: " + getProtocol());
            }
            case 6: // TCP
            {
                return TcpPacket.getHeaderLength(this);
            }
            case 17: // UDP
            case 1: // ICMP
            case 58: // ICMPv6
            {
                /*
                 * all have a fixed header length with 8 bytes
                 */
                return 8;
            }
        }
    }

    /**
     * Get packet payload from layer 4 based on transport protocol as an {@link String}.
     *
     * @return an {@link String} representation
     */
    public String getL4PayloadAsString() {
        try {
            // Any bounds or protocol failure yields an empty string instead of an exception.
            return new String(getBuffer().array(), getL4PayloadOffset(), getL4PayloadLength(), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            /* suppress */
            return "";
        }
    }

    /**
     * Get layer 4 protocol payload length
     *
     * @return the payload length
     */
    public int getL4PayloadLength() {
        return this.payloadLen - getL4HeaderOffset();
    }

    /**
     * Get layer 4 protocol payload offset.
     *
     * @return the offset value
     */
    public int getL4PayloadOffset() {
        return getHeaderLen() + getL4HeaderOffset();
    }

    public int getPayloadLen() {
        return payloadLen;
    }

    public int getProtocol() {
        return protocol;
    }

    public InetAddress getSource() {
        return source;
    }

    /**
     * Only updates header fields; the buffer and lengths are left as they were.
     */
    public void setPacket(int version, int protocol, InetAddress remoteIp, InetAddress localIp) {
        this.version = version;
        this.protocol = protocol;
        this.source = remoteIp;
        this.destination = localIp;
    }

    public String toHexString() {
        return StringUtils.toHexFromBuffer(buffer);
    }

    @Override
    public String toString() {
        return "IPPacket{" +
                "buffer=" + buffer +
                ", headerLen=" + headerLen +
                ", version=" + version +
                ", protocol=" + protocol +
                ", payloadLen=" + payloadLen +
                ", source=" + source +
                ", destination=" + destination +
                '}';
    }

    public int getVersion() {
        return version;
    }
}
