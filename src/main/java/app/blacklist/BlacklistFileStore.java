/*
 * Keeps downloaded blacklist files in a fixed "blacklist_downloads" folder under the user
 * directory and maps each source URL to a file name there. Writers open an output stream for a
 * URL, deleteFile removes the file for the same URL, and readers walk the folder through
 * forEachFile in sorted name order. Because every method derives the file from the URL through
 * getFileFor, the same URL always reaches the same file.
 */
package app.blacklist;

import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.logging.MoboLogger;
import com.velledex.utilities.paths.MoboPaths;

import app.io.DirectoryLister;
import app.io.ReaderFactory;
import app.util.FileNameUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;

public class BlacklistFileStore {
    public static final Logger log = MoboLogger.INSTANCE.getLogger(BlacklistFileStore.class.getName());

    public final File directory = new File(MoboPaths.USER_DIR.toString() + File.separator + "blacklist_downloads");
    public final ReaderFactory contentStore;

    public BlacklistFileStore(ReaderFactory contentStore) {
        // Creates the folder up front so later output streams can be opened without checking; the
        // mkdirs result is not checked.
        this.directory.mkdirs();
        this.contentStore = contentStore;
    }

    public List<String> listFiles() {
        final List<String> names = new ArrayList<>();
        DirectoryLister lister = new DirectoryLister(this.directory, this.contentStore);
        // The filter collects each name it is offered as a side effect and returns false, so the
        // names come from this list rather than from the lister's result.
        lister.listFilesByName(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                names.add(s);
                return false;
            }
        });

        // Sorting fixes the order in which forEachFile hands files to its callback.
        Collections.sort(names);
        return names;
    }

    public void forEachFile(SimpleCallbackAPI<File> callback) {
        List<String> names = this.listFiles();
        for (String name: names) {
            log.warn("Processing file " + name);
            File file = new File(this.directory, name);
            callback.callback(file);
        }
    }

    public final File getFileFor(String url) {
        return new File(this.directory, FileNameUtils.toFileName(url));
    }

    public OutputStream openOutputStream(String url) throws IOException {
        File file = getFileFor(url);
        // FileOutputStream truncates any existing file for this URL, so a new download replaces
        // the old one; the caller owns and must close the returned stream.
        return new BufferedOutputStream(new FileOutputStream(file));
    }

    /**
     * Failure to delete is only logged, not thrown, so callers continue regardless.
     */
    public void deleteFile(String url) {
        File file = getFileFor(url);
        if (!file.delete()) {
            log.warn("Unable to remove " + file.toString());
            return;
        }
        log.warn("Removed " + file.toString());
    }
}
