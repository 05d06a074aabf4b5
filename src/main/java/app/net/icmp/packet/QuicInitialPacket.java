/*
 * Parses a QUIC or older Q0xx long-header packet from a ByteBuffer to recover the TLS server name
 * it carries. The constructor reads the version and connection ID. For IETF versions and Q050 it
 * then removes header protection and AES-GCM-decrypts the payload, using keys derived by HKDF from
 * a per-version salt and the destination connection ID. For Q043/Q046 it instead copies the
 * plaintext handshake found a fixed 30 bytes in. The handshake bytes go to parseCryptoFrames,
 * which reassembles CRYPTO frames for TlsSniParser, or to parseClientHello for CHLO tag lists;
 * both store the name in sni for getSni. The caller's buffer position is moved past the bytes
 * read.
 */
package app.net.icmp.packet;

import com.velledex.utilities.ByteBufferHelper;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.StringUtils;
import at.favre.lib.crypto.HKDF;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;

public class QuicInitialPacket {
    /**
     * HKDF-Extract salts, one per supported version; the constructor picks one by version, and
     * decryptInitial combines it with the destination connection ID to form the initial secret.
     */
    public static final byte[] saltQ050 = new byte[]{0x50, 0x45, 0x74, (byte) 0xef, (byte) 0xd0, 0x66, (byte) 0xfe,
            0x2f, (byte) 0x9d, (byte) 0x94, 0x5c, (byte) 0xfc, (byte) 0xdb, (byte) 0xd3, (byte) 0xa7, (byte) 0xf0,
            (byte) 0xd3, (byte) 0xb5, 0x6b, 0x45};
    public static final byte[] saltDraft29 = new byte[]{(byte) 0xaf, (byte) 0xbf, (byte) 0xec, 0x28, (byte) 0x99,
            (byte) 0x93, (byte) 0xd2, 0x4c, (byte) 0x9e, (byte) 0x97, (byte) 0x86, (byte) 0xf1, (byte) 0x9c, 0x61, 0x11,
            (byte) 0xe0, 0x43, (byte) 0x90, (byte) 0xa8, (byte) 0x99};
    public static final byte[] saltV1 = new byte[]{0x38, 0x76, 0x2c, (byte) 0xf7, (byte) 0xf5, 0x59, 0x34,
            (byte) 0xb3, 0x4d, 0x17, (byte) 0x9a, (byte) 0xe6, (byte) 0xa4, (byte) 0xc8, 0x0c, (byte) 0xad, (byte) 0xcc,
            (byte) 0xbb, 0x7f, 0x0a};
    public static final byte[] saltV2 = new byte[]{0x0d, (byte) 0xed, (byte) 0xe3, (byte) 0xde, (byte) 0xf7, 0x00,
            (byte) 0xa6, (byte) 0xdb, (byte) 0x81, (byte) 0x93, (byte) 0x81, (byte) 0xbe, 0x6e, 0x26, (byte) 0x9d,
            (byte) 0xcb, (byte) 0xf9, (byte) 0xbd, 0x2e, (byte) 0xd9};
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(QuicInitialPacket.class.getSimpleName());

    /**
     * Raw 32-bit version field, compared against the constants in the constructor and
     * getVersionLabel; for long headers it is the big-endian int right after the first byte.
     */
    public final int version;
    /**
     * Null until a parser finds a server name; getSni turns null into NotFoundException.
     */
    public String sni;
    /**
     * Set by decryptInitial and then used to build the AES-GCM nonce.
     */
    public long packetNumber;

    /**
     * Folds bytes big-endian into a long: {0x01, 0x02} gives 0x0102 = 258. More than eight bytes
     * would shift the leading ones out.
     */
    public final long bytesToLong(byte[] bytes) {
        long aLong = 0;
        for (byte aByte : bytes) {
            aLong = (aLong << 8) | (aByte & 0xFF);
        }
        return aLong;
    }

    /**
     * Reconstructs a full packet number from its truncated low nbits by picking the candidate
     * nearest expected within half the range. For nbits 8, pnNbits is 256, pnWin 128 and pnMask
     * 255. Since expected has no bits above the mask, candidatePn equals truncated. Truncated 200
     * lies above 1 + 128 but below 256, so 200 is returned unchanged.
     */
    public final long decodePacketNumber(long truncated, int nbits) {
        long pnNbits = 1L << nbits;
        long pnWin = pnNbits >> 1;
        long pnMask = pnNbits - 1;
        // next expected packet number
        final long expected = 1;
        long candidatePn = (expected & ~pnMask) | truncated;
        // Wraps upward only while the result stays below the 2^62 packet-number limit, and wraps
        // downward only when subtracting cannot go below zero.
        if (candidatePn <= expected - pnWin && candidatePn < ((1L << 62) - pnNbits)) {
            return candidatePn + pnNbits;
        } else if (candidatePn > expected + pnWin && candidatePn >= pnNbits) {
            return candidatePn - pnNbits;
        } else {
            return candidatePn;
        }
    }

    /**
     * Removes header protection and decrypts an Initial packet payload. The buffer must be
     * positioned at the protected packet number, headerStart must be the offset of the first byte,
     * and payloadLen must be the Length field (packet number plus ciphertext). On return,
     * packetNumber is set and the buffer sits past the payload. A failed tag check surfaces as
     * AEADBadTagException, which is a BadPaddingException.
     */
    public final byte[] decryptInitial(ByteBuffer buffer, int headerStart, byte firstByte, int payloadLen, byte[] salt,
                                  byte[] connectionId)
            throws ParseException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException,
            IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
        HKDF hkdf = HKDF.fromHmacSha256();
        // Initial security
        byte[] initialSecret = hkdf.extract(salt, connectionId);
        logBytes("Initial secret", initialSecret);
        byte[] clientSecret = hkdfLabel(hkdf, initialSecret, "client in", 32);
        logBytes("Client secret", clientSecret);
        // The header-protection sample starts 4 bytes past the packet number field, whatever its
        // real length. The position is saved and restored so the packet number itself is read
        // next.
        int position = buffer.position();
        byte[] sample = new byte[16];
        buffer.getInt();
        buffer.get(sample);
        logBytes("Sample", sample);
        buffer.position(position);
        String quicLabel = getVersionLabel();
        byte[] clientHp = hkdfLabel(hkdf, clientSecret, quicLabel + "hp", 16);
        logBytes("HP", clientHp);
        // Encrypting the 16-byte sample with the hp key in ECB mode yields the mask. Byte 0 masks
        // the first byte, and bytes 1 to 4 mask the packet number.
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(clientHp, "AES"));
        byte[] flags = cipher.doFinal(sample);
        logBytes("Mask", flags);
        byte headerFlags = 0;
        // For long headers only the low four bits of the first byte are protected, so just those
        // are XORed with the low nibble of mask byte 0.
        if ((firstByte & 0x80) == 0x80) {
            headerFlags = (byte) (firstByte ^ (flags[0] & 0x0f));
        }
        byte packetNumberLenMask = 0x3;
        // The two low bits hold length minus one: bits 0b10 give a 3-byte packet number.
        int packetNumberLength = (headerFlags & packetNumberLenMask) + 1;
        byte[] encryptedPn = new byte[packetNumberLength];
        buffer.get(encryptedPn);
        byte[] packetNumberBytes = new byte[encryptedPn.length];
        // Packet number byte i is unmasked with mask byte i + 1.
        for (int i = 0; i < encryptedPn.length; i++) {
            byte encByte = encryptedPn[i];
            packetNumberBytes[i] = (byte) (encByte ^ flags[i + 1]);
        }
        packetNumber = decodePacketNumber((int) bytesToLong(packetNumberBytes), packetNumberLength * 8);
        // The associated data is the whole header from the first byte through the packet number,
        // with the unprotected first byte and packet number written over the protected ones. The
        // buffer is then returned to the start of the ciphertext.
        int dataAfterDecode = buffer.position();
        byte[] packetData = new byte[dataAfterDecode - headerStart];
        buffer.position(headerStart);
        buffer.get(packetData);
        packetData[0] = headerFlags;
        buffer.position(dataAfterDecode);
        System.arraycopy(packetNumberBytes, 0,
                packetData, packetData.length - packetNumberBytes.length, packetNumberBytes.length);
        logBytes("Frame header", packetData);
        // The Length field counts the packet number bytes, so they are subtracted. The remaining
        // ciphertext still ends with the 16-byte GCM tag.
        byte[] sourcePayload = new byte[payloadLen - packetNumberBytes.length];
        buffer.get(sourcePayload);
        // The packet number is left-padded to 12 bytes big-endian and XORed with the IV to form
        // the nonce, so packet number 2 changes only the last IV byte, by XOR 0x02.
        ByteBuffer byteBuffer = ByteBuffer.allocate(12);
        byteBuffer.putInt(0);
        byteBuffer.putLong(packetNumber);
        byte[] clientKey = hkdfLabel(hkdf, clientSecret, quicLabel + "key", 16);
        logBytes("Write key", clientKey);
        byte[] clientIv = hkdfLabel(hkdf, clientSecret, quicLabel + "iv", 12);
        logBytes("IV", clientIv);
        byte[] nonce = new byte[12];
        int u = 0;
        // nonce[u] is resolved before clientIv[u++] increments u, so both arrays are walked in
        // step.
        for (byte b : byteBuffer.array()) {
            nonce[u] = (byte) (b ^ clientIv[u++]);
        }
        logBytes("Encrypted payload", sourcePayload);
        logBytes("Nonce", nonce);
        SecretKeySpec secretKeySpec = new SecretKeySpec(clientKey, "AES");
        cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // A 128-bit tag is verified over packetData as AAD; doFinal returns the plaintext frames
        // only if it matches.
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new GCMParameterSpec(128, nonce));
        cipher.updateAAD(packetData);
        return cipher.doFinal(sourcePayload);
    }

    /**
     * Builds the TLS 1.3 HkdfLabel structure and expands secret with it. The structure is a 2-byte
     * output length, a 1-byte label length, "tls13 " plus label, and a zero context length. For
     * "client in" and length 32 it is 00 20, 0x0f, the 15 label bytes and 00: 19 bytes in all.
     */
    public final byte[] hkdfLabel(HKDF hkdf, byte[] secret, String label, int length) {
        String prefix = "tls13 ";
        byte[] prefixedLabel = prefix.getBytes(StandardCharsets.ISO_8859_1);
        int hkdfLabelLength = 2 + 1 + prefixedLabel.length + label.getBytes(StandardCharsets.ISO_8859_1).length + 1 +
                "".getBytes(StandardCharsets.ISO_8859_1).length;
        ByteBuffer hkdfLabel = ByteBuffer.allocate(hkdfLabelLength);
        hkdfLabel.putShort((short) length);
        hkdfLabel.put((byte) (prefixedLabel.length + label.getBytes().length));
        hkdfLabel.put(prefixedLabel);
        hkdfLabel.put(label.getBytes(StandardCharsets.ISO_8859_1));
        hkdfLabel.put((byte) 0);
        return hkdf.expand(secret, hkdfLabel.array(), length);
    }

    /**
     * Maps the version to the prefix of the hp, key and iv labels. Versions outside this list
     * throw ParseException before any key is derived.
     */
    public final String getVersionLabel() throws ParseException {
        String quicLabel;
        switch (version) {
            case 1:
            case 0xff00001d /*ietf draft 29*/:
            case 0x51303530 /*Q050*/:
                quicLabel = "quic ";
                break;
            case 0x6b3343cf /*v2*/:
                quicLabel = "quicv2 ";
                break;
            default:
                throw new ParseException("Unknown version", 0);
        }
        return quicLabel;
    }

    public String getSni() throws NotFoundException {
        String sni = this.sni;
        if (sni == null) {
            throw new NotFoundException("No sni");
        }
        return sni;
    }

    /**
     * Reads the header from the buffer's current position, which must be the packet's first byte;
     * all header offsets are relative to that saved position. Throws ParseException for
     * unsupported versions, non-Initial packet types or any decryption failure.
     */
    public QuicInitialPacket(ByteBuffer buffer) throws ParseException {
        int position = buffer.position();
        byte firstByte = buffer.get(position);
        boolean isLongHeader = (firstByte & 0x80) != 0;
        boolean fixedBit = (firstByte & 0x40) != 0;
        boolean longPt1 = (firstByte & 0x20) != 0;
        boolean longPt2 = (firstByte & 0x10) != 0;
        boolean phase = (firstByte & 0x8) != 0;
        boolean keyPhase = (firstByte & 0x04) != 0;
        boolean p1 = (firstByte & 0x02) != 0;
        boolean p0 = (firstByte & 0x01) != 0;
        // In a long header the version directly follows the first byte.
        if (isLongHeader) {
            version = buffer.getInt(position + 1);
        } else {
            // Without the long-header bit, the packet is accepted only with bit 0x08 set, bit 0x40
            // clear and bit 0x01 set.
            if (!phase || fixedBit) {
                throw new ParseException("Packet without version", 0);
            }
            if (!p0) {
                throw new ParseException("Packet without version", 2);
            }
            if (phase) {
                version = buffer.getInt(position + 9);
            } else {
                version = buffer.get(position + 5);
            }
        }

        byte[] connectionId;
        // Q043 takes an 8-byte connection ID directly after the first byte.
        if (version == 0x51303433 /*Q043*/) {
            if (!phase) {
                throw new ParseException("Packet without server connection ID", 5);
            }
            connectionId = new byte[8];
            buffer.position(position + 1);
            buffer.get(connectionId);
        } else if (version == 0x51303436 /*Q046*/) {
            // Q046 requires the byte at offset 5 to be 0x50, then takes 8 bytes from offset 6.
            if (buffer.get(buffer.position() + 5) != 0x50) {
                throw new ParseException("Unexpected connection ID length", 5);
            }
            connectionId = new byte[8];
            buffer.position(position + 6);
            buffer.get(connectionId);
        } else {
            // Byte 5 gives the destination connection ID length, and the ID follows it. The source
            // connection ID is then read past, so the buffer reaches the token length.
            int crdSize = buffer.get(position + 5);
            connectionId = new byte[crdSize];
            buffer.position(position + 6);
            buffer.get(connectionId);
            int clientIdLength = buffer.get();
            if (clientIdLength > 0) {
                // Skip the source connection ID
                byte[] id = new byte[clientIdLength];
                buffer.get(id);
            }
        }
        logBytes("Connection id", connectionId);

        byte[] handshake;
        if (version != 0x51303433 /*Q043*/ && version != 0x51303436 /*Q046*/) {
            // The Initial packet type is 0b00, and 0b01 in QUIC v2
            if (longPt1 || longPt2 != (version == 0x6b3343cf /*v2*/)) {
                throw new ParseException("Not an initial packet", 0);
            }
            byte[] salt;
            if (version == 0x51303530 /*Q050*/) {
                salt = saltQ050;
            } else if (version == 0xff00001d /*ietf draft 29*/) {
                salt = saltDraft29;
            } else if (version == 0x6b3343cf /*v2*/) {
                salt = saltV2;
            } else if (version == 1) {
                salt = saltV1;
            } else {
                throw new ParseException("Unknown version", 0);
            }
            // The token is skipped. The Length varint that follows leaves the buffer at the
            // protected packet number, as decryptInitial requires.
            long tokenLen = readVarInt(buffer);
            if (tokenLen > 0) {
                byte[] token = new byte[(int) tokenLen];
                buffer.get(token);
            }
            int payloadLen = (int) readVarInt(buffer);
            logBytes("Initial salt", salt);
            try {
                handshake = decryptInitial(buffer, position, firstByte, payloadLen, salt, connectionId);
            } catch (IllegalStateException | ParseException | NoSuchPaddingException | NoSuchAlgorithmException |
                     InvalidKeyException | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException e) {
                // Every failure, including a GCM tag mismatch, becomes the same ParseException
                // without the original cause.
                throw new ParseException("Error decrypting", 0);
            }
        } else {
            // These versions carry the handshake unencrypted
            if (version == 0x51303433 /*Q043*/) {
                if (longPt1 || longPt2) {
                    throw new ParseException("Unexpected packet number length", 0);
                }
                // The plaintext handshake runs from a fixed 30 bytes past the first byte to the
                // end of the buffer.
                buffer.position(position + 30);
            } else {
                // Q046 requires both low packet-number-length bits to be set.
                if (!p1 || !p0) {
                    throw new ParseException("Unexpected packet number length", 0);
                }
                buffer.position(position + 30);
            }
            handshake = new byte[buffer.remaining()];
            buffer.get(handshake);
        }

        // Q-versions carry a CHLO tag message; the IETF versions carry CRYPTO frames wrapping a
        // TLS ClientHello.
        if (version == 0x51303433 /*Q043*/ || version == 0x51303436 /*Q046*/ || version == 0x51303530 /*Q050*/) {
            parseClientHello(ByteBuffer.wrap(handshake));
        } else {
            parseCryptoFrames(ByteBuffer.wrap(handshake));
        }
    }

    /**
     * Hex conversion runs only when trace logging is on, since this is called for every derived
     * key and buffer.
     */
    public final void logBytes(String label, byte[] buffer) {
        if (logger.isTraceEnabled()) {
            logger.trace("{}: {}", label, StringUtils.toHexBytes(buffer));
        }
    }

    /**
     * Walks the decrypted frames. Each CRYPTO frame (type 0x06) is copied into data at its stream
     * offset, so out-of-order frames reassemble; PADDING and PING are skipped, and any other type
     * aborts. length sums the frame lengths: frames at offset 0 length 100 and offset 100 length
     * 50 give 150. data is sized to the whole plaintext, so an offset plus length beyond it throws
     * IndexOutOfBoundsException.
     */
    public final void parseCryptoFrames(ByteBuffer buffer) throws ParseException {
        StringBuilder domainBuffer = new StringBuilder();
        byte[] data = new byte[buffer.remaining()];
        int length = 0;
        while (buffer.remaining() > 0) {
            byte type = buffer.get();
            switch (type) {
                case 0x06: {
                    int offset = (int) readVarInt(buffer);
                    int len = (int) readVarInt(buffer);
                    buffer.get(data, offset, len);
                    length += len;
                    break;
                }
                case 0x00 /*padding*/:
                case 0x01 /*ping*/:
                    break;
                default:
                    throw new ParseException("Unhandled frame type", type);
            }
        }
        // TlsSniParser reports failure as a negative code, which becomes the error offset of the
        // ParseException.
        int err = TlsSniParser.parseClientHello(data, 0, length, (byte) 0x03, (byte) 0x03,
                domainBuffer);
        if (err < 0) {
            throw new ParseException("Error parsing handshake", err);
        }
        // If TlsSniParser appends nothing, sni becomes an empty string rather than null, so getSni
        // will not throw.
        sni = domainBuffer.toString();
    }

    /**
     * Reads a CHLO tag message: a 4-byte tag, an entry count byte, 3 skipped bytes, then num
     * 8-byte entries. Each entry is a 4-byte tag and a little-endian 2-byte end offset, and the
     * values are packed after the entry table. A value's length is its end offset minus the
     * previous entry's end offset. If the message tag is not CHLO, sni stays null.
     */
    public final void parseClientHello(ByteBuffer buffer) {
        byte[] p = new byte[4];
        buffer.get(p);
        String type = new String(p, StringUtils.UTF8);
        if ("CHLO".equals(type)) {
            byte num = buffer.get();
            ByteBufferHelper.position(buffer, buffer.position() + 3);
            // Values start right after the entry table: with 5 entries after the 8-byte message
            // header, valueIndex is 8 + 40 = 48.
            int valueIndex = buffer.position() + num * 8;
            short prevOffset = 0;
            for (short i = 0; i < num; i++) {
                buffer.get(p);
                String tag = new String(p, StringUtils.UTF8);
                // The switch to little-endian affects only this wrapped handshake buffer.
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                short currOffset = buffer.getShort();
                ByteBufferHelper.position(buffer, buffer.position() + 2);
                // If the previous entry ended at 12 and SNI ends at 27, 15 bytes are read from
                // valueIndex + 12.
                if (tag.startsWith("SNI")) {
                    int sniLen = currOffset - prevOffset;
                    byte[] sni = new byte[sniLen];
                    ByteBufferHelper.position(buffer, valueIndex + prevOffset);
                    buffer.get(sni);
                    this.sni = new String(sni, StringUtils.UTF8);
                    break;
                }
                prevOffset = currOffset;
            }
        }
    }

    /**
     * Decodes a QUIC variable-length integer whose top two bits give its size of 1, 2, 4 or 8
     * bytes, read big-endian with those two bits masked off. Each wider case first checks the
     * remaining bytes, then steps back one byte and re-reads the full width. For example, 0x40
     * 0x25 has prefix 1, and the 2-byte read gives 0x4025 & 0x3fff = 37.
     */
    public final long readVarInt(ByteBuffer buffer) throws ParseException {
        if (buffer.remaining() < 1) {
            throw new ParseException("Not enough remaining", buffer.position());
        }
        byte value = buffer.get();
        long longValue;
        switch ((value & 0b11000000) >> 6) {
            case 0:
                // Prefix 0 means the top two bits are clear, so the signed byte is already 0..63.
                longValue = value;
                break;
            case 1: {
                if (buffer.remaining() < 1) {
                    throw new ParseException("Not enough remaining", buffer.position());
                }
                buffer.position(buffer.position() - 1);
                int x = buffer.getShort() & 0x3fff;
                longValue = x;
                break;
            }
            case 2: {
                if (buffer.remaining() < 3) {
                    throw new ParseException("Not enough remaining", buffer.position());
                }
                buffer.position(buffer.position() - 1);
                int x = buffer.getInt() & 0x3fffffff;
                longValue = x;
                break;
            }
            case 3: {
                if (buffer.remaining() < 7) {
                    throw new ParseException("Not enough remaining", buffer.position());
                }
                buffer.position(buffer.position() - 1);
                long x = buffer.getLong() & 0x3fffffffffffffffL;
                longValue = x;
                break;
            }
            // Unreachable: the masked, shifted value is always 0..3.
            default:
                throw new RuntimeException();
        }
        return longValue;
    }
}
