/*
 * Names and manages one cache entry file in a directory. Static helpers build names from a prefix
 * plus an extension taken from a URL, the header-file names and hex keys. When a datafile option
 * is on, resolveFileName instead reads a map-file reference. An instance is written through
 * openStream, writeChannel or writeBytes. Then rename moves it to its final name, or, once
 * relocate has set mapName, records its name in a map file. writeChannel, writeBytes, rename and
 * deleteIfTemp do nothing to a readOnly file.
 */
package app.cache.storage;

import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.exceptions.AlreadyExistsException;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.FileUtils;
import app.settings.UniqueFileName;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;

public class CacheFile {
  public static final Logger logger = MoboLogger.INSTANCE.getLogger(CacheFile.class.getSimpleName());

  public final String directory;
  public final boolean readOnly;
  
  /**
   * rename moves the file on disk but leaves this field on the old path; only relocate replaces
   * it.
   */
  public File file; // can be renamed over its lifetime
  /**
   * Set by relocate. When non-null, rename writes a map reference instead of renaming, and
   * deleteIfTemp keeps the file.
   */
  public String mapName = null;

  public static String resolveFileName(String prefix, String url, String accountName, boolean[] datafileOut) {
    // An empty array is allowed; the datafile flag is reported only through its first element.
    if (datafileOut.length > 0) {
      datafileOut[0] = false;
    }
    try {
      GlobalConfig gconfig = MoboConfigInstance.get().getGlobal();
      if (gconfig.getEnableDatafileContentDisposition() || gconfig.getEnableDatafileUrl()) {
        CacheMapFile cmf = new CacheMapFile(prefix, accountName);
        String filename = cmf.readReference();
        // Set only after readReference returns, so a NotFoundException leaves the flag false and
        // falls through to the URL-based name.
        if (datafileOut.length > 0) {
          datafileOut[0] = true;
        }
        return filename;
      } else {
        return nameWithExtension(prefix, url);
      }
    } catch (NotFoundException e) {
      return nameWithExtension(prefix, url);
    }
  }

  public static String nameWithExtension(String prefix, String url) {
    String extension = null;
    if (url != null) {
      // Pull url extension for file name
      int frag = url.lastIndexOf('#');
      // The fragment is cut before the query because '#' follows '?', so "a.js?x=1#top" becomes
      // "a.js".
      if (frag != -1) url = url.substring(0, frag);
      int query = url.lastIndexOf('?');
      if (query != -1) url = url.substring(0, query);
      int ptIdx = url.lastIndexOf('.');
      // The dot must not be first or last and must come after the last '/'. So "/a.b/path" keeps
      // no extension, while "/dir/file.js" yields "js".
      if (ptIdx > 0 && ptIdx < url.length() - 1 && ptIdx > url.lastIndexOf('/')) {
        // Extensions of ten or more characters, or ones FileUtils rejects, fall back to "body".
        if (url.substring(ptIdx + 1, url.length()).length() < 10 && FileUtils.isValidFileName(url.substring(ptIdx + 1,
                url.length()))) extension = url.substring(ptIdx + 1, url.length());
      }
    }
    if (extension == null) {
      extension = "body";
    }
    return joinWithDot(prefix, extension);
  }

  public static String requestHeadersName(String prefix) {
    return joinWithDot(prefix, "requestheaders");
  }

  public static String responseHeadersName(String prefix) {
    return joinWithDot(prefix, "responseheaders");
  }

  /**
   * The hex forms are joined with a '-', which no hex form holds, so different pairs give
   * different keys: (1, 0x23) gives "1-23" and (0x12, 3) gives "12-3".
   */
  public static String hexKey(int instanceId, long id) {
    return Integer.toHexString(instanceId) + '-' + Long.toHexString(id);
  }

  public static String joinWithDot(String first, String second) {
    StringBuilder builder = new StringBuilder(first);
    builder.append('.').append(second);
    return builder.toString();
  }

  public CacheFile(String directory, String prefix, boolean readOnly) throws NullPointerException {
    // Here prefix is the whole file name; no extension is added.
    this(directory, new File(directory, prefix), readOnly);
  }

  public CacheFile(String directory, int instanceId, long id, String prefix, boolean readOnly)
          throws NullPointerException {
    // For example, instance 1, id 0x23 and "body" give the file "1-23.body".
    this(directory, joinWithDot(hexKey(instanceId, id), prefix), readOnly);
  }

  public CacheFile(String directory, String reference) {
    // A reference always maps to its ".body" file, opened writable.
    this(directory, joinWithDot(reference, "body"), false);
  }

  public CacheFile(String directory, File file, boolean readOnly) {
    this.directory = directory;
    this.file = file;
    this.readOnly = readOnly;
  }

  public File getFile() {
    return file;
  }

  /**
   * @param orig name of the target file in the directory.
   * @param replace an existing target file is deleted first.
   * @return file length if readOnly not true, 0 otherwise
   */
  public long rename(String orig, boolean replace) throws SecurityException, NullPointerException {
    // The length is read before any rename, because afterwards this field still points at the old,
    // no longer existing path.
    long contentLength = readOnly ? 0 : file.length();
    if (readOnly) return contentLength;

    if (file.exists()) {
      // When a map reference is written, the file stays under its current name and is not renamed.
      if (!createMapFile()) {
        File f = new File(directory, orig);

        // With replace set, an existing target is removed first, because File.renameTo may refuse
        // to overwrite on some platforms.
        if (replace && f.exists()) {
          if (!f.delete()) {
            logger.debug("Unable to delete file " + orig);
          }
        }

        if (!file.renameTo(f)) {
          if (logger.isDebugEnabled()) {
            String errorMsg = "Unable to rename file " + file.getName() + " to " + f.getPath();
            if (f.getName().endsWith("requestheaders")) {
              // Failures for request headers are logged at 'trace' level.
              logger.trace(errorMsg);
            } else {
              logger.debug(errorMsg);
            }
          }
          // After a failed rename the source is deleted, so the new content is dropped and any
          // existing target stays.
          if (!file.delete()) {
            logger.debug("Unable to delete file " + file.getName());
          }
        } else if (!f.setLastModified(System.currentTimeMillis())) {
          logger.debug("Failed to set last modified time: {}", f);
        }
      }
    } else {
      logger.warn(file.getAbsolutePath() + " doesn't exists, cannot rename");
    }

    return contentLength;
  }

  public boolean createMapFile() {
    // Returns true only when mapName is set and the reference write succeeds; a NotFoundException
    // is logged and reported as false.
    if (mapName != null) {
      CacheMapFile cacheMapFile = new CacheMapFile(mapName, directory);
      try {
        cacheMapFile.writeReference(file.getName());
        return true;
      } catch (NotFoundException e) {
        logger.warn("Unable to create mapfile for " + file.toString(), e);
      }
    }

    return false;
  }

  public void deleteIfTemp() throws SecurityException {
    // Only writable files that have no map name count as temporary.
    if (file.exists() && !readOnly && mapName == null) {
      if (!file.delete()) {
        logger.debug("Unable to delete file " + file.getName());
      }
    }
  }

  /**
   * Returns the existing files that share this file's name prefix with one of the known cache extensions.
   */
  public List<File> listExtraFiles() {
    // The prefix, joined with each entryNames extension in order, gives the candidate names; this
    // file itself is returned too if its extension is listed.
    String prefix = FileUtils.removeFileExtension(file);
    List<File> result = new LinkedList<File>();
    for (String ext : CacheConfig2.entryNames) {
      File derivedFile = new File(directory, joinWithDot(prefix, ext));
      if (derivedFile.exists()) {
        result.add(derivedFile);
      }
    }

    return result;
  }

  public final OutputStream openStream(boolean append) throws FileNotFoundException {
    return new BufferedOutputStream(new FileOutputStream(file, append));
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  public void relocate(String mapName, String absolutePath) throws AlreadyExistsException {
    // mapName is set even if all renames below fail.
    this.mapName = mapName;
    File newFile = new File(directory, absolutePath);
    // Up to five attempts, each with a newly built unique name. If all five fail, file keeps its
    // old path.
    for (int i = 0; i < 5; ++i) {
      UniqueFileName uniqueName = new UniqueFileName(newFile.toString());
      File nameFile = new File(uniqueName.toString());

      // A failed rename is retried with a new unique name.
      if (!file.exists() || file.renameTo(nameFile)) {
        file = nameFile;
        break;
      }
    }
  }

  /**
   * Opens a new channel if the caller passes null or a closed one. Closes it when writing fails.
   */
  public FileChannel writeChannel(ByteBuffer data, boolean append, FileChannel channel)
          throws IOException {
    if (!readOnly) {
      FileChannel newChannel = channel;
      try {
        // A null or closed channel is replaced by a fresh one on file, opened in append or
        // truncate mode.
        if (channel == null || !channel.isOpen()) {
          newChannel = new FileOutputStream(file, append).getChannel();
        }
        newChannel.write(data);
      } catch (IOException e) {
        logger.warn("Can't write cache ", e);
        // This also closes a channel the caller passed in.
        if (newChannel != null) newChannel.close();
        throw e;
      }
      // The caller owns the returned channel and passes it back on the next call to keep writing
      // through it.
      return newChannel;
    }

    // For read-only files nothing is written and the given channel is returned as is.
    return channel;
  }

  public void writeBytes(byte[] bytes, boolean append) throws IOException {
    if (!readOnly) {
      OutputStream os = null;
      try {
        os = openStream(append);
        os.write(bytes);
        os.close();
        // Nulling after a successful close stops the finally block from closing twice. A close
        // failure here propagates to the caller.
        os = null;
      } finally {
        if (os != null) {
          try {
            os.close();
          } catch (IOException e) {
            // On the error path a close failure is only logged, so the original exception is not
            // masked.
            logger.error("Error closing stream", e);
          }
        }
      }
    }
  }
}
