/*
 * Extracts the server name from a TLS ClientHello held in a byte array, along with helpers that
 * classify a TCP payload's first byte and hex-dump bytes. parseRecord checks the 5-byte record
 * header and computes an absolute end index. parseClientHello skips fixed and length-prefixed
 * fields to the extensions block. findServerName walks extensions to type 0, and readHostName
 * walks the name list to the first type-0 entry and appends it. All four use one return code: the
 * builder's new length on success, 0 for no name, -1 for malformed input, and -2 or -3 for an
 * unsupported version or a non-ClientHello.
 */
package app.net.icmp.packet;

import com.velledex.utilities.logging.MoboLogger;

import java.nio.ByteBuffer;

import org.slf4j.Logger;

public class TlsSniParser {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(TlsSniParser.class.getSimpleName());
    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Emits each byte in [start, end) as "0x" plus two uppercase hex digits and ", ". For example,
     * {0x16, 0x03} gives "0x16, 0x03, " with a trailing separator, and an empty range gives "".
     */
    public static String hexDump(byte[] buffer, int start, int end) {
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < end; i++) {
            // Masking with 0xFF maps negative bytes to 0..255 so the shift picks the high nibble.
            // For example, -1 becomes 255, giving "FF".
            int b = buffer[i] & 0xFF;
            sb.append("0x").append(HEX_DIGITS[b >>> 4]).append(HEX_DIGITS[b & 0x0F]).append(", ");
        }
        return sb.toString();
    }

    public static boolean isApplicationData(TcpPacket packet) {
        ByteBuffer payload = packet.getBuffer().asByteBuffer();
        // Only the first payload byte, the record content type, is compared. No version or length
        // check is made.
        return payload.get(packet.getPayloadOffset()) == 0x17;
    }

    public static boolean isHandshake(TcpPacket packet) {
        ByteBuffer payload = packet.getBuffer().asByteBuffer();
        return payload.get(packet.getPayloadOffset()) == 0x16;
    }

    /**
     * Reads the first named host from a ClientHello extension.
     * <p>
     * RFC 6066 Section 3. Service Name request extension.
     *
     * <pre>      ServerNameList:
     *        uint16 length
     *        sequence of:
     *        entries[i]:
     *         byte name_type
     *         uint16 length
     *         opaque name</pre>
     *
     * @param data   buffer holding SNI handshake extension
     * @param offset where to start reading the handshake extension.
     * @param out    used to append the host name
     * @return the length of {@code out} after appending the host name, or <ul>
     * <li>-1 known to be malformed</li>
     * <li>0 no host_name extension</li>
     * </ul>
     */
    public static int readHostName(byte[] data, int offset, int limit, StringBuilder out) {
        // Negative inputs return -1 at once. A zero limit skips the loop and then also returns -1,
        // because offset + 0 never equals offset + 2.
        if (offset < 0 || limit < 0) return -1;
        // Skips the 2-byte list length without reading it. The caller's limit bounds the walk
        // instead.
        int i = offset + 2;
        // Loops while a 3-byte entry header (type plus 2-byte length) would end strictly before
        // offset + limit.
        for (; i + 3 - offset < limit; ) {
            int nameType = data[i] & 0xFF;
            int serverNameLength = (data[i + 1] & 0xFF) << 8
                    | (data[i + 2] & 0xFF);
            // The name's end is checked against the array size. An overrun returns -1 before any
            // bytes are copied.
            if (i + 3 + serverNameLength > data.length) {
                return -1;
            }
            if (nameType == 0) {
                // No charset is passed, so the platform default decodes the name. Only the first
                // host_name entry is used.
                out.append(new String(data, i + 3, serverNameLength));
                return out.length();
            }
            // Entries of other types are skipped by their declared length.
            i += 3 + serverNameLength;
        }
        // Returns 0 only when the walk ends exactly at offset + limit. For example, offset 10 with
        // limit 2 (an empty list) leaves i = 12, so the result is 0. Any other stopping point
        // means a length overshot, so the result is -1.
        if (limit + offset == i) {
            return 0;
        }
        return -1;
    }

    /**
     * Reads the first named host from a server name indication extension.
     * <p>
     * RFC 6066 Section 3. Server Name Indication
     *
     * <pre>       struct {
     *           ExtensionType extension_type;
     *           opaque extension_data<0..2^16-1>;
     *       }</pre>
     *
     * @param data   buffer holding SNI handshake
     * @param offset where to start reading the handshake extension.
     * @param out    used to append the host name
     * @return the length of {@code out} after appending the host name, or <ul> <li>-1 known to be malformed</li>
     * <li>0 no server name</li> </ul>
     */
    public static int findServerName(byte[] data, int offset, int limit, StringBuilder out) {
        if (offset < 0 || limit < 0) return -1;
        int i = offset;
        // Each extension needs a 4-byte type and length header, and the loop continues while that
        // header fits within offset + limit.
        for (; i + 4 - offset <= limit; ) {
            // The array size is checked as well, so a limit larger than the data returns -1
            // instead of reading past the end.
            if (i + 4 > data.length) {
                return -1;
            }
            int type = (data[i + 0] & 0xFF) << 8
                    | (data[i + 1] & 0xFF);
            // short-circuit as soon as we get something useful
            int length = (data[i + 2] & 0xFF) << 8
                    | (data[i + 3] & 0xFF);
            if (type == 0) {
                // The server_name body goes to readHostName with its declared length as the
                // relative limit, after confirming that it fits in the array.
                return i + 4 + length > data.length ? -1 : readHostName(data, i + 4, length, out);
            }
            // Other extensions are skipped by their length, which can jump past the limit and end
            // the loop.
            i += 4 + length;
        }
        // Example: offset 50 and limit 9 with one extension of type 0x0017 and length 5 gives i =
        // 59 = offset + limit, so the result is 0. With length 6, i is 60 and the result is -1.
        if (limit + offset == i) {
            return 0;
        }
        return -1;
    }

    /**
     * Reads the server name from a ClientHello.
     *
     * @param data         buffer holding the ClientHello
     * @param handshakeLen upper bound for reading positions
     * @param outSni       the host name is appended to this
     * @return the length of {@code outSni} after appending the host name, 0 when no server name is
     * present, -1 when malformed, -2 for an SSLv3 hello without extensions, -3 when not a ClientHello
     */
    public static int parseClientHello(final byte[] data, final int offset, final int handshakeLen,
                                       final byte versionMajor, final byte versionMinor, final StringBuilder outSni) {
        int recordPosition = offset;
        // offset points at the handshake type byte. handshakeLen is an absolute end index, not a
        // length, and every later field read is checked against both it and the array size.
        if (recordPosition < 0 || recordPosition + 1 > handshakeLen || recordPosition + 1 > data.length) return -1;

        // ClientHello follows
        final byte handshakeType = data[recordPosition];
        // Only handshake type 1 is parsed; any other type returns -3.
        if (handshakeType != 0x01) return -3;
        // skip to the "session id" section.
        recordPosition += 38;

        // session id
        if (recordPosition + 1 > handshakeLen || recordPosition + 1 > data.length) return -1;
        // The preceding +38 covers type (1), length (3), client version (2) and random (32). The
        // session id is then skipped by its one-byte length, so a length of 32 advances 33
        // positions.
        recordPosition += 1 + (data[recordPosition] & 0xFF);

        // cipher_suites
        if (recordPosition + 2 > handshakeLen || recordPosition + 2 > data.length) return -1;
        // Cipher suites have a 2-byte big-endian length. For example, bytes 0x00 0x04 advance 6
        // positions.
        recordPosition += 2 + ((data[recordPosition] & 0xFF) << 8 |
                (data[recordPosition + 1] & 0xFF));

        // compression methods
        if (recordPosition + 1 > handshakeLen || recordPosition + 1 > data.length) return -1;
        // The compression methods have a one-byte length prefix.
        recordPosition += 1 + (data[recordPosition] & 0xFF);
        // Ending exactly at handshakeLen with version 3.0 means an SSLv3 hello with no extensions.
        // Any other version at this position fails the next check and returns -1.
        if (recordPosition == handshakeLen && versionMajor == 3 && versionMinor == 0) {
            // SSLv3 hello without extensions
            return -2;
        }

        // extensions
        if (recordPosition + 2 > handshakeLen || recordPosition + 2 > data.length) return -1;

        // The extensions block length becomes findServerName's relative limit, counted from just
        // past these two bytes.
        final int extensions = (data[recordPosition] & 0xFF) << 8
                | (data[recordPosition + 1] & 0xFF);
        recordPosition += 2;
        return findServerName(data, recordPosition, extensions, outSni);
    }

    /**
     * Reads the server name from a Client TLS Hello.
     *
     * @param data buffer holding the TLS record
     * @param out  the host name is appended to this
     * @return the length of {@code out} after appending the host name, 0 when no server name is
     * present, -1 when malformed, -2 when the version cannot carry SNI, -3 when not a ClientHello
     * handshake
     */
    public static int parseRecord(byte[] data, int offset, int limit, StringBuilder out) {
        // A record header is 5 bytes: content type, two version bytes and a 2-byte length. Shorter
        // input or a negative offset returns -1.
        if (limit < 5 || offset < 0 || offset + 5 > data.length) return -1;

        // We must find a valid handshake record
        if ((data[offset + 0] & 0x80) > 0) {
            // High bit set: SSLv2 record header, the third byte is the message type (1 = ClientHello)
            if (data[offset + 2] == 1) {
                // SSLv2 ClientHello, which cannot carry SNI
                return -2;
            }
        }

        // Anything other than a handshake record returns -3 here. That includes SSLv2 headers
        // whose third byte is not 1, because their first byte is at least 0x80.
        if (data[offset + 0] != 0x16) {
            // 0x16 indicates handshake protocol -- the only protocol
            // that supports SNI.
            return -3;
        }

        byte versionMajor = data[offset + 1];
        byte versionMinor = data[offset + 2];

        // Bytes are signed, so a major version byte of 0x80 or more is negative and is also
        // refused with -2.
        if (versionMajor < 3) {
            // SNI expects SSLv3+
            LOG.debug("Received SSL {}.{} handshake which can not support SNI.", versionMajor,
                    versionMinor);
            return -2;
        }

        final int recordLength = (data[offset + 3] & 0xFF) << 8
                | (data[offset + 4] & 0xFF);

        // Makes the end index absolute: offset plus the smaller of the caller's limit and the full
        // record (body length + 5). For example, offset 0, length 0x0200 = 512 and limit 300 give
        // 300, so a truncated capture bounds reading to what was supplied.
        int handshakeLen = offset + Math.min(limit, recordLength + 5);

        // Parsing resumes at offset + 5, the first byte of the handshake message after the record
        // header.
        return parseClientHello(data, offset + 5, handshakeLen, versionMajor,
                versionMinor, out);
    }
}
