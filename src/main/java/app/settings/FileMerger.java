package app.settings;

import java.io.File;
import java.io.IOException;

/**
 * Merges several files, lowest priority first, into one new file.
 */
public interface FileMerger {
	/**
	 * @param fileName name of the merged file to write
	 * @param filePaths the files to merge, from lowest to highest priority
	 * @return the merged file
	 */
	File mergeToFile(String fileName, String[] filePaths) throws IOException;
}
