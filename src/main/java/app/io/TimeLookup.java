package app.io;

import com.velledex.utilities.exceptions.NotFoundException;

import java.io.File;

/**
 * A lookup service for time.
 *
 */
public interface TimeLookup {

    /**
     * Looks up the time.
     *
     * @param file a file for which to look up the time
     * @return a time stamp
     * @throws NotFoundException if there is no time available
     */
    public TimeStamp lookup(File file) throws NotFoundException;
}
