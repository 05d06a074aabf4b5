/*
 * Builds ICMP and ICMPv6 messages inside the IP packet buffer inherited from IpPacketBuilder, and
 * reads type, code, identifier and sequence out of received packets at offsets past their IP
 * header. buildReply turns a request into a reply: it swaps the addresses, picks the type and code
 * numbers for the request's IP version from IcmpTypeCode, and quotes the request's IP header plus
 * 8 bytes as payload. writeEchoPacket then lays out the 8-byte ICMP header, lets buildAndSum fill
 * the IP length fields and return the pseudo-header sum, and stores the ICMP checksum.
 */
package app.net.icmp.packet;

import com.velledex.net.packets.IPPacket;
import com.velledex.utilities.ByteBufferHelper;

import app.settings.Asserts;

import java.net.InetAddress;
import java.util.Arrays;

public class IcmpEchoPacket extends IpPacketBuilder {


    public final ChecksumAlgorithm checksum = OnesComplementChecksum.INSTANCE;

    public IcmpEchoPacket(InetAddress src, InetAddress dst) {
        // The default payload of 8 bytes is exactly the ICMP header: type, code, checksum and four
        // rest-of-header bytes.
        this(src, dst, 8);
    }

    public IcmpEchoPacket(InetAddress src, InetAddress dst, int payLoadSize) {
        super(src, dst, payLoadSize);
        // Runs after super because setProtocol writes both the header and the pseudo header built
        // there; IPv4 gets protocol 1.
        super.setProtocol((byte) (getVersion() == 6 ? IPPacket.PROTOCOL_ICMP_FOR_IPV6 : 0x01));

    }

    /**
     * The static readers take offsets from the packet's own header length: type at 0, code at 1,
     * identifier at 4 and sequence at 6.
     */
    public static byte getPacketCode(IPPacket packet) {
        return packet.getBuffer().get(packet.getHeaderLen() + 1);
    }


    public static short getPacketIdentifier(IPPacket packet) {
        return packet.getBuffer().getShort(packet.getHeaderLen() + 4);
    }


    public static short getPacketSequence(IPPacket packet) {
        return packet.getBuffer().getShort(packet.getHeaderLen() + 4 + 2);
    }


    public static byte getPacketType(IPPacket packet) {
        return packet.getBuffer().get(packet.getHeaderLen() + 0);
    }


    public void writeMessage(int packetId, byte[] message) {

        // Type and code are the first two message bytes, rest-of-header is bytes 4 to 7
        // (copyOfRange pads with zeros past the end), and the payload is everything from byte 8
        // on, so a 16-byte message gives an 8-byte payload.
        byte type = message[0];
        byte code = message[1];
        byte[] restOfHeader = message.length > 4 ? Arrays.copyOfRange(message, 4, 8) : message;
        byte[] payload = message;
        writeEchoPacket(packetId, type, code, restOfHeader, payload, 8, message.length - 8, true);

    }

    public void buildReply(int packetId, IcmpTypeCode type, IcmpTypeCode code, IPPacket request, boolean calculateCheckSum) {
        // Each entry carries both IPv4 and IPv6 numbers, and these assertions keep a code entry
        // out of the type byte and a type entry out of the code byte.
        Asserts.assertCondition(IcmpTypeCode.isTypeEntry(type));
        Asserts.assertCondition(!IcmpTypeCode.isTypeEntry(code));
        setSrc(request.getDestination());
        setDest(request.getSource());
        //IP header of the request plus the first 8 bytes after it
        final int ipHeaderAndHeader = request.getHeaderLen() + 8;
        writeEchoPacket(packetId,
                type.valueFor(request.getVersion() == 6), //Packet Type
                code.valueFor(request.getVersion() == 6), //Packet Code
                new byte[]{0, 0, 0, 0},
                request.buffer.array(),
                0,
                ipHeaderAndHeader,
                calculateCheckSum);

        //Rewind buffer for IP packet;
        ByteBufferHelper.position(request.buffer, 0);
        // Leaves the request buffer spanning exactly the quoted bytes, from 0 to
        // ipHeaderAndHeader.
        ByteBufferHelper.limit(request.buffer, ipHeaderAndHeader);

    }


    public void writeEchoPacket(final int packetId,
                                 final byte packetTypeId,
                                 final byte packetCodeId,
                                 final byte[] restOfHeader,
                                 final byte[] payload,
                                 final int payloadOffset,
                                 final int payloadLength,
                                 boolean calculateCheckSum) {
        buffer.put(ipHeaderLen + 0, packetTypeId);
        buffer.put(ipHeaderLen + 1, packetCodeId);
        //Clear the checksum of an earlier message, so it is not summed into this one
        buffer.putShort(ipHeaderLen + 2, (short) 0);
        //Skip type, code and checksum
        ByteBufferHelper.position(buffer, ipHeaderLen + 4);
        // Relative put at ipHeaderLen + 4; restOfHeader is expected to be 4 bytes, completing the
        // 8-byte header.
        buffer.put(restOfHeader);
        // Called whether or not the ICMP checksum is computed, so the IP lengths and the IPv4
        // header checksum are always refreshed; payloadLength counts payload bytes that are not
        // held in this buffer.
        long pseudoHeaderSum = buildAndSum(packetId, payloadLength);
        if (calculateCheckSum) {
            //ICMPv6 sums the IPv6 pseudo header too, ICMPv4 only the message
            long headerSum = checksum.accumulateBuffer(getVersion() == 6 ? pseudoHeaderSum : 0, buffer, ipHeaderLen, 8);
            // The payload is read from the caller's array only for the sum; it is never copied
            // into buffer, which ends with the 8-byte ICMP header.
            long sum = payloadLength > 0 ? checksum.accumulate(headerSum, payload, payloadOffset, payloadLength) : headerSum;
            // The ones' complement of the running sum, of which only the low 16 bits are stored.
            sum = ~sum;
            //Stitch the checksum back
            buffer.putShort(ipHeaderLen + 2, (short) (sum & 0xFFFF));
        } else {
            buffer.putShort(ipHeaderLen + 2, (short) 0);
        }
        // Position back to 0 so the whole packet can be read from the start.
        ByteBufferHelper.rewind(buffer);
    }

    public byte getCode() {
        return getBuffer().get(getIpHeaderLength() + 1);
    }

    public byte getType() {
        return getBuffer().get(getIpHeaderLength() + 0);
    }

    /**
     * Each entry carries its ICMPv4 and ICMPv6 number, so TYPE_ECHOREPLY yields 0 in an IPv4
     * packet and 129 in an IPv6 one; typeFlag marks whether it belongs in the type byte or the
     * code byte.
     */
    public enum IcmpTypeCode {
        TYPE_ECHOREPLY(true, 0, 129),
        CODE_ECHOREPLY(false, 0, 0),
        TYPE_ECHOREQUEST(true, 8, 128),
        CODE_ECHOREQUEST(false, 0, 0),
        TYPE_TIMEEXCEEDED(true, 11, 3),
        CODE_TTLEXCEEDED(false, 0, 0),
        CODE_FRAGMENTREASSEMBLYEXCEEDED(false, 1, 1),
        TYPE_DESTUNREACHABLE(true, 3, 1),
        CODE_NETUNREACHABLE(false, 0, 0),
        CODE_HOSTUNREACHABLE(false, 1, 1),
        CODE_PORTUNREACHABLE(false, 3, 4);

        public final boolean typeFlag;
        public short ipv4Value;
        public short ipv6Value;


        IcmpTypeCode(boolean isTypeParam, int ipv4Val, int ipv6Val) {
            // Values go through a byte cast, so anything over 255 is refused; 128 to 255 become
            // negative bytes, 129 turning into -127.
            if (ipv4Val > 255 || ipv6Val > 255)
                throw new IllegalStateException();
            typeFlag = isTypeParam;
            ipv4Value = (short) ipv4Val;
            ipv6Value = (short) ipv6Val;
        }

        /**
         * Type entries hold an ICMP type, the others an ICMP code.
         */
        public static boolean isTypeEntry(IcmpTypeCode param) {
            return param.typeFlag;
        }

        public byte valueFor(boolean isIPv6) {
            return (byte) (isIPv6 ? ipv6Value : ipv4Value);
        }

        public boolean matches(IPPacket packet) {
            final int packetIpProtocol = packet.getVersion();
            // The packet byte is widened with its sign, as is valueFor's signed byte, so an ICMPv6
            // echo reply byte of -127 equals TYPE_ECHOREPLY's -127.
            short packetConst = (short)(typeFlag?getPacketType(packet):getPacketCode(packet));
            return packetConst == valueFor(packetIpProtocol == 6);
        }
    }

}
