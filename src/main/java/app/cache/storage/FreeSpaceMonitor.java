/*
 * Tracks a value for the cache root, read as lookup(cacheDirFile).getTime() on the given
 * TimeLookup. The constructor takes the first reading. Each measureFreeSpaceDelta call takes a new
 * reading and returns the change since the previous one.
 */
package app.cache.storage;

import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.io.TimeLookup;

import java.io.File;

import org.slf4j.Logger;

/**
 * Measures the free space of the cache directory and can calculate deltas
 * since the last measurement.
 *
 */
public class FreeSpaceMonitor {

	public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(FreeSpaceMonitor.class.getSimpleName());
	public final File cacheDirFile;
	public final TimeLookup oDiskSpace;
	public long lastFreeSpace;

	public FreeSpaceMonitor(TimeLookup oDs) {
		this.oDiskSpace = oDs;
		this.cacheDirFile = CacheDirectories.getCacheDirFile();
		lastFreeSpace = readFreeSpace();
	}

	public long measureFreeSpaceDelta() {
		// With a previous reading of 500 and a new one of 350, the method returns -150; a negative
		// result means the value dropped.
		long freeDelta = lastFreeSpace;
		lastFreeSpace = readFreeSpace();
		LOGGER.debug("lastFreeSpace={}, currentFreeSpace={}", freeDelta, lastFreeSpace);
		return lastFreeSpace - freeDelta;
	}

	public final long readFreeSpace() {
		try {
			// A NotFoundException reads as 0, so a failed lookup appears as a drop equal to the
			// previous reading.
			return this.oDiskSpace.lookup(cacheDirFile).getTime();
		} catch (NotFoundException e) {
			return 0;
		}
	}

	public long getFreeSpace() {
		// Returns the last reading without taking a new one.
		return lastFreeSpace;
	}
}
