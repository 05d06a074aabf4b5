package app.io;

import com.velledex.utilities.exceptions.NotFoundException;

import java.io.File;

/**
 * The TimeLookup the cache's free-space monitor reads: the bytes still usable on the file's
 * volume, taken now.
 */
public class FreeSpaceLookup implements TimeLookup {

    @Override
    public TimeStamp lookup(File file) throws NotFoundException {
        if (file == null || !file.exists()) {
            throw new NotFoundException("No volume for " + file);
        }
        return new TimeStamp(file.getPath(), file.getUsableSpace());
    }
}
