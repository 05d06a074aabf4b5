package app.io;

import com.velledex.utilities.exceptions.NotFoundException;

import java.io.File;

/**
 * Looks up the free space of the file system that holds a file: the cache code reads the
 * returned stamp's time as a count of free bytes (FreeSpaceMonitor, the cache allocator).
 */
public class FreeSpaceLookup implements TimeLookup {

    @Override
    public TimeStamp lookup(File file) throws NotFoundException {
        if (!file.exists()) {
            throw new NotFoundException("No such file: " + file);
        }
        return new TimeStamp(file.getPath(), file.getFreeSpace());
    }
}
