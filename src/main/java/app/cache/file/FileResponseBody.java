/*
 * Serves a response body straight from a file on disk. The constructor opens a read-only handle
 * once; if the file is missing, the handle stays null and reads copy nothing. Length, existence
 * and name are read from the file on each call, so they follow later changes on disk, and close
 * releases the handle.
 */
package app.cache.file;

import com.velledex.utilities.logging.MoboLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.slf4j.Logger;

public class FileResponseBody implements ResponseBody {

    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(FileResponseBody.class.getName());
    public final File file;
    public final RandomAccessFile randomAccessFile;

    public FileResponseBody(File file) {
        this.file = file;
        RandomAccessFile rf;
        try {
            rf = new RandomAccessFile(file, "r");
        } catch (FileNotFoundException e) {
            rf = null;
        }
        randomAccessFile = rf;
    }

    @Override
    public String getPath() {
        return file.getAbsolutePath();
    }

    @Override
    public void readInto(ByteBuffer buffer, int index) {
        // A positional channel read fills at most the buffer's remaining space and leaves the
        // handle's own file pointer where it was; read errors are logged and not rethrown.
        if (file.length() > index && randomAccessFile != null) {
            FileChannel channel = randomAccessFile.getChannel();
            try {
                channel.read(buffer, index);
            } catch (IOException e) {
                LOG.warn("ResponseBodyFile.read", e);
            }
        }
    }

    @Override
    public boolean hasContent() {
        return file.exists();
    }

    @Override
    public void close() {
        try {
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
        } catch (IOException e) {
            LOG.warn("ResponseBodyFile.close", e);
        }
    }

    @Override
    public long getLength() {
        return file.length();
    }

    public long getLastModified() {
        return file.lastModified();
    }

    @Override
    public String getName() {
        return file.getName();
    }
}
