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
}
