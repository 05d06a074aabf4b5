package app.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A stream copier.
 */
public interface StreamCopier {

    /**
     * Copies an input stream to an output stream.
     *
     * @param in an input stream
     * @param out an output stream
     * @return the number of bytes copied from the input stream to the output stream
     * @throws IOException if there is an IO error
     */
    public long copy(InputStream in, OutputStream out) throws IOException;
}
