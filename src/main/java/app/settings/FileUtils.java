package app.settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers used by the settings and config code.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /**
     * Writes the bytes to the file, replacing what it held.
     */
    public static void writeBytes(File file, byte[] bytes) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    /**
     * Copies the file; the destination is replaced.
     */
    public static void copyFile(File source, File destination) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(destination);
            try {
                app.io.StreamUtils.copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        destination.setLastModified(System.currentTimeMillis());
    }

    /**
     * Deletes what the directory holds (subdirectories too when recursive), then the directory
     * once empty; the names come from the factory's reader. Returns the number of files deleted.
     */
    public static int deleteRecursively(String path, boolean recursive, app.io.ReaderFactory readerFactory)
            throws com.velledex.utilities.exceptions.NotFoundException {
        File dir = new File(path);
        if (!dir.exists()) {
            throw new com.velledex.utilities.exceptions.NotFoundException("No such path: " + path);
        }
        if (!dir.isDirectory()) {
            return delete(dir) ? 1 : 0;
        }
        int deleted = 0;
        app.io.DirectoryReader reader;
        try {
            reader = readerFactory.openReader(dir, null);
        } catch (IOException e) {
            throw new com.velledex.utilities.exceptions.NotFoundException(e);
        }
        try {
            long[] timestamp = new long[1];
            String name;
            while ((name = reader.nextName(timestamp)) != null) {
                if (".".equals(name) || "..".equals(name)) {
                    continue;
                }
                File child = new File(dir, name);
                if (child.isDirectory()) {
                    if (recursive) {
                        deleted += deleteRecursively(child.getAbsolutePath(), true, readerFactory);
                    }
                } else if (delete(child)) {
                    deleted++;
                }
            }
        } finally {
            reader.close();
        }
        delete(dir);
        return deleted;
    }

    /** The path itself when it exists, else the first of the bin and user directories holding it; null if none. */
    public static File findInSearchDirs(String path) {
        File file = new File(path);
        if (file.exists()) {
            return file;
        }
        for (com.velledex.utilities.paths.MoboPaths dir : new com.velledex.utilities.paths.MoboPaths[] {
                com.velledex.utilities.paths.MoboPaths.BIN_DIR, com.velledex.utilities.paths.MoboPaths.USER_DIR}) {
            file = new File(dir.toString() + path);
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }

    public static boolean existsInSearchDirs(String path) {
        return findInSearchDirs(path) != null;
    }

    public static byte[] readBytesFromSearchDirs(String path) throws IOException {
        File file = findInSearchDirs(path);
        if (file == null) {
            throw new java.io.FileNotFoundException(path);
        }
        InputStream in = new FileInputStream(file);
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            app.io.StreamUtils.copy(in, out);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** The name without its last extension: "a/b.hdr" gives "a/b". */
    public static String removeFileExtension(File file) {
        String name = file.getPath();
        int dot = name.lastIndexOf('.');
        return dot > name.lastIndexOf(File.separatorChar) ? name.substring(0, dot) : name;
    }

    /** Whether the text can be used in a file name: not empty, no path separators or reserved characters. */
    public static boolean isValidFileName(String name) {
        return name != null && name.length() > 0 && !name.matches(".*[\\\\/:*?\"<>|\\x00-\\x1f].*");
    }

    /**
     * Deletes the file; true when it is gone.
     */
    public static boolean delete(File file) {
        return file != null && (file.delete() || !file.exists());
    }
}
