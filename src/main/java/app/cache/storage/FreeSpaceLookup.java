package app.cache.storage;

import com.velledex.utilities.exceptions.NotFoundException;

import app.io.TimeLookup;
import app.io.TimeStamp;

import java.io.File;

/**
 * The TimeLookup the cache measures its disk with (FreeSpaceMonitor): the stamp carries the bytes
 * still usable on the volume that holds the file.
 */
public class FreeSpaceLookup implements TimeLookup {

	@Override
	public TimeStamp lookup(File file) throws NotFoundException {
		if (file == null || !file.exists()) {
			throw new NotFoundException("No such file: " + file);
		}
		return new TimeStamp("freeSpace", file.getUsableSpace());
	}
}
