/*
 * Converts objects to and from Java serialization bytes held in memory. serialize writes one
 * object and returns the stream's bytes, and deserialize reads one object and casts it to the
 * caller's type. I/O failures become InvalidInputException when reading and IllegalStateException
 * when writing.
 */
package app.activation;

import com.velledex.utilities.exceptions.InvalidInputException;
import com.velledex.utilities.logging.MoboLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.slf4j.Logger;

public class ObjectSerializer {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(ObjectSerializer.class.getSimpleName());

    public static <T> T deserialize(byte[] message) throws ClassNotFoundException, InvalidInputException {
        T result;
        try (ByteArrayInputStream bais = new ByteArrayInputStream(message)) {
            try (ObjectInputStream ois = new ObjectInputStream(bais)) {
                // The cast is unchecked, so a type mismatch only shows up as a ClassCastException
                // where the caller uses the result.
                result = (T) ois.readObject();
            }
        } catch (IOException e) {
            throw new InvalidInputException(e);
        }
        return result;
    }

    public static byte[] serialize(Object messageObject) {
        byte[] message = null;
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            try (ObjectOutputStream oos = new ObjectOutputStream(baos)) {
                oos.writeObject(messageObject);
                // Flushing before toByteArray moves the stream's buffered block data into baos, so
                // the array holds the whole object.
                oos.flush();
                message = baos.toByteArray();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return message;
    }

}
