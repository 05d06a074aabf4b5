package app.settings;

import com.velledex.utilities.exceptions.NotFoundException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import com.velledex.utilities.exceptions.NotFoundException;

import app.io.DirectoryLister;
import app.io.ReaderFactory;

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
     * Copies the files of sourceDir whose names match the regular expression into destDir and
     * gives how many were copied; a folder that can't be listed or a copy that fails throws.
     */
    public static int copyMatchingFiles(String sourceDir, String nameRegex, String destDir) throws NotFoundException {
        File[] files = new File(sourceDir).listFiles();
        if (files == null) {
            throw new NotFoundException("Folder not found: " + sourceDir);
        }
        int copied = 0;
        for (File file : files) {
            if (file.isFile() && file.getName().matches(nameRegex)) {
                try {
                    copyFile(file, new File(destDir, file.getName()));
                } catch (IOException e) {
                    throw new NotFoundException("Copying " + file + " failed", e);
                }
                copied++;
            }
        }
        return copied;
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

    /**
     * Moves path to path.1, path.1 to path.2 and so on, keeping at most maxBackups older copies
     * (the oldest is dropped). Returns how many files were moved; 0 when path could not be moved.
     */
    public static int rotateFiles(String path, int maxBackups) {
        new File(path + "." + maxBackups).delete();
        int moved = 0;
        for (int i = maxBackups - 1; i >= 1; i--) {
            File older = new File(path + "." + i);
            if (older.exists() && older.renameTo(new File(path + "." + (i + 1)))) {
                moved++;
            }
        }
        File current = new File(path);
        if (!current.exists() || !current.renameTo(new File(path + ".1"))) {
            return 0;
        }
        return moved + 1;
    }

    /**
     * Deletes the file; true when it is gone.
     */
    public static boolean delete(File file) {
        return file != null && (file.delete() || !file.exists());
    }

    /**
     * Reads the whole file as text (the platform charset), or null when it cannot be read.
     */
    public static String readFileText(String path) {
        try {
            InputStream in = new FileInputStream(path);
            try {
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                app.io.StreamUtils.copy(in, out);
                return out.toString();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Deletes everything under the directory, listed through the reader factory; the directory
     * itself goes too when deleteRoot. Returns the number of files and directories deleted.
     */
    public static int deleteRecursively(String path, boolean deleteRoot, ReaderFactory readerFactory)
            throws NotFoundException {
        File root = new File(path);
        if (!root.exists()) {
            throw new NotFoundException(path);
        }
        int count = 0;
        if (root.isDirectory()) {
            List<File> children = new DirectoryLister(root, readerFactory).listFiles(new java.io.FileFilter() {
                @Override
                public boolean accept(File file) {
                    return true;
                }
            });
            for (File child : children) {
                if (child.isDirectory()) {
                    count += deleteRecursively(child.getAbsolutePath(), true, readerFactory);
                } else if (child.delete()) {
                    count++;
                }
            }
        }
        if (deleteRoot && root.delete()) {
            count++;
        }
        return count;
    }

    /**
     * True when the name is a plain file name: not empty, no path separators, no characters
     * that file systems reject.
     */
    public static boolean isValidFileName(String name) {
        if (name == null || name.length() == 0 || ".".equals(name) || "..".equals(name)) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c < 0x20 || "/\\:*?\"<>|".indexOf(c) >= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * The extension of the name (after its last dot); a name without one is not found.
     */
    public static String getExtension(String name) throws NotFoundException {
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot < name.lastIndexOf(File.separatorChar)) {
            throw new NotFoundException("No extension: " + name);
        }
        return name.substring(dot + 1);
    }

    /**
     * The file's name without directory and without its extension (from the last dot on).
     */
    public static String removeFileExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot <= 0 ? name : name.substring(0, dot);
    }
}
