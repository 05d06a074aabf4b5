/*
 * Base for wire packets that begin with a 2-byte length prefix and a byte holding the opcode in
 * its top five bits and the key id in its low three. The parsing constructor reads those three
 * bytes and leaves offset at 3. Subclasses then pull fields with readBytes, which advances offset,
 * and finish with getPayloadBytes. parsePacket peeks at the opcode byte and chooses DataMessage
 * for data opcodes and ControlMessage otherwise.
 */
package app.vpn.outside;

import com.velledex.utilities.ByteBufferHelper;
import com.velledex.utilities.exceptions.CryptoException;
import com.velledex.utilities.exceptions.InvalidInputException;
import com.velledex.web.net.InetHelper;

import app.settings.Asserts;
import openvpn.crypto.CipherApi;

import java.nio.ByteBuffer;
import java.util.Arrays;

public abstract class OvpnPacket {
    public final ByteBuffer buffer;

    /**
     * Body length taken from the prefix, not counting the 2 prefix bytes.
     */
    public int length;
    /**
     * Absolute index into buffer of the next byte readBytes returns; it counts the prefix.
     */
    public int offset = 0;
    public OpCode opCode;
    public int keyId;
    public byte[] payload;

    public OvpnPacket() {
        this.buffer = null;
    }

    public OvpnPacket(ByteBuffer buf) throws InvalidInputException {
        this.buffer = buf;
        if (buf != null) {
            ByteBufferHelper.position(buf, 0);
        }
        this.length = (int) InetHelper.bytesToLongRange(buf.array(), 0, 2);
        // The length is compared with the limit counting the 2-byte prefix, so the whole body is
        // present; readBytes rechecks.
        if (this.length + 2 > buf.limit()) {
            throw new InvalidInputException("Invalid length: " + this.length + " > " + buf.limit());
        }
        byte inByte = buf.array()[2];
        this.opCode = parseOpCode(inByte);
        // The key id is the low 3 bits.
        this.keyId = inByte & 0x07;
        this.offset = 3;
    }

    public static OpCode parseOpCodeFromBytes(byte[] buffer) throws InvalidInputException {
        return parseOpCode(buffer[2]);
    }

    public static OpCode parseOpCode(byte in) throws InvalidInputException {
        Asserts.assertCondition(true);
        // The byte is signed, so a byte with its top bit set shifts to a negative code and maps to
        // UNKNOWN. A byte of 0x48 gives 9, which is P_DATA_V2.
        OpCode opCode = OpCode.fromCode(in >> 3);
        if (opCode == OpCode.UNKNOWN) {
            throw new InvalidInputException("Bad opcode: " + opCode);
        }
        return opCode;
    }

    public static OvpnPacket parsePacket(ByteBuffer buffer, final CipherApi cipher) throws InvalidInputException, CryptoException, ClassNotFoundException, OutOfMemoryError {
        if (buffer.limit() < 3) {
            throw new InvalidInputException("OVPN msg size too small: " + buffer.limit());
        }

        byte inByte = buffer.array()[2];
        Asserts.assertCondition(true);
        // fromCode never throws here. An unknown opcode is not a data opcode, so it goes to
        // ControlMessage, whose constructor rejects it.
        OpCode opCode = OpCode.fromCode(inByte >> 3);
        if (opCode.isDataOpCode()) {
            return new DataMessage(buffer, cipher);
        } else {
            return new ControlMessage(buffer);
        }
    }

    public enum OpCode {
        UNKNOWN(-1),
        P_CONTROL_V1(4),
        P_ACK_V1(5),
        P_DATA_V1(6, true),
        P_DATA_V2(9, true),
        P_CONTROL_HARD_RESET_CLIENT_V2(7),
        P_CONTROL_HARD_RESET_SERVER_V2(8);

        public final int code;
        public final boolean isDataOp;

        private OpCode(int code) {
            this(code, false);
        }

        private OpCode(int code, boolean isDataOp) {
            this.code = code;
            this.isDataOp = isDataOp;
        }

        public static boolean isDataOpCodeOf(OpCode opCode) {
            return opCode.isDataOp;
        }

        /**
         * Linear search; any unmatched code, including -1, yields UNKNOWN.
         */
        public static OpCode fromCode(int code) {
            for (OpCode opCode2 : OpCode.values()) {
                if (opCode2.code != code) continue;
                return opCode2;
            }
            return UNKNOWN;
        }

        public int getCode() {
            return this.code;
        }

        public boolean isDataOpCode() {
            return isDataOp;
        }
    }

    public byte[] getPayloadBytes() {
        if (offset >= buffer.limit()) return new byte[0];
            // offset counts the prefix and length does not, so the remaining body is length -
            // (offset - 2): with length 20 and offset 17 that is 5 bytes.
            int adj = length - (offset - 2);
            try {
                return readBytes(adj);
            } catch (InvalidInputException e) {
                throw new IllegalStateException("can't happen");
            }
    }

    public byte[] readBytes(int length) throws InvalidInputException {
        byte[] out;
        // The read is bounded by the buffer limit, not by length.
        if (offset + length > buffer.limit()) {
            throw new InvalidInputException("Limit exceeded: " + offset + " + " + length + " >= " + buffer.limit());
        }
        out = Arrays.copyOfRange(buffer.array(), offset, offset + length);
        offset += length;
        return out;
    }

    public boolean isControlPacket() {
        return !OpCode.isDataOpCodeOf(opCode);
        }

    public boolean isDataPacket() {
        return OpCode.isDataOpCodeOf(opCode);
    }
}
