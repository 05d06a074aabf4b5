/*
 * Opens a DirectoryReader by passing the file and offset to a new AndroidDirectoryReader. The
 * no-argument @Inject constructor lets Dagger build this factory without any inputs.
 */
package app.inject;

import com.velledex.cacheengine.AndroidDirectoryReader;

import app.io.DirectoryReader;
import app.io.ReaderFactory;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

public class DirectoryReaderFactory implements ReaderFactory {

    @Inject
    public DirectoryReaderFactory() {

    }

    @Override
    public DirectoryReader openReader(File inputFile, Long offset) throws IOException {
        // A new reader is built on each call; none is reused.
        return new AndroidDirectoryReader(inputFile, offset);
    }
}
