/*
 * Parses a key method 2 response in this order: a skipped 4-byte field, a method byte that must be
 * 2, two 32-byte randoms, then the options, username and password strings. A buffer underflow or
 * an unreadable string is rethrown as InvalidInputException.
 */
package openvpn.keymethod;

import com.velledex.utilities.ByteBufferHelper;
import com.velledex.utilities.exceptions.InvalidInputException;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;

public class KeyMethodParser {

    public static final Logger logger = MoboLogger.INSTANCE.getLogger(KeyMethodParser.class.getSimpleName());

    /**
     * Reads an unsigned 16-bit length, then that many bytes, and drops the last byte as a
     * terminator; a length of 5 covering "abcd" and one trailing byte gives "abcd", and a length
     * of 0 gives an empty string.
     */
    public static String readString(ByteBuffer byteBuffer) throws NotFoundException {
        ByteBufferHelper.mark(byteBuffer);
        try {
            int len = byteBuffer.getShort() & 0xFFFF;
            byte[] bytes = new byte[len];
            byteBuffer.get(bytes);
            if(len > 0) len--;
            return new String(bytes, 0, len, StandardCharsets.UTF_8);
        }
        catch (BufferUnderflowException e) {
            // On underflow, the position goes back to the mark set on entry, before the length,
            // which leaves the buffer as it was.
            ByteBufferHelper.reset(byteBuffer);
            throw new NotFoundException("Can't read string from buffer");
        }
    }

    public static KeyMethodResponse parseResponse(ByteBuffer byteBuffer)  throws
            InvalidInputException
    {
        try {
            KeyMethodResponse toRet = new KeyMethodResponse();

            byteBuffer.getInt(); // skip the leading 4-byte field

            byte keyMethod = byteBuffer.get();

            // This InvalidInputException is not caught below, so it reaches the caller directly.
            if(keyMethod != 2) {
                logger.error("OVPN: unknown key method {}", keyMethod);
                throw new InvalidInputException();
            }

            toRet.setKeyMethod(keyMethod);

            byte[] random1 = new byte[32];
            byte[] random2 = new byte[32];

            byteBuffer.get(random1);
            byteBuffer.get(random2);

            toRet.setRandom1(random1);
            toRet.setRandom2(random2);

            String options = readString(byteBuffer);
            logger.warn("OVPN: got options string {}", options);

            toRet.parseOptions(options);

            String username = readString(byteBuffer);
            toRet.setUsername(username);

            String password = readString(byteBuffer);
            toRet.setPassword(password);

            return toRet;
        }
        catch (BufferUnderflowException | NotFoundException e)
        {
            // Bytes read before the failure stay consumed; only readString restores its own
            // position.
            logger.error("OVPN: not a valid key method 2 response {}", e.getMessage());
            throw new InvalidInputException(e.getMessage());
        }
    }
}
