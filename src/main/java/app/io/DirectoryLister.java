/*
 * Builds lists of File objects for the entries of one directory, using a reader obtained from the
 * ReaderFactory with the configured timestamp. Both listing methods read names until the reader
 * returns null, resolve each name against the directory, keep those the filter accepts, and close
 * the reader in a finally block. When keepModified is set, listFiles also copies each entry's
 * reader-supplied time onto the file on disk. Read failures are logged rather than thrown, so
 * callers get a list that may be empty.
 */
package app.io;

import com.velledex.utilities.logging.MoboLogger;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;

/**
 * A directory lister that can list the files in a directory.
 *
 */
public class DirectoryLister {

    public final static Logger logger = MoboLogger.INSTANCE.getLogger(DirectoryLister.class.getName());

    public final File directory;
    public final ReaderFactory readerFactory;
    public final Long timestamp;
    public final boolean keepModified;

    public DirectoryLister(File directory, ReaderFactory readerFactory) {
        // No timestamp is passed to the factory, and modification times are never applied.
        this(directory, readerFactory, null, false);
    }

    public DirectoryLister(File directory, ReaderFactory readerFactory, Long timestamp, boolean keepModified) {
        this.directory = directory;
        this.readerFactory = readerFactory;
        this.timestamp = timestamp;
        this.keepModified = keepModified;
    }

    /**
     * Lists the files in the directory.
     *
     * @param filter a file filter
     * @return a list
     */
    public List<File> listFiles(FileFilter filter) {
        List<File> list = new LinkedList<>();
        // With a null directory or factory nothing is read and the empty list is returned.
        if (directory != null && readerFactory != null) {
            DirectoryReader reader = null;
            try {
                reader = readerFactory.openReader(directory, timestamp);
                String name = null;
                // One-element out-parameter that the reader fills with each entry's time; it is
                // not reset between entries.
                long [] lastModified = new long [] {0};
                while ((name = reader.nextName(lastModified)) != null) {
                    try {
                        File file = new File(directory, name);
                        // A time of zero or less is skipped; a failed update is only logged, and
                        // the file is still offered to the filter.
                        if (keepModified && (lastModified[0] > 0) && !file.setLastModified(lastModified[0])) {
                            logger.debug("Failed to set last modified time: {}", file);
                        }
                        if (filter.accept(file)) {
                            list.add(file);
                        }
                    } catch (Exception e) {
                        logger.warn("Error analyzing file, ignoring: {}, {}", name, e.getMessage());
                    }
                }
            } catch (FileNotFoundException ex) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Cannot read " + directory);
                }
            } catch (IOException ex) {
                logger.warn("Error getting DirectoryReader", ex);
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
        }
        return list;
    }


    /**
     * Lists the files in a directory, filtered by name.
     *
     * @param filter a file name filter
     * @return a list
     */
    public List<File> listFilesByName(FilenameFilter filter) {
        List<File> list = new LinkedList<>();
        if (directory != null && readerFactory != null) {
            DirectoryReader reader = null;
            try {
                reader = readerFactory.openReader(directory, timestamp);
                String name = null;
                // Null is passed instead of a holder array, so no entry time is received or
                // applied here.
                while ((name = reader.nextName(null)) != null) {
                    if (filter.accept(directory, name)) {
                        list.add(new File(directory, name));
                    }
                }
            } catch (FileNotFoundException ex) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Cannot read " + directory);
                }
            } catch (IOException ex) {
                logger.warn("Error getting DirectoryReader", ex);
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
        }
        return list;
    }
}
