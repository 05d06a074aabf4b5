package app.io;

import java.io.File;
import java.io.IOException;

/**
 * An abstract factory for creating directory readers.
 */
public interface ReaderFactory {

    /**
     * Opens a directory reader.
     *
     * @param directory the directory to read
     * @param timestamp a timestamp for the data
     * @return a directory reader
     * @throws IOException if there is an error; if the files cannot be accessed, a FileNotFoundException, otherwise some other exception
     */
    public DirectoryReader openReader(File directory, Long timestamp) throws IOException;
}
