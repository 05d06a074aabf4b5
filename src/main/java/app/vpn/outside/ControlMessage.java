/*
 * Builds and parses control-channel packets that share one layout: a 2-byte length prefix, the
 * opcode/key id byte, an 8-byte session id, an ack count, 4-byte ack ids followed by an 8-byte
 * slot when any are present, and a 4-byte packet id on every opcode except P_ACK_V1. encodeMessage
 * writes this layout. parseMessage reads it back from offset 3, after OvpnPacket's constructor has
 * taken the prefix and opcode byte. headerLength both sizes outgoing buffers and rejects short
 * incoming ones. An instance carries session state: its session id, the pending acks, and a packet
 * id counter.
 */
package app.vpn.outside;

import com.velledex.common.config.MoboConfigBase;
import com.velledex.utilities.exceptions.InvalidInputException;
import com.velledex.utilities.logging.MoboLogger;
import com.velledex.web.net.InetHelper;

import app.settings.Asserts;
import app.settings.DrainableList;
import app.settings.StringUtils;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;

public class ControlMessage extends OvpnPacket {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(ControlMessage.class.getSimpleName());

    /**
     * Reply kinds are recognized by a plain prefix test on the text, so any string that starts
     * with "AUTH_FAILED" counts as AUTH_FAILED whatever follows.
     */
    public enum ControlReplyType {
        PUSH_REPLY("PUSH_REPLY"),
        AUTH_FAILED("AUTH_FAILED")
        ;

        public final String prefix;

        ControlReplyType(String prefix) {

            this.prefix = prefix;
        }

        public boolean matches(String data) {
            return StringUtils.nullToEmpty(data).startsWith(prefix);
        }
    }

    public byte[] sessionId; // length: 8
    /**
     * Acks waiting to be sent, which encodeMessage drains into the next outgoing header;
     * parseMessage appends the ids it reads here.
     */
    public DrainableList<Integer> ackIds = new DrainableList<>();

    //This exists when (ackIds.size() > 0)
    public byte[] ackSessionId;        // length: 8
    /**
     * For outgoing messages this is the next packet id to stamp, starting at 0; after parseMessage
     * it holds the packet id read from the wire.
     */
    public AtomicInteger packetIdCounter = new AtomicInteger(0);

    public static List<ByteBuffer> encodeMessages(OpCode opCode, ControlMessage hdr, List<ByteBuffer> pBufs, final byte[] hmac) {
        List<ByteBuffer> out = new LinkedList<>();
        for(ByteBuffer pBuf : pBufs) {
            out.add(encodeMessage(opCode, hdr, pBuf, hmac));
        }
        return out;
    }

    public static short headerLength(OpCode opCode, int numAcks) {
        // Example: P_CONTROL_V1 with 2 acks is 10 + 8 + 8 + 4 = 30 bytes, while P_ACK_V1 with 1
        // ack is 10 + 4 + 8 = 22. The result excludes the 2-byte length prefix.
        return (short)(10 + (4 * numAcks) + ((numAcks == 0) ? 0 : 8) + ((opCode == OpCode.P_ACK_V1) ? 0 : 4));
        // keyId, opCode, sessionId, numAcks, (acks * 4), ackSessionId, packetId
    }

    /**
     * An ACK carries no payload and no packet id, so building one does not advance
     * packetIdCounter.
     */
    public static ByteBuffer buildAck(ControlMessage msg, byte[] hmac) {
        return encodeMessage(OpCode.P_ACK_V1, msg, null, hmac);
    }

    public static ByteBuffer encodeMessage(OpCode opCode, ControlMessage hdr, ByteBuffer pBuf, final byte[] hmac) {
        // The count byte, the header size and the written ids all come from this one drained list,
        // so they agree.
        List<Integer> ackIds = hdr.ackIds.drain();
        // length excludes the 2-byte prefix and counts pBuf up to its limit.
        int length = headerLength(opCode, ackIds.size()) + (pBuf == null ? 0 : pBuf.limit());

        ByteBuffer buffer = ByteBuffer.allocate(length + 2);             //+2 for the length
        Asserts.assertCondition(length <= Short.MAX_VALUE);

        buffer.put(InetHelper.toBytes((short) length));
        // The opcode goes in the top five bits and the key id in the low three: P_CONTROL_V1 (4)
        // with key id 0 gives 0x20.
        buffer.put((byte) (hdr.keyId | (opCode.getCode() << 3)));
        buffer.put(hdr.sessionId);
        buffer.put((byte) ackIds.size());
        if (ackIds.size() > 0) {
            for (Integer id: ackIds) {
                buffer.put(InetHelper.toBytes((int) id));
            }
            // The hmac array is written into the 8-byte slot that headerLength reserves after the
            // ack ids; an array longer than 8 bytes overflows the allocated buffer.
            buffer.put(hmac);
        }
        if (opCode != OpCode.P_ACK_V1) {
            buffer.put(InetHelper.toBytes(hdr.packetIdCounter.getAndIncrement()));
        }
        if(pBuf != null) {
            buffer.put(pBuf);
        }
        // The buffer is not flipped, so its position sits at the end of the written bytes.
        return buffer;
    }

    public ControlMessage(MoboConfigBase config) {
        // defaults
        this.keyId = initKeyId(config);
        this.sessionId = createSessionId();
    }

    public ControlMessage(ByteBuffer buf) throws InvalidInputException {
    	super(buf);
        // super has already read the length prefix and opcode byte and left offset at 3, where the
        // session id starts.
        parseMessage(this);
    }
    
    public static ControlMessage parseMessage(final ControlMessage msg) throws InvalidInputException {
        msg.sessionId = msg.readBytes(8);
        int numAcks = (int) InetHelper.bytesToLong(msg.readBytes(1));
        // The check uses the ack count just read. A P_CONTROL_V1 claiming 3 acks needs a body of
        // at least 10 + 12 + 8 + 4 = 34 bytes before any ack is read.
        if (msg.length < headerLength(msg.opCode, numAcks)) {
            throw new InvalidInputException("Too short: " + msg.length + " < " + headerLength(msg.opCode, numAcks));
        } else if (numAcks < 0) {
            throw new InvalidInputException("Bad ack count: " + numAcks);
        } else if (numAcks > 0) {
            for (int i = 0; i < numAcks; ++i) {
                msg.ackIds.add((int) InetHelper.bytesToLong(msg.readBytes(4)));
            }
            msg.ackSessionId = msg.readBytes(8);
        }
        if (msg.opCode != OpCode.P_ACK_V1) {
            msg.packetIdCounter.set((int) InetHelper.bytesToLong(msg.readBytes(4)));
        }
        msg.payload = msg.getPayloadBytes();
        return msg;
    }
    
    public final byte[] createSessionId() {
        byte[] sessionId = new byte[8];
        ControlSession.random.nextBytes(sessionId);
        return sessionId;
    }

    public final int initKeyId(MoboConfigBase config) {
        int keyId = 0;
        Asserts.assertCondition((keyId & ~0x07) == 0);
        return keyId;
    }

    @Override
    public String toString() {
        try {
            // hdr-raw prints the prefix plus header, which is the first length - dataSize + 2
            // bytes of the buffer. Payload hex is printed only at debug level; otherwise only its
            // size is shown.
            final int dataSize = (payload == null) ? 0 : payload.length;
            return "ControlMessage{" +
                    "_msgLen=" + length + "[" + (length - dataSize) + "+" + dataSize + "]" +
                    ", _opCode=" + opCode + "/" + (opCode == null ? "" : opCode.getCode()) +
                    ", _keyId=" + keyId +
                    ", _sessionId=" + StringUtils.toHexBytes(sessionId) +
                    ", _ackIds=" + ackIds +
                    ", _ackSid=" + StringUtils.toHexBytes(ackSessionId) +
                    ((opCode == OpCode.P_ACK_V1) ? "": (" _packetId=" + packetIdCounter)) +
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
