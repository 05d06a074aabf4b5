/*
 * Keeps a small pointer file, <name>.responsemapfile inside cacheDir, whose first line is the path
 * of the file holding a cache entry. writeReference first deletes the file the old pointer named,
 * when the new path differs, and then overwrites the pointer. readReference returns the stored
 * path. getFile creates cacheDir on demand, so both reads and writes need a non-null cacheDir.
 */
package app.cache.storage;

import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.slf4j.Logger;

public class CacheMapFile {
	public final static Logger LOGGER = MoboLogger.INSTANCE.getLogger(CacheMapFile.class.getName());
	public final String name;
	public final String cacheDir;

	public CacheMapFile(String name, String cacheDir) {
		this.name = name;
		this.cacheDir = cacheDir;

	}

	/**
	 * always return the same filename
	 */
	public static String getMapFileName(String name) {
		// "abc" gives "abc.responsemapfile", with no directory part.
		return name + ".responsemapfile";
	}

	/**
	 * get the filename to which this cache entry maps
	 */
	public String readReference() throws NotFoundException {
		BufferedReader reader = null;
		try {
			// Read the file that maps this cache entry to the file on disk
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(getFile()), StringUtils.UTF8));
			// Only the first line is returned; an empty map file gives null.
			return reader.readLine();
		} catch (NullPointerException e) {
			throw new NotFoundException("CacheMapFile not found", e);

		} catch (FileNotFoundException e) {
			throw new NotFoundException("CacheMapFile error: " + e.getMessage(), e);
		} catch (IOException e) {
			throw new NotFoundException("CacheMapFile error: " + e.getMessage(), e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ignore) {
					// ignore
				}
			}
		}
	}

	public final File getFile() throws NotFoundException {
		if (cacheDir == null) {
			throw new NotFoundException("No cacheDir given");
		}

		File parentDir = new File(cacheDir);
		boolean exists = parentDir.exists();
		// If a plain file sits at the cacheDir path, mkdirs fails and NotFoundException is thrown.
		if (!exists || !parentDir.isDirectory()) {
			if (!parentDir.mkdirs()) {
				throw new NotFoundException("Unable to create directory: " + cacheDir);
			}
		}

		return new File(cacheDir, getMapFileName(name));
	}

	public final boolean replaceReference(String newReference) {
		try {
			// When no map file exists yet, readReference throws NotFoundException and the method
			// returns false. writeReference ignores the result.
			String previousReference = readReference();
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("newReference={} oldReference={}",
						newReference.replaceAll("[\r\n]", ""),
						previousReference.replaceAll("[\r\n]", ""));
			// The comparison ignores case, so paths differing only in case are treated as the same
			// file and nothing is deleted.
			if (previousReference != null && !previousReference.equalsIgnoreCase(newReference)) {
				File previousFile = new File(previousReference);
				// Relative stored paths are resolved against cacheDir.
				if (!previousFile.isAbsolute()) {
					previousFile = new File(cacheDir, previousReference);
				}
				// The result tells whether the old file was deleted. The method returns true when
				// the reference is unchanged.
				return previousFile.delete();
			}
		} catch (NotFoundException | NullPointerException e) {
			return false;
		}
		return true;
	}

	public void writeReference(String fullPath) throws NotFoundException {
		BufferedWriter writer = null;
		try {
			// delete the previously referenced file if it differs
			replaceReference(fullPath);
			// get the stream that writes the mapping file
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(getFile()), StringUtils.UTF8));

			// No line terminator is written; readLine still returns the whole path.
			writer.write(fullPath);
		} catch (NullPointerException e) {
			throw new NotFoundException(("CacheMapFile error: " + e.getMessage()), e);
		} catch (IOException e) {
			throw new NotFoundException(("CacheMapFile error: " + e.getMessage()), e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException ignore) {
					// ignore
				}
			}
		}
	}
}
