/*
 * Decodes a TCP header at a given offset in a ManagedByteBuffer into plain fields: ports, unsigned
 * sequence and ack numbers, header length, flags and window. It also reads the MSS, window-scale,
 * SACK-permitted and timestamp options. All reads are absolute, so the buffer position is
 * untouched. Flag bits map to TcpFlag by ordinal, which flagsToString uses for log output.
 */
package app.net.icmp.packet;

import com.velledex.net.packets.IPPacket;
import com.velledex.proxyserver.ManagedByteBuffer;

import java.nio.ByteBuffer;

import org.slf4j.Logger;

public class TcpPacket {
    /**
     * Cached because values() allocates a new array on each call.
     */
    public static final TcpFlag[] flagValues = TcpFlag.values();
    /**
     * Each value equals 1 << the ordinal of the matching TcpFlag, which appendFlag relies on.
     */
    public static final int FLAG_FIN = 1;
    public static final int FLAG_SYN = 2;
    public static final int FLAG_RST = 4;
    public static final int FLAG_PSH = 8;
    public static final int FLAG_ACK = 16;
    public ManagedByteBuffer buffer;
    public int offset;
    public int srcPort;
    public int destPort;
    public long seq;
    public long ack;
    /**
     * Header length in bytes. The upper nibble of byte 12 counts 32-bit words, and (b & 0xF0) >> 2
     * equals nibble * 4, so 0x80 gives 32.
     */
    public int dataOffset;
    public int flags;
    public int window;
    /**
     * Computed as the constructor's headerLen minus dataOffset.
     */
    public int payloadLen;
    public boolean hasMss;
    public int mss;
    public boolean hasWindowScale;
    public int windowScale;
    public boolean hasSackPermitted;
    public boolean hasTimestamps;
    public long senderTs;
    public long echoTs;
    public ByteBuffer byteBuffer;

    static {
        ByteBuffer.allocate(0).asReadOnlyBuffer();
    }

    public TcpPacket(ManagedByteBuffer managedBuffer, int offset, int headerLen) {
        buffer = managedBuffer;
        ByteBuffer tcpBuffer = buffer.asByteBuffer();
        byteBuffer = tcpBuffer;
        this.offset = offset;
        int index = this.offset + 0;
        srcPort = tcpBuffer.getShort(index) & 0xffff;
        destPort = readDestPort(tcpBuffer, this.offset);
        int seqNum = this.offset + 4;
        // Masking with 0xFFFFFFFF keeps sequence numbers of 2^31 and above positive.
        seq = ((long) tcpBuffer.getInt(seqNum)) & 4294967295L;
        int ackIndex = this.offset + 8;
        ack = ((long) tcpBuffer.getInt(ackIndex)) & 4294967295L;
        this.dataOffset = (tcpBuffer.get(this.offset + 12) & 240) >> 2;
        // The flags byte is sign-extended, so with CWR set the int is negative. hasFlags and
        // appendFlag still work because they test only the low bits.
        flags = tcpBuffer.get(this.offset + 13);
        window = tcpBuffer.getShort(this.offset + 14) & 0xffff;
        payloadLen = headerLen - dataOffset;
        parseOptions();
    }

    /**
     * Appends the flag's name when its bit is set, prefixed by "|" if something was already
     * written, and returns whether it wrote. flagsToString ORs that result into append, so flags
     * 0x12 give "SYN|ACK".
     */
    public static boolean appendFlag(int flags, TcpFlag flag, StringBuilder sb, boolean append) {
        boolean appended = false;
        if ((flags & (1 << flag.ordinal())) != 0) {
            if (append) {
                sb.append("|");
            }
            sb.append(flag.name());
            appended = true;
        }
        return appended;
    }

    /**
     * Uses the constructor's nibble-to-bytes conversion on the byte at the IP header length + 12.
     */
    public static int getHeaderLength(IPPacket ipPacket) {
        return (ipPacket.getBuffer().get(ipPacket.getHeaderLen() + 12) & 240) >> 2;
    }

    public static int readDestPort(ByteBuffer buffer, int offset) {
        int index = offset + 2;
        return buffer.getShort(index) & 0xffff;
    }

    public static String flagsToString(int flags) {
        StringBuilder sb = new StringBuilder();
        boolean append = false;
        for (TcpFlag f : flagValues) {
            append |= appendFlag(flags, f, sb, append);
        }
        return sb.toString();
    }

    public long getAck() {
        return ack;
    }

    public ManagedByteBuffer getBuffer() {
        return buffer;
    }

    public String toLogString(Logger logger, long baseSeq) {
        if (!logger.isDebugEnabled()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("seq=").append(seq).append(" (").append(seq - baseSeq).append("), ");
        sb.append("ack=").append(ack).append(", ");
        sb.append("flags[").append(flags).append("]=").append(getFlagsString()).append(", ");
        sb.append("win=").append(window).append(", ");
        if (hasWindowScale) {
            sb.append("scale=").append(windowScale).append(", ");
        }
        if (hasMss) {
            sb.append("mss=").append(mss).append(", ");
        }
        if (hasSackPermitted) {
            sb.append("sack=Y").append(", ");
        }
        if (hasTimestamps) {
            sb.append("senderTs=").append(senderTs).append(", echoTs=").append(echoTs).append(", ");
        }
        return sb.append("dataLen=").append(payloadLen).toString();
    }

    public int getDestPort() {
        return destPort;
    }

    public int getFlags() {
        return flags;
    }

    public int getMss() {
        return mss;
    }

    public int getPayloadLength() {
        return payloadLen;
    }

    public int getPayloadOffset() {
        return offset + dataOffset;
    }

    public long getSenderTs() {
        return senderTs;
    }

    public long getSeq() {
        return seq;
    }

    public int getSrcPort() {
        return srcPort;
    }

    public String getFlagsString() {
        return flagsToString(flags);
    }

    public int getDataOffset() {
        return dataOffset;
    }

    public int getWindow() {
        return window;
    }

    /**
     * True only when every requested bit is set: hasFlags(FLAG_SYN | FLAG_ACK) is false for a bare
     * SYN.
     */
    public boolean hasFlags(int flags) {
        return (this.flags & flags) == flags;
    }

    /**
     * Scans the options between byte 20 and dataOffset. End-of-list (0) stops, and NOP (1)
     * advances one byte. Any other kind needs a length byte of at least 2 that fits in the header;
     * otherwise scanning stops and earlier results are kept. Options too short for their kind are
     * skipped without setting their has flag. For example, 02 04 05 b4 sets mss to 1460.
     */
    public final void parseOptions() {
        int i;
        if (dataOffset > 20) {
            int i2 = offset;
            int endOffset = i2 + dataOffset;
            i = i2 + 20;
            while (i < endOffset) {
                byte kind = byteBuffer.get(i);
                if (kind == 0) {
                    return;
                }
                if (kind != 1) {
                    if (i + 1 >= endOffset) {
                        return;
                    }
                    int optLen = byteBuffer.get(i + 1) & 0xff;
                    if (optLen < 2 || optLen > endOffset - i) {
                        return;
                    }
                    if (kind == 2) {
                        if (optLen >= 4) {
                            hasMss = true;
                            int i3 = i + 2;
                            mss = byteBuffer.getShort(i3) & 0xffff;
                        }
                        i += optLen;
                    } else if (kind == 3) {
                        if (optLen >= 3) {
                            hasWindowScale = true;
                            windowScale = byteBuffer.get(i + 2) & 255;
                        }
                        i += optLen;
                    } else if (kind == 4) {
                        hasSackPermitted = true;
                        i += optLen;
                    } else if (kind != 8) {
                        i += optLen;
                    } else {
                        if (optLen >= 10) {
                            hasTimestamps = true;
                            int i4 = i + 2;
                            senderTs = ((long) byteBuffer.getInt(i4)) & 4294967295L;
                            int i5 = i + 6;
                            echoTs = ((long) byteBuffer.getInt(i5)) & 4294967295L;
                        }
                        i += optLen;
                    }
                } else {
                    i++;
                }
            }
        }
    }

    @Override
    public String toString() {
        return "TCPPacket{flags=" + getFlagsString() + " mss=" + mss + " scale=" + windowScale + " sackAllowed=" + hasSackPermitted + " tsSet=" + hasTimestamps + '}';
    }

    /**
     * Declaration order must follow the header bit order, because appendFlag uses the ordinal as
     * the bit index.
     */
    public enum TcpFlag {
        FIN,
        SYN,
        RST,
        PSH,
        ACK,
        URG,
        ECE,
        CWR
    }

    public enum TcpState {
        LISTEN,
        SYN_RECEIVED,
        ESTABLISHED,
        FIN_WAIT_1,
        FIN_WAIT_2,
        CLOSE_WAIT,
        CLOSING,
        LAST_ACK,
        TIME_WAIT,
        CLOSED
    }
}
