/*
 * Builds and decrypts data-channel packets. buildDataMessage encrypts a payload through a
 * CipherApi and writes it behind a 2-byte length prefix, a 4-byte tag (opcode, key id, 24-bit peer
 * id) and a 4-byte packet id. The parsing constructor runs decodeMessage after OvpnPacket has read
 * the prefix and opcode byte. decodeMessage reads the peer id and packet id, rebuilds the
 * authenticated header bytes and decrypts the rest. Pings are ordinary data messages whose
 * plaintext is the fixed pingMagic array.
 */
package app.vpn.outside;

import com.velledex.utilities.exceptions.CryptoException;
import com.velledex.utilities.exceptions.InvalidInputException;
import com.velledex.utilities.logging.MoboLogger;
import com.velledex.web.net.InetHelper;

import app.settings.Asserts;
import app.settings.StringUtils;
import openvpn.crypto.CipherApi;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;

public class DataMessage extends OvpnPacket {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(DataMessage.class.getSimpleName());

    public int peerId = 0;
    /**
     * Outgoing packet ids start at 1, and each built message takes the next one; after decoding,
     * this holds the received id.
     */
    public AtomicInteger packetIdCounter = new AtomicInteger(1);

    public static final byte[] pingMagic = new byte[]{
            (byte) 0x2a, (byte) 0x18, (byte) 0x7b, (byte) 0xf3, (byte) 0x64, (byte) 0x1e, (byte) 0xb4, (byte) 0xcb,
            (byte) 0x07, (byte) 0xed, (byte) 0x2d, (byte) 0x0a, (byte) 0x98, (byte) 0x1f, (byte) 0xc7, (byte) 0x48
    };

    /**
     * Header holder for outgoing messages; it has no wire buffer.
     */
    public DataMessage() { }
    
    public DataMessage(ByteBuffer buf, final CipherApi cipher) throws InvalidInputException, CryptoException, ClassNotFoundException, OutOfMemoryError {
        super(buf);
        decodeMessage(this, cipher);
    }

    public static ByteBuffer buildDataMessage(OpCode opCode, DataMessage hdr, ByteBuffer pBuf, final CipherApi cipher) throws InvalidInputException, CryptoException, ClassNotFoundException, OutOfMemoryError {
        Asserts.assertWithMessage(opCode == OpCode.P_DATA_V2, "Only making P_DATA_V2 messages");
        int keyInfo = (opCode.getCode() << 3) | hdr.keyId;
        // Example: P_DATA_V2 (9) with key id 0 gives keyInfo 0x48. With peer id 5 the tag is
        // 0x48000005, and any peer id bits above the low 24 are dropped.
        int tag = (keyInfo << 24) | (hdr.peerId & 0x00ffffff);
        byte[] aad = InetHelper.toBytes(tag);
        byte[] packetId = InetHelper.toBytes(hdr.packetIdCounter.getAndIncrement());
        // The packet id goes in the first array group, and both aad and packet id go in the
        // second. The same aad and packetId are also written in clear in front of the ciphertext.
        ByteBuffer data = cipher.encrypt(new byte[][] { packetId }, new byte[][] { aad, packetId }, pBuf);

        // headerLength for P_DATA_V2 is 8, which matches the 4-byte tag and 4-byte packet id
        // written below; length excludes the prefix.
        int length = headerLength(opCode) + data.remaining();

        ByteBuffer buffer = ByteBuffer.allocate(length + 2);           //+2 for the length
        Asserts.assertCondition(length <= Short.MAX_VALUE);

        buffer.put(InetHelper.toBytes((short) length));
        buffer.put(aad);
        buffer.put(packetId);
        buffer.put(data);
        // The buffer is returned unflipped, with its position at the end of the ciphertext.
        return buffer;
    }

    public static short headerLength(OpCode opCode) {
        // Sizes include the opcode byte, so P_DATA_V1 is 5 and P_DATA_V2 is 8; control opcodes
        // other than P_ACK_V1 throw.
        if(opCode==OpCode.P_ACK_V1) {
            return (short)(1);      //op code
        } else if(opCode==OpCode.P_DATA_V2) {
            return (short)(1+3+4);  //op code, peer id, packetId.
        } else if(opCode==OpCode.P_DATA_V1) {
            return (short)(1+4);  //op code, packetId.
        }
        else {
            throw new UnsupportedOperationException("Unsupported data message: "+opCode);
        }
    }

    public static ByteBuffer buildPing(DataMessage hdr, final CipherApi cipher) throws InvalidInputException, CryptoException, ClassNotFoundException, OutOfMemoryError {
        return buildDataMessage(OpCode.P_DATA_V2, hdr, ByteBuffer.wrap(pingMagic), cipher);
    }

    public final void decodeMessage(DataMessage dataMessage, final CipherApi cipher) throws InvalidInputException, CryptoException, ClassNotFoundException, OutOfMemoryError {
        byte[] aad;
        if (dataMessage.length < headerLength(dataMessage.opCode)) {
            throw new InvalidInputException("Too short: " + dataMessage.length + " < " + headerLength(dataMessage.opCode));
        } else {
            if(dataMessage.opCode==OpCode.P_DATA_V2) {
                // The 3-byte peer id is copied into the low bytes of a 4-byte array.
                byte[] bytes = dataMessage.readBytes(3);
                byte[] peerId = new byte[4];
                System.arraycopy(bytes, 0, peerId, 1, 3);
                dataMessage.peerId = (int) InetHelper.bytesToLong(peerId);
            }
            byte [] packetId = dataMessage.readBytes(4);
            dataMessage.packetIdCounter.set((int) InetHelper.bytesToLong(packetId));
            // the header bytes that precede the payload are the additional authenticated data
            if(dataMessage.opCode==OpCode.P_DATA_V2) {
                aad = new byte[8];
                // Array index 2 is just past the length prefix, so for P_DATA_V2 the 8 bytes are
                // the opcode byte, the peer id and the packet id, which is the same tag and packet
                // id the sender wrote in clear.
                System.arraycopy(buffer.array(), 2, aad, 0, aad.length);
            } else {
                aad = new byte[4];
                // For P_DATA_V1 only the 4-byte packet id at indexes 3 to 6 is used, and the
                // opcode byte is skipped.
                System.arraycopy(buffer.array(), 3, aad, 0, aad.length);
            }
            ByteBuffer decrypted = cipher.decrypt(new byte[][] { packetId }, new byte[][] { aad }, ByteBuffer.wrap(dataMessage.getPayloadBytes()));
            dataMessage.payload = decrypted.array();
        }
    }

    public boolean isPing() {
        // True only when the decrypted payload equals pingMagic byte for byte, which is the
        // plaintext buildPing sends.
        return Arrays.equals(pingMagic, payload);
    }
    
    @Override
    public String toString() {
        try {
            final int dataSize = (payload == null) ? 0 : payload.length;
            return "DataMessage{" +
                    "_msgLen=" + length + "[" + (length - dataSize) + "+" + dataSize + "]" +
                    ", _opCode=" + opCode + "/" + (opCode == null ? "" : opCode.getCode()) +
                    ", _keyId=" + keyId +
                    ", _packetId=" + packetIdCounter +
                    ", _buffer=" + buffer +
                    ", _offset=" + offset +
                    ((buffer == null) ? "" : (", hdr-raw=" + StringUtils.toHexRange(buffer.array(), 0, length - dataSize + 2))) +
                    ", _data=" + (logger.isDebugEnabled() ? StringUtils.toHexRange(payload, 0, dataSize) : (dataSize + " bytes")) +
                    '}';
        } catch (final RuntimeException e) {
            logger.error("error", e);
            throw e;
        }
    }
}
