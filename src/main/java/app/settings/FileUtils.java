package app.settings;

import com.velledex.utilities.exceptions.NotFoundException;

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

    /**
     * Deletes the file; true when it is gone.
     */
    public static boolean delete(File file) {
        return file != null && (file.delete() || !file.exists());
    }
}
